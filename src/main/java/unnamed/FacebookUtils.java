/*
 * Manages the single Facebook navigation shortcut and the local sign-in state around it.
 * findNavShortcut returns the stored shortcut or a new unsaved default, and saveShortcut turns
 * that shortcut into a signed-in account after login. The upgrade methods seed the default
 * shortcut and remove astro_facebook rows in a supplied database. Sign-out support clears stored
 * token preferences and expires WebView cookies under several facebook.com URL forms.
 */
package unnamed;

import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookLoginActivity;
import com.weltaza.astro.util.AppInfoUtil;
import com.weltaza.astro.util.ResourceUtil;

import facebook4j.User;

import java.util.Locale;

import unnamed.LocationConstants.ShortcutType;

public final class FacebookUtils {

    /**
     * Instantiating always throws; the class is used only through its static members.
     */
    public FacebookUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * The default location URI has scheme facebook, the localized Facebook label as authority, and
     * the root path.
     */
    public static final Uri facebookUri = new Uri.Builder()
            .scheme("facebook")
            .authority(ResourceUtil.getString(R.string.facebook))
            .path("/")
            .build();

    public static PanelShortcut saveShortcut(String accessToken, String username) {
        PanelShortcut selfShortcut = FacebookUtils.findNavShortcut();

        selfShortcut.removeExtra("signup");

        // Only the authority changes: the label authority is replaced by the user name, and scheme
        // and path are kept.
        final Uri uri = selfShortcut.getUri().buildUpon()
                .authority(username)
                .build();

        selfShortcut.setComponentClass(MainActivity2.class);
        selfShortcut.setLabelName(username);
        selfShortcut.resetState();
        selfShortcut.setUri(uri);
        // The access token is kept in the "id" extra, and the main activity replaces the login
        // screen as the launch target.
        selfShortcut.putStringExtra("id", accessToken);
        selfShortcut.setLoginRequired(false);
        selfShortcut.addCategory(ShortcutType.ACCOUNT);
        selfShortcut.updateTimeStamp();

        AppLog.info(FacebookUtils.class, "Saving shortcut: ", selfShortcut);
        // A non-negative id means the shortcut is already stored, so its row is updated in place;
        // otherwise a new row is inserted.
        if (selfShortcut.getDatabaseId() >= 0) {
            AppLog.debug(FacebookUtils.class, "Updating shortcut");
            ShortcutManager.updateShortcutWithUri(
                    selfShortcut, true, AstroDatabaseHelper
                    .getInstance().getWritableDatabase()
            );
        } else {
            AppLog.debug(FacebookUtils.class, "Inserting new facebook shortcut");
            ShortcutManager.insertShortcut(selfShortcut, AstroDatabaseHelper
                    .getInstance().getWritableDatabase(), true);
        }
        return selfShortcut;
    }

    public static PanelShortcut findNavShortcut() {
        PanelShortcut facebookShortcut = null;
        // The first navigation shortcut with scheme facebook wins, and shortcuts without a URI are
        // skipped.
        for (PanelShortcut shortcut : ShortcutManager
                .getShortcutsOfType(ShortcutType.NAV_LOCATIONS)) {

            final Uri uri = shortcut.getUri();
            if (uri != null && "facebook".equals(uri.getScheme())) {
                facebookShortcut = shortcut;
                break;
            }
        }

        if (facebookShortcut == null) {
            facebookShortcut = createDefaultShortcut();
        }

        return facebookShortcut;
    }

    public static PanelShortcut createDefaultShortcut() {
        final PanelShortcut selfShortcut = new SearchShortcut(
                ShortcutType.NAV_LOCATIONS,
                ShortcutType.DEFAULT,
                ShortcutType.CLOUD);

        selfShortcut.setLabelName(ResourceUtil.getString(R.string.facebook));
        selfShortcut.setType(MimeType.DIR_PLAIN.toString());
        selfShortcut.setIconType(LocationType.FACEBOOK);
        selfShortcut.setHomeIcon(LocationType.IC_FACEBOOK);
        selfShortcut.setUri(facebookUri);
        selfShortcut.setLoginRequired(true);
        selfShortcut.updateTimeStamp();
        // The signup extra and the login-required flag route a fresh user to FacebookLoginActivity
        // until saveShortcut removes signup and switches the component.
        selfShortcut.getExtras().putBoolean("signup", true);
        selfShortcut.setComponentClass(FacebookLoginActivity.class);
        return selfShortcut;
    }

    public static void upgradeShortcuts(SQLiteDatabase db) {
        ShortcutManager.insertShortcut(createDefaultShortcut(), db, false);
    }

    public static void upgradeAccounts(SQLiteDatabase db) {
        // Null types requests shortcuts of every type; each one with the astro_facebook scheme is
        // deleted before the old token stores are wiped.
        for (PanelShortcut s : ShortcutManager.getShortcutsDescending(db, (ShortcutType[]) null)) {

            final Uri uri = s.getUri();
            if (uri != null && "astro_facebook".equals(uri.getScheme())) {
                ShortcutManager.deleteShortcut(s, db);
            }
        }
        clearStoredTokens();
    }

    private static final String[] tokenKeys = new String[] {
            "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY",
            "com.facebook.AuthorizationClient.WebViewAuthHandler.TOKEN_STORE_KEY"
    };

    public static void clearStoredTokens() {
        for (String key : tokenKeys) {
            // Each key names a whole preference store, which is emptied and committed
            // synchronously.
            ASTRO.getInstance().getPreferenceStore(key, 0).edit().clear().commit();
        }
    }

    private static void clearCookies(Context context, String url) {
        // Before Lollipop, cookies are synced through CookieSyncManager before CookieManager is
        // read.
        if (!AppInfoUtil.isSdkAtLeast(LOLLIPOP)) {
            CookieSyncManager.createInstance(context).sync();
        }

        final CookieManager cm = CookieManager.getInstance();

        final String cookies = cm.getCookie(url);
        if (cookies == null) {
            return;
        }

        final String[] cookieArray = cookies.split(";");
        // Each name=value pair is rewritten as the name with an empty value and a past expiry, so
        // it is discarded. For example, "c_user=1; xs=2" yields two such writes, one for c_user
        // and one for xs.
        for (String cookie : cookieArray) {
            final String[] cookieParts = cookie.split("=");
            if (cookieParts.length > 0) {
                cm.setCookie(url, cookieParts[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
            }
        }

        // On older releases, expired cookies are purged explicitly.
        if (!AppInfoUtil.isSdkAtLeast(LOLLIPOP)) {
            cm.removeExpiredCookie();
        }
    }

    public static void clearAllCookies(Context context) {
        // The same cookies can be stored under bare, dotted and https forms of the domain, so each
        // form is cleared.
        clearCookies(context, "facebook.com");
        clearCookies(context, ".facebook.com");
        clearCookies(context, "https://facebook.com");
        clearCookies(context, "https://.facebook.com");
    }

    /**
     * Formats an AgeRange in (min-max) form
     * @param ageRange The AgeRange to format
     * @return A string representation of the range in (min-max) form
     */
    public static String formatAgeRange(User.AgeRange ageRange) {
        // For min 18 and max 20 this returns "18-20", and a null range gives null; the US locale
        // keeps the digits ASCII.
        if (ageRange != null) {
            return String.format(Locale.US, "%d-%d", ageRange.getMin(), ageRange.getMax());
        } else {
            return null;
        }
    }

}

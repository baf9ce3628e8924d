/*
 * Registers the Facebook module. It maps the "facebook" URI scheme to FacebookFilesystem, adds a
 * shortcut action, and attaches a login prompt to each of three Facebook auth exception types
 * raised by jobs. Creating an instance also registers a local receiver that clears stored
 * credentials and WebView cookies when a Facebook shortcut is deleted. Both the shortcut action
 * and the receiver work on the one Facebook navigation shortcut that FacebookUtils finds, whose
 * ACCOUNT category marks a signed-in user.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthError;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookCredentials;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookLoginFragment;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookPermissionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.LocationConstants.ShortcutType;

public class FacebookModule extends AbstractModule {

    public static final ProviderType providerType = new ProviderType(FacebookModule.class);

    static {
        // Loads the facebook4j configuration factory and client classes by name ahead of use; if
        // either is absent, the error is only logged.
        try {
            Class.forName("facebook4j.conf.PropertyConfigurationFactory");
            Class.forName("facebook4j.FacebookImpl");
        } catch (ClassNotFoundException e) {
            AppLog.info(FacebookModule.class, e);
        }
    }

    @Override
    public ProviderType getType() {
        return providerType;
    }

    @Override
    public ImmutableSet<ProviderAction> getShortcuts() {
        // Title and icon resources, priority 3, and no login required before running.
        return ImmutableSet.of(new ProviderAction(
                R.string.facebook, R.drawable.ic1_facebook, 3, false) {
            @Override
            public void run(AstroActivity context) {
                PanelShortcut shortcut = FacebookUtils.findNavShortcut();

                // saveShortcut adds ACCOUNT after sign-in, so its presence means an account
                // already exists and no new login is started.
                if (shortcut.hasCategory(ShortcutType.ACCOUNT)) {
                    Toast.makeText(
                            ASTRO.getInstance(),
                            R.string.already_logged_in,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // A negative id means the shortcut is not stored yet, so it is inserted and given
                // its new row id before launch.
                if (shortcut.getDatabaseId() < 0) {
                    SQLiteDatabase db = AstroDatabaseHelper
                            .getInstance().getReadableDatabase();
                    long id = ShortcutManager.insertShortcut(shortcut, db, true);
                    shortcut.setDatabaseId(id);

                }

                shortcut.launch(context, null);
            }
        });
    }

    @Override
    public ImmutableSet<JobErrorListener<?>> getJobs() {
        return union(
                new AuthJob<>(FacebookAuthException.class),
                new AuthJob<>(FacebookAuthError.class),
                new AuthJob<>(FacebookPermissionException.class)
        );
    }

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
        return ServiceMaps.single("facebook", FacebookFilesystem.class);
    }

    public static class AuthJob<T extends FacebookAuthException> implements JobErrorListener<T> {

        private final Class<T> clazz;

        public AuthJob(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public Class<T> getExceptionType() {
            return clazz;
        }

        @Override
        public void onError(JobId jobId, T e, AstroActivity activity) {
            // Each auth failure adds the login fragment built from the failing exception and job
            // id; the state-loss commit lets this run even after the activity has saved its state.
            FacebookLoginFragment fragment = FacebookLoginFragment.newInstance(e, jobId);

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragment, "com.weltaza.astro.facebook.AUTH")
                    .commitAllowingStateLoss();

        }
    }

    /**
     * The receiver is built with start set to true, so constructing the module registers it
     * against the application instance at once.
     */
    final DeletedReceiver receiver = new DeletedReceiver(true);

    static class DeletedReceiver extends LocalBroadcastReceiver {
        /**
         * Returns two filters. The first matches deleted-shortcut intents with a facebook URI and
         * no MIME type. The second is a copy that also accepts any type, because Android matches
         * typed intents only against filters that list a type.
         */
        private static Collection<IntentFilter> buildIntentFilters() {
            final List<IntentFilter> data = new ArrayList<>();

            final IntentFilter intentFilter = new IntentFilter(ShortcutManager.ACTION_DELETED);

            intentFilter.addDataScheme("facebook");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            // An intent matches only if every category it carries appears in the filter, so all
            // shortcut categories plus DEFAULT are listed.
            ShortcutType categories[] = ShortcutType.values();
            for (ShortcutType category : categories) {
                intentFilter.addCategory(category.toString());
            }
            data.add(intentFilter);

            IntentFilter typeFilter = new IntentFilter(intentFilter);
            try {
                typeFilter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                AppLog.error(DeletedReceiver.class, e);
                throw new Error(e);
            }
            data.add(typeFilter);

            return data;
        }

        public DeletedReceiver(boolean start) {
            if (start) register(ASTRO.getInstance());
        }

        public void register(Context context) {
            AppLog.verbose(this, "Registering facebook deleted receiver");

            for (IntentFilter filter : buildIntentFilters()) {
                registerLocalReceiver(context, this, filter);
            }
        }

        @Override
        protected void onReceiveIntent(ReceiverContext context, Intent intent) {

            AppLog.debug(this, "onReceive - intent: ", intent);

            // Any matching deletion signs the user out locally by clearing saved credentials and
            // the facebook.com cookies.
            AppLog.info(this, "Facebook shortcut deleted, removing credentials and clearing cookies");
            FacebookCredentials.clear();
            FacebookUtils.clearAllCookies((Context) context);
        }
    }
}

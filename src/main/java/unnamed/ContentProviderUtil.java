/*
 * Builds the provider's authority, base URI and initialised-notification URI from the package
 * name, caching the URIs in static fields. Two helpers wait for the provider: a one-shot observer
 * on the notify URI plus a probe insert, or a polling query.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Util class to aid with {@link BaseContentProvider}.
 */
public class ContentProviderUtil {
    /**
     * Cached on the first call; later calls return it whatever Context they pass.
     */
    private static Uri CONTENT_URI;
    private static Uri notifyUri;

    static String getAuthority(Context context) {
        return context.getPackageName().concat(".tb.provider");
    }

    public static Uri getContentUri(Context context) {
        if (CONTENT_URI == null) {
            CONTENT_URI = buildContentUri(getAuthority(context));
        }
        return CONTENT_URI;
    }

    public static Uri getNotifyUri(Context context) {
        if (notifyUri == null) {
            notifyUri = appendInitialisedPath(getContentUri(context));
        }
        return notifyUri;
    }

    public static boolean registerObserver(Context context, Handler handler,
                                           OneShotContentObserver.OnChangeListener callback) {
        // The observer is registered before the probe insert, so a provider that is already ready
        // notifies it at once; otherwise the insert is ignored and the observer fires later, when
        // markInitialised inserts.
        Uri contentUri = getNotifyUri(context);
        ContentResolver contentResolver = context.getContentResolver();
        ContentObserver observer = new OneShotContentObserver(handler, contentResolver, callback);
        contentResolver.registerContentObserver(contentUri, true, observer);

        try {
            contentResolver.insert(contentUri, new ContentValues());
        } catch (IllegalArgumentException e) {
            String procName = FileUtils.getProcessName(context);
            procName = procName == null ? "null" : procName;

            String msg = "Caught exception while accessing ContentProvider on process " + procName;
            CrashReporter.logCrash(new Exception(msg, e));
            TbirdLogger.logError("ContentProviderUtil", msg);

            return false;
        }

        return true;
    }


    /**
     * Sleeps 50 ms before each attempt and stops at the first non-null cursor, so at most 20
     * counted attempts take about one second; an interrupt skips the increment, so that attempt is
     * not counted.
     */
    public static Cursor queryWithRetry(Context context, Uri uri) {
        Cursor cursor = null;
        int i = 0;
        while (cursor == null && i < 20) {
            try {
                Thread.sleep(50);
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                i++;
            } catch (InterruptedException e) {
                TbirdLogger.logError("ContentProviderUtil", e.getMessage());
            }
        }

        return cursor;
    }

    //region Builders

    private static Uri appendInitialisedPath(Uri uri) {
        return Uri.withAppendedPath(uri, "content_provider_initialised");
    }

    private static Uri buildContentUri(String authority) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority);
    }
    //endregion
}

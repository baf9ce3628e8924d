/*
 * Public entry point of the SDK. Starting registers an observer on the local consent Uri. When
 * permissions allow, it also sets up a one-shot sync that starts collection or forwards consent,
 * then fires the ready callbacks. The other methods read values from the SDK's content provider
 * through ContentProviderUtil, each closing its cursor in a finally block. When the provider
 * yields no row they return a default: 'U/A', null or an empty map.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

/**
 * TweetyBird facade.
 */
public final class TweetyBird extends TweetyBirdBase {


    /**
     * The trigger of TweetyBird SDK.
     *
     * <pre>{@code
     *      protected void onCreate(Bundle savedInstanceState) {
     *          ...
     *          TweetyBird.init(this);
     *      }
     * }</pre>
     *
     * @param context The Application or Activity context.
     */
    public static void init(Context context) {
        // An empty guid is passed through to start and stored unchanged if permissions allow.
        start(context, "");
    }

    /**
     * Starts TweetyBird SDK with the given guid.
     *
     * @param context The Application or Activity context.
     * @param guid    An anonymous ID unique to your app.
     */
    public static void start(final Context context, String guid) {

        // Only the app's main process continues, so a secondary process registers nothing. A
        // process whose name cannot be read is treated as the main one.
        if (!WakeLockUtil.isMainProcess(context)) {
            return;
        }

        // Register content observer
        registerConsentObserver(context);

        // start collection conditionally
        startConsentSync(context, guid);
    }

    /**
     * Get TweetyBird configured global unique identifier (guid).
     *
     * <pre>{@code
     *      protected void onCreate(Bundle savedInstanceState) {
     *          ...
     *          TextView guidTextView = (TextView) findViewById(R.id.guid);
     *          String guid = TweetyBird.getGuid(this);
     *          guidTextView.setText("GUID : " + guid);
     *      }
     * }</pre>
     *
     * @param context activity context.
     * @return TweetyBird assigned guid.
     */
    public static String getGuid(Context context) {
        // 'U/A' is returned when the query yields a null cursor or no rows.
        String guid = "U/A";
        Cursor cursor = null;
        try {
            // The path 'guid' is appended to the provider's base Uri, and the value column of the
            // first row is the answer.
            Uri uri = Uri.withAppendedPath(ContentProviderUtil.getContentUri(context), "guid");
            cursor = ContentProviderUtil.queryWithRetry(context, uri);

            if (cursor != null && cursor.moveToFirst()) {
                guid = cursor.getString(cursor.getColumnIndex("value"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return guid;
    }

    /**
     * Get local data consent.
     *
     * @param context  activity context.
     * @return local consent status.
     *
     * @hide
     */
    public static DataConsentState getLocalConsent(Context context) {
        // Returns null when the provider has no row for the local consent.
        return readConsent(context, "data_consent_local");
    }

    /**
     * Set local data consent.
     *
     * @param context  activity context.
     * @param consent data consent.
     */
    public static void updateConsent(Context context, DataConsentState consent, ConsentCallback callback) {
        // Delegates to setConsent; with a null callback the update runs synchronously on the
        // calling thread.
        setConsent(context, consent, callback);
    }

    /**
     * Get TweetyBird grouped ID.
     *
     * <pre>{@code
     *      protected void onCreate(Bundle savedInstanceState) {
     *          ...
     *          TweetyBird.init(this);
     *          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
     *              TextView deviceIdTextView = (TextView) findViewById(R.id.device_id);
     *              String deviceCode = TweetyBird.getDeviceId(this);
     *              deviceIdTextView.setText("DEVICE ID : " + deviceCode);
     *          }
     *      }
     * }</pre>
     *
     * @param context activity context.
     * @return TweetyBird grouped id.
     *
     * @hide
     */
    public static String getDeviceId(Context context) {
        // The value comes straight from SimOperatorUtil.getSimMcc.
        return SimOperatorUtil.getSimMcc(context);
    }
    /**
     * Get TweetyBird persistent context.
     *
     * @param context Application context.
     * @return All the data in TweetyBird persistent context as a Map.
     *
     * @hide
     */
    public static HashMap<String, String> getPersistentContext(Context context) {
        HashMap<String, String> context_values = new HashMap<>();

        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContentProviderUtil.getContentUri(context), "persistent_context");
            cursor = ContentProviderUtil.queryWithRetry(context, uri);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    // Rows are copied in cursor order, so a key appearing twice keeps the later
                    // row's value, and no rows leave the map empty.
                    context_values.put(key, value);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return context_values;
    }
}

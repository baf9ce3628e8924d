/*
 * Shared static state and plumbing behind the TweetyBird facade. Once permissions pass,
 * startConsentSync stores the guid and waits for a one-shot observer to fire. It then sets
 * consentReady, either starts collection or forwards both consent states to the collection
 * controller, and drains the queued ReadyCallbacks. Consent is read and written through the
 * content provider by Uri path, 'data_consent_local' or 'data_consent_remote'. ConsentObserver
 * repeats the start-or-forward decision on every later change to local consent.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorsatia.tbird.sdk.broadcastreceiver.TweetyBirdBroadcastReceiver;
import com.lorsatia.tbird.sdk.controller.TweetyBirdCollectionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the TweetyBird facade.
 */
public abstract class TweetyBirdBase {
    /**
     * Default timeout in milliseconds.
     */
    public static int defaultTimeoutMillis = 10000;

    /**
     * Stores the guid in the default SharedPreferences.
     *
     * @param guid    guid to store.
     * @param context activity context.
     */
    @SuppressLint("ApplySharedPref")
    private static synchronized void storeGuid(String guid, Context context) {
        TbirdLogger.logDebug("BaseTweetyBird", "<-> storeGuid()");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Persist guid to preference
        sharedPreferences.edit().putString("guid", guid).commit();
    }

    /**
     * @hide
     */
    static void startConsentSync(final Context context, String guid) {
        // Once the first notification has been handled, later calls do nothing.
        if (consentReady) {
            return;
        }

        // Without the required permissions neither the guid nor the observer is set up, so
        // consentReady stays false and queued callbacks keep waiting.
        if (PermissionsUtil.checkRequiredPermissions(context)) {
            storeGuid(guid, context);

            // The listener runs on the main looper's thread, which is also the thread that drains
            // readyCallbacks.
            ContentProviderUtil.registerObserver(context, new Handler(context.getMainLooper()), new OneShotContentObserver.OnChangeListener() {
                @Override
                public void onChanged(Uri uri) {
                    // Set first so that a ReadyCallback calling addReadyCallback during the loop
                    // below is invoked at once, instead of being added to the list being iterated.
                    consentReady = true;

                    DataConsentState dataConsentStateLocal = readConsent(context, "data_consent_local");
                    // A null local consent counts as not granted and is forwarded together with
                    // the remote consent.
                    if (dataConsentStateLocal != null
                            && DataConsentHelper.isIntelligenceGranted(dataConsentStateLocal)) {
                        TweetyBirdCollectionController.startCollection(context);
                    } else {
                        DataConsentState dataConsentStateRemote = readConsent(context, "data_consent_remote");
                        TweetyBirdCollectionController.updateConsent(context, dataConsentStateLocal, dataConsentStateRemote);
                    }

                    for (final ReadyCallback readyCallback : readyCallbacks) {
                        readyCallback.onReady();
                    }

                    // Clearing releases the queued callbacks, so each fires at most once from
                    // here.
                    readyCallbacks.clear();

                    // The debug receiver is registered only when EngineConfig.isBeforeOreo()
                    // returns false.
                    if (!EngineConfig.isBeforeOreo()) {
                        registerDebugCommandReceiver(context);
                    }
                }
            });
        }

    }

    /**
     * Read and written without synchronization; the listener sets it on the main looper thread.
     */
    private static boolean consentReady = false;
    private static final List<ReadyCallback> readyCallbacks = new ArrayList<>();

    /**
     * If consent is already ready, the callback runs immediately on the caller's thread; otherwise
     * it waits in the list. A null callback is ignored, and one added twice is called twice.
     */
    public static void addReadyCallback(ReadyCallback callback) {
        if (callback != null) {
            if (consentReady) {
                callback.onReady();
            } else {
                readyCallbacks.add(callback);
            }
        }
    }

    public static void removeReadyCallback(ReadyCallback callback) {
        if (callback != null) {
            // Removes only one occurrence of a callback that was added more than once.
            readyCallbacks.remove(callback);
        }
    }

    private static void updateConsentAsync(
            final ContentResolver resolver, final Uri uri, final ContentValues values, final ConsentCallback callback) {
        // The provider update runs on a background thread, and the callback runs on the main
        // thread through onPostExecute.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... urls) {
                return updateRows(urls);
            }

            @Override
            protected void onPostExecute(Integer count) {
                handleResult(count);
            }

            protected Integer updateRows(Void... urls) {
                return resolver.update(uri, values, null, null);
            }

            protected void handleResult(Integer count) {
                // Success means the updated-row count equals the number of values. setConsent puts
                // one value, so 1 row gives onSuccess and 0 rows gives onFailure.
                if (count == values.size()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }

    /**
     * Set the local data consent.
     *
     * @param context  activity context.
     * @param consent local data consent.
     * @param callback for long running operation.
     *
     * @hide
     */
    static void setConsent(Context context, DataConsentState consent, ConsentCallback callback) {
        DataConsentState currentConsent = readConsent(context, "data_consent_local");
        // By the equals contract a null current consent never equals the new one, so a missing row
        // always triggers an update. The consent argument must be non-null, since equals is called
        // on it.
        if (!consent.equals(currentConsent)) {
            //update if not equal to current value
            ContentValues contentValues = new ContentValues();
            contentValues.put("data_consent_local", consent.toString());

            Uri uri = Uri.withAppendedPath(ContentProviderUtil.getContentUri(context), "data_consent_local");
            ContentResolver resolver = context.getContentResolver();
            // With a callback the update is asynchronous; without one it blocks the calling
            // thread.
            if (callback != null) {
                updateConsentAsync(resolver, uri, contentValues, callback);
            } else {
                //set value
                resolver.update(uri, contentValues, null, null);
            }
        } else if (callback != null) {
            // No write is done when the value is unchanged, yet the callback still reports
            // success, synchronously.
            callback.onSuccess();
        }
    }

    /**
     * Read data consent
     *
     * @param context      activity context.
     * @param consentType "data_consent_local" or "data_consent_remote"
     * @return {@link DataConsentState}
     *
     * @hide
     */
    static DataConsentState readConsent(Context context, String consentType) {
        DataConsentState dataConsentState = null;

        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContentProviderUtil.getContentUri(context), consentType);
            cursor = ContentProviderUtil.queryWithRetry(context, uri);

            // Only the first row is read, and no row or a null cursor yields null.
            if (cursor != null && cursor.moveToFirst()) {
                String stateString = cursor.getString(cursor.getColumnIndex("value"));
                dataConsentState = new DataConsentState(stateString);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dataConsentState;
    }


    static void registerConsentObserver(Context context) {
        // Register content observer
        Handler handler = new Handler(Looper.getMainLooper());
        Uri uri = Uri.withAppendedPath(ContentProviderUtil.getContentUri(context), "data_consent_local");
        // notifyForDescendants is true, so changes under child paths of the local consent Uri also
        // notify. The application context keeps the observer from holding on to the caller's
        // Activity.
        context.getContentResolver().registerContentObserver(uri, true, new ConsentObserver(handler, context.getApplicationContext()));
    }

    /**
     * Checks the API level against Lollipop (Android 5).
     *
     * @return if the API level is on Lollipop or later.
     */
    public static boolean isAtLeastLollipop() {
        // Lollipop is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    protected static final class ConsentObserver extends ContentObserver {
        private final String TAG = "ConsentContentObserver";
        private Context mContext;

        ConsentObserver(Handler handler, Context context) {
            super(handler);
            this.mContext = context;
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            TbirdLogger.logDebug(TAG, String.format("--> onChange(%s)", uri.toString()));

            // Unlike the one-shot listener, a null local consent here leads to no action at all.
            DataConsentState dataConsentStateLocal = readConsent(mContext, "data_consent_local");
            if (dataConsentStateLocal != null) {
                // Start collection when consent is granted, otherwise pass on both consent states
                if (DataConsentHelper.isIntelligenceGranted(dataConsentStateLocal)) {
                    TbirdLogger.logDebug(TAG, "-- onChange(Consent granted)");
                    TweetyBirdCollectionController.startCollection(mContext);
                } else {
                    TbirdLogger.logDebug(TAG, "-- onChange(Consent revoked)");

                    DataConsentState dataConsentStateRemote = readConsent(mContext, "data_consent_remote");
                    TweetyBirdCollectionController.updateConsent(mContext, dataConsentStateLocal, dataConsentStateRemote);
                }
            }

            TbirdLogger.logDebug(TAG, String.format("<-- onChange(%s)", uri.toString()));
        }
    }

    private static void registerDebugCommandReceiver(Context context) {
        TweetyBirdBroadcastReceiver tweetyBirdBroadcastReceiver = new TweetyBirdBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.lorsatia.tbird.DEBUG_COMMANDS");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        context.registerReceiver(tweetyBirdBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}

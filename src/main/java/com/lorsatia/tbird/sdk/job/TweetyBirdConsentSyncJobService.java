/*
 * Pushes a changed data-consent choice to the server as a one-off job that needs any network.
 * scheduleIfNecessary enqueues the job only when the local consent state differs from the last
 * remote one. On start the job registers a content observer, and the observer's change callback
 * runs syncConsent. syncConsent reads the GUID and the local consent value from a content provider
 * and sends them with sendConsentRequest; on HTTP 200 it writes the sent state back as the remote
 * value. Every outcome ends through onJobDone, which requests a retry only on failure.
 */
package com.lorsatia.tbird.sdk.job;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.lorsatia.tbird.sdk.controller.TweetyBirdCollectionController;

import java.net.HttpURLConnection;

import unnamed.CrashReporter;
import unnamed.DataConsentHelper;
import unnamed.DataConsentState;
import unnamed.EngineConfig;
import unnamed.HttpUrlTask;
import unnamed.OneShotContentObserver.OnChangeListener;
import unnamed.PermissionsUtil;
import unnamed.ResponseHandler;
import unnamed.TimeoutConstants;

import static unnamed.ContentProviderUtil.getContentUri;
import static unnamed.ContentProviderUtil.queryWithRetry;
import static unnamed.ContentProviderUtil.registerObserver;
import static unnamed.TbirdLogger.format;
import static unnamed.TbirdLogger.logDebug;
import static unnamed.TbirdLogger.logInfo;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TweetyBirdConsentSyncJobService extends BaseJobService {

    private static final String TAG = "TBConsentSyncJobService";
    /**
     * Scheduling again with the same ID replaces the pending job, and unschedule cancels by this
     * ID.
     */
    private static final int JOB_ID = TimeoutConstants.longTimeout;

    /**
     * True when no work is running; set from the observer registration result and by onJobDone,
     * and read by onStopJob to decide whether to reschedule.
     */
    private boolean mJobFinished;
    /**
     * The request in flight; while it is non-null canSync refuses a second sync, and it is
     * cancelled when the job is marked finished.
     */
    private HttpUrlTask syncTask;

    @Override
    public boolean isDebugCommand() {
        return false;
    }
    @Override
    public boolean onStartJob(JobParameters params) {
        final Context context = getApplicationContext();
        mParams = params;
        logInfo(TAG, format("--> onStartJob(%s)", params == null ? "null" : params.toString()));
        mJobStartTime = System.currentTimeMillis();

        // If the observer cannot be registered, the job counts as already finished and onStartJob
        // returns false, so the system ends it at once; otherwise it keeps running until the
        // callback on the main looper drives syncConsent.
        mJobFinished = !registerObserver(this, new Handler(getMainLooper()), new OnChangeListener() {
            @Override
            public void onChanged(Uri uri) {
                logDebug(TAG, format("--> contentChanged(%s)", uri.toString()));
                syncConsent(context);
            }
        });

        logInfo(TAG, format("<-- onStartJob(Running Job: %s)", !mJobFinished));
        return !mJobFinished;
    }

    @Override
    protected boolean getJobFinished() {
        return mJobFinished;
    }

    @Override
    protected void setJobFinished(boolean jobFinished) {
        mJobFinished = jobFinished;
        // Cancelling here lets onJobDone abort a request still in flight; clearing the field lets
        // canSync allow a later request.
        if (jobFinished && syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
    }

    @SuppressLint("MissingPermission")
    public static void scheduleIfNecessary(Context context, DataConsentState lastRemoteState, DataConsentState currentLocalState) {
        logInfo(TAG, "--> scheduleIfNecessary()");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        logInfo(TAG, "getSystemService() -> JOB_SCHEDULER_SERVICE");

        // Returns without scheduling when there is no scheduler or hasConsentChanged reports no
        // difference between the remote and local states.
        if (scheduler == null || !DataConsentHelper.hasConsentChanged(lastRemoteState, currentLocalState)) {
            return;
        }

        // The 300000 ms backoff is a five-minute first retry delay that grows exponentially;
        // persistence across reboots is requested only when checkPermission returns 1 for
        // RECEIVE_BOOT_COMPLETED.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, TweetyBirdConsentSyncJobService.class))
                .setBackoffCriteria(300000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(PermissionsUtil.checkPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED) == 1)
                .build();

        logInfo(TAG, "<-- scheduleIfNecessary(New job scheduled)");
        scheduler.schedule(job);
    }

    public static void unschedule(Context context) {
        logDebug(TAG, "<-> unschedule()");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) scheduler.cancel(JOB_ID);
    }

    private void syncConsent(final Context context) {
        final String guid = queryValue(context, "guid");
        final String localValue = queryValue(context, "data_consent_local");
        final EngineConfig configuration = TweetyBirdCollectionController.getConfiguration(context);

        if (configuration == null) {
            CrashReporter.logCrash(new Throwable("Configuration is null while syncing consent"));
            onJobDone(false);
            return;
        }

        // A missing GUID or local value, a configuration that disables consent sync, or a request
        // already in flight each end the job as failed, which asks for a reschedule.
        if (localValue == null || guid == null || !canSync(configuration)) {
            logDebug(TAG, "<-- contentChanged(Invalid GUID and/or DataConsentState)");
            onJobDone(false);
            return;
        }
        final DataConsentState state = new DataConsentState(localValue);
        // The returned task is kept so it can be cancelled and so canSync can see that a request
        // is in progress.
        syncTask = DataConsentHelper.sendConsentRequest(guid, state, configuration, createSyncCallback(context, state));
    }

    private ResponseHandler createSyncCallback(final Context context, final DataConsentState state) {
        return new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                super.onSuccess(statusCode, responseBody);
                // Only 200 counts as success; any other status passed to onSuccess, such as 204,
                // still ends the job as failed.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    ContentValues values = new ContentValues();
                    values.put("data_consent_remote", state.toString());
                    final Uri remoteUri = Uri.withAppendedPath(getContentUri(context), "data_consent_remote");
                    // Writes the sent state to the provider's data_consent_remote entry, so the
                    // stored remote copy matches what the server accepted.
                    context.getContentResolver().update(remoteUri, values, null, null);
                    onJobDone(true);
                    logInfo(TAG, "--- onSuccess(Consent Synced)");
                } else {
                    onJobDone(false);
                }
                // onJobDone has already cancelled and nulled the task through setJobFinished
                // before this line runs.
                syncTask = null;
                logInfo(TAG, format("<-- onSuccess(%d ms)", System.currentTimeMillis() - mJobStartTime));
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                onJobDone(false);
                syncTask = null;
                logInfo(TAG, format("<-- onFailure(Status: %s, %d ms)", statusCode, System.currentTimeMillis() - mJobStartTime));
            }
        };
    }

    private boolean canSync(EngineConfig configuration) {
        return configuration.isShouldSyncConsent() && syncTask == null;
    }

    /**
     * Reads the value column of the first row at the provider URI with the key appended as a path
     * segment; returns null when there is no cursor or no row, and syncConsent treats that as
     * invalid.
     */
    private String queryValue(Context context, String key) {
        final Uri uri = getContentUri(context);
        final Uri queryUri = Uri.withAppendedPath(uri, key);
        final Cursor cursor = queryWithRetry(context, queryUri);
        String res = null;
        if (cursor != null && cursor.moveToFirst()) {
            res = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
        }
        return res;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}

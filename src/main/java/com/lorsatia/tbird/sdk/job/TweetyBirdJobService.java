/*
 * Keeps one periodic collection job scheduled and runs it. scheduleIfNecessary leaves an existing
 * job with JOB_ID alone, cancels other pending jobs whose service name matches a fixed class-name
 * string, and then schedules a periodic job; unschedule cancels both kinds. On start the job
 * refuses to overlap a run already marked in the shared sIsJobRunning flag and registers a content
 * observer. The observer's change callback builds a DefaultTaskController from the current
 * configuration and starts it. Work ends through onJobDone, called by the controller or here when
 * setup fails.
 */
package com.lorsatia.tbird.sdk.job;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.lorsatia.tbird.core.DefaultTaskController;
import com.lorsatia.tbird.sdk.controller.TweetyBirdCollectionController;

import java.util.List;

import unnamed.CrashReporter;
import unnamed.EngineConfig;
import unnamed.OneShotContentObserver.OnChangeListener;
import unnamed.PermissionsUtil;
import unnamed.TimeoutConstants;

import static unnamed.ContentProviderUtil.registerObserver;
import static unnamed.TbirdLogger.format;
import static unnamed.TbirdLogger.logDebug;
import static unnamed.TbirdLogger.logInfo;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TweetyBirdJobService extends BaseJobService {

    private static final int JOB_ID = TimeoutConstants.mediumTimeout;

    private boolean mJobFinished;

    @Override
    public boolean isDebugCommand() {
        return false;
    }

    @SuppressLint("MissingPermission")
    public static void scheduleIfNecessary(final Context context, final long intervalMillis) {
        logInfo("TweetyBirdJobService", "--> scheduleIfNecessary()");
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        logInfo("TweetyBirdJobService", "getSystemService() -> JOB_SCHEDULER_SERVICE");
        if (scheduler != null) {
            // The loop returns at the first job with JOB_ID; jobs before it go to cancelOwnJob and
            // jobs after it are never checked. For example, with pending IDs [5, JOB_ID, 9], job 5
            // may be cancelled and job 9 is left alone.
            final List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
            for (final JobInfo pendingJobInfo : pendingJobs) {
                if (pendingJobInfo.getId() == JOB_ID) {
                    logInfo("TweetyBirdJobService", "<-- scheduleIfNecessary(Job already scheduled)");
                    return;
                } else {
                    cancelOwnJob(scheduler, pendingJobInfo);
                }
            }

            // Repeats every intervalMillis with a five-minute exponential backoff; the job
            // persists across reboots only when checkPermission returns 1 for
            // RECEIVE_BOOT_COMPLETED.
            final JobInfo tbirdJob = new JobInfo.Builder(JOB_ID, new ComponentName(context, TweetyBirdJobService.class))
                    .setBackoffCriteria(300000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .setPeriodic(intervalMillis)
                    .setPersisted(PermissionsUtil.checkPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED) == 1)
                    .build();

            logInfo("TweetyBirdJobService", "<-- scheduleIfNecessary(New job scheduled)");
            scheduler.schedule(tbirdJob);
        }
    }

    public static void unschedule(final Context context) {
        logDebug("TweetyBirdJobService", "<-> unschedule()");
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
            // Also cancel any pending job that belongs to this service.
            for (final JobInfo pendingJobInfo : scheduler.getAllPendingJobs()) {
                cancelOwnJob(scheduler, pendingJobInfo);
            }
        }
    }

    private static void cancelOwnJob(JobScheduler scheduler, JobInfo pendingJobInfo) {
        final String s = pendingJobInfo.getService().flattenToString();
        // Matches on a substring of the flattened component name, so any pending job whose service
        // string contains this text is cancelled, whatever its ID.
        if (s.contains("com.lorsatia.tbird.sdk.TweetyBirdJobService")) {
            scheduler.cancel(pendingJobInfo.getId()); // cancel the job for this app
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mParams = params;

        // Returning false tells the system no work runs for these params; the flag and controller
        // of the run already in progress are left untouched.
        if (sIsJobRunning) {
            logInfo("TweetyBirdJobService", "<-> onStartJob(A job is already running, not starting this job.)");
            return false;
        }

        logInfo(getTag(), format("--> onStartJob(%s)", params == null ? "null" : params.toString()));
        // The flag takes the registration result, so a failed registration marks no run and makes
        // onStartJob return false; the controller is built only when the callback fires on the
        // main looper.
        sIsJobRunning = registerObserver(this, new Handler(getMainLooper()), new OnChangeListener() {
            @Override
            public void onChanged(Uri uri) {
                final EngineConfig configuration = TweetyBirdCollectionController.getConfiguration(getApplicationContext());
                boolean success;
                if (configuration == null) {
                    success = false;
                    CrashReporter.logCrash(new Throwable("Configuration is null while starting TweetyBirdService"));
                } else {
                    mCore = new DefaultTaskController(configuration);
                    setJobFinished(false);
                    mJobStartTime = System.currentTimeMillis();
                    // The finished flag and start time are reset on each callback; a false result
                    // from schedule is handled the same way as a missing configuration.
                    success = mCore.schedule(TweetyBirdJobService.this, true);
                }
                // onJobDone(false) asks the system to reschedule and clears sIsJobRunning, so a
                // later start is not refused.
                if (!success) onJobDone(false);
            }
        });
        logInfo("TweetyBirdJobService", format("<-- onStartJob(Job running: %b)", sIsJobRunning));
        return sIsJobRunning;
    }

    @Override
    protected boolean getJobFinished() {
        return mJobFinished;
    }

    @Override
    protected void setJobFinished(boolean jobFinished) {
        mJobFinished = jobFinished;
    }

    @Override
    protected String getTag() {
        return "TweetyBirdJobService";
    }
}

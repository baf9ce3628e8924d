/*
 * Runs a single debug command through a DefaultTaskController as soon as possible. schedule
 * enqueues the job with the given extras and a 1 ms minimum latency and override deadline.
 * onStartJob reads the debug_cmd_id extra, builds the controller from the current configuration
 * and hands it this service. The controller then ends the job through onJobDone.
 */
package com.lorsatia.tbird.sdk.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.lorsatia.tbird.core.DefaultTaskController;
import com.lorsatia.tbird.sdk.controller.TweetyBirdCollectionController;

import unnamed.EngineConfig;

import static unnamed.TbirdLogger.format;
import static unnamed.TbirdLogger.logInfo;
import static unnamed.TbirdLogger.logWarning;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TweetyBirdDebugJobService extends BaseJobService {

    private static final String TAG = "TBDebugJobService";
    /**
     * Fixed ID, so a new schedule call replaces any pending debug job.
     */
    private static final int JOB_ID = 13371337;

    private boolean mJobFinished;

    @Override
    public boolean isDebugCommand() {
        return true;
    }
    public static void schedule(final Context context, final PersistableBundle bundle) {
        logInfo(TAG, "--> schedule()");
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;

        final JobInfo tbirdJob = new JobInfo.Builder(JOB_ID, new ComponentName(context, TweetyBirdDebugJobService.class))
                .setExtras(bundle)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build();

        logInfo(TAG, "<-- schedule(New job scheduled)");
        scheduler.schedule(tbirdJob);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Saved so a configuration failure can restore the flag; a run already in progress is only
        // logged, not refused, unlike in the periodic service.
        final boolean wasJobRunning = sIsJobRunning;
        if (sIsJobRunning) logInfo(TAG, "--> onStartJob(A job is already running)");
        sIsJobRunning = true;
        logInfo(TAG, format("--> onStartJob(%s)", params == null ? "null" : params.toString()));
        mJobStartTime = System.currentTimeMillis();
        mParams = params;

        // params could be null so the command id stays -1
        int flagId = -1;
        if (params != null) {
            // PersistableBundle.getInt returns 0 when the key is absent, so a job scheduled
            // without it runs command 0 rather than -1.
            flagId = params.getExtras().getInt("debug_cmd_id");
        }
        setJobFinished(false);
        final EngineConfig configuration = TweetyBirdCollectionController.getConfiguration(this);
        if (configuration == null) {
            logWarning(TAG, "<-- onStartJob(Failed to fetch configuration)");
            // Returning false ends the job with no later jobFinished call, so sIsJobRunning is
            // restored to its value from before this job.
            sIsJobRunning = wasJobRunning;
            return false;
        }
        mCore = new DefaultTaskController(configuration);
        // Unlike the periodic service, which calls schedule(host, true), this call passes false
        // plus the command id.
        mCore.schedule(this, false, flagId);

        logInfo(TAG, "<-- onStartJob()");
        // The job stays running until the controller calls onJobDone or the system calls
        // onStopJob.
        return true;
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
        return TAG;
    }
}

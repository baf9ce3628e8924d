/*
 * Shared JobService base for the job services below. Subclasses start their work in onStartJob and
 * keep mCore, mParams and mJobStartTime up to date. This class handles the two ways a job ends:
 * the system calls onStopJob to interrupt it, and the task controller calls onJobDone through the
 * JobHost interface when the work completes. Both paths stop and drop mCore and clear the static
 * sIsJobRunning flag.
 */
package com.lorsatia.tbird.sdk.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import com.lorsatia.tbird.core.JobHost;
import com.lorsatia.tbird.core.TaskController;

import java.util.Locale;

import static unnamed.TbirdLogger.format;
import static unnamed.TbirdLogger.logInfo;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BaseJobService extends JobService implements JobHost {

    /**
     * Static, so one flag is shared by every subclass in the process; the debug and periodic
     * services read it to detect overlapping runs.
     */
    protected static boolean sIsJobRunning;

    protected TaskController mCore;
    protected JobParameters mParams;
    protected long mJobStartTime;

    protected abstract boolean getJobFinished();
    protected abstract void setJobFinished(boolean jobFinished);
    protected abstract String getTag();

    @Override
    public boolean onStopJob(JobParameters params) {
        final long stopStart = System.currentTimeMillis();
        logInfo(getTag(), "--> onStopJob()");
        if (mCore != null) {
            mCore.stop();
            mCore = null;
        }
        logInfo(getTag(), format("<-- onStopJob(Stopped in %d ms, Runtime %d ms, snapshotFinished: %b)",
                System.currentTimeMillis() - stopStart, System.currentTimeMillis() - mJobStartTime, getJobFinished()));
        sIsJobRunning = false;
        // Returns the inverse of the finished flag as the reschedule answer: true when the work
        // was interrupted mid-run, false if it had already completed.
        return !getJobFinished();
    }

    @Override
    public void onJobDone(final boolean success) {
        logInfo(getTag(), String.format(Locale.CANADA, "--> onJobDone(Success: %b, Thread: %s)", success, Thread.currentThread().getName()));

        // Marked finished before the controller is stopped; in the consent subclass this also
        // cancels any request still in flight.
        setJobFinished(true);
        if (mCore != null) {
            mCore.stop();
            mCore = null;
        }
        // Passing !success asks the system to reschedule the job only when the work failed.
        jobFinished(mParams, !success);
        sIsJobRunning = false;
        logInfo(getTag(), format("<-- onJobDone(jobFinished, %d ms)", System.currentTimeMillis() - mJobStartTime));
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }
}

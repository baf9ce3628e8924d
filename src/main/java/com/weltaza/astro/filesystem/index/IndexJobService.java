/*
 * Runs background indexing as a scheduled job. While the app is in the foreground, the job
 * finishes at once with a reschedule request. Otherwise it starts a BackgroundIndexAsyncTask
 * subclass on the optional uri extra, and that task's completion or cancellation finishes the job
 * without rescheduling. The running task sits in a static field so onStopJob and cancelIndexJob
 * can cancel it.
 */
package com.weltaza.astro.filesystem.index;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.UriUtils;

import java.util.Calendar;
import java.util.Locale;

public class IndexJobService extends JobService {

    /**
     * Holds only the latest task; a new job replaces it without cancelling the earlier one.
     */
    private static BackgroundIndexAsyncTask currentTask;

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {

        boolean result = true;

        DebugLog.logDebug(String.format(Locale.CANADA, "Starting background index with IndexJobService at %s", Calendar.getInstance().getTime().toString()));

        // Background index is allowed only if ASTRO is not in foreground
        if (AstroUtils.isAppInForeground(getBaseContext())) {
            DebugLog.logDebug(String.format(Locale.CANADA, "ASTRO in foreground, postponing background index at %s", Calendar.getInstance().getTime().toString()));

            // Ask for the job to be rescheduled
            jobFinished(params, true);

            // Returning true keeps the job open until the reschedule request posted by
            // jobFinished is handled.
            result = true;

        } else {
            // Both callbacks call jobFinished, so the job is released whether the task ends or is
            // cancelled. cancel(true) may also interrupt the worker thread.
            currentTask = new BackgroundIndexAsyncTask() {

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    DebugLog.logDebug(String.format(Locale.CANADA, "Finished background index with IndexJobService at %s", Calendar.getInstance().getTime().toString()));

                    jobFinished(params, false);
                }

                @Override
                protected void onCancelled(Void aVoid) {
                    super.onCancelled(aVoid);

                    jobFinished(params, false);
                }
            };

            // A uri extra limits indexing to that single uri; without it the task walks all
            // shortcuts.
            if (params.getExtras().containsKey("uri")) {
                String uriKey = params.getExtras().getString("uri");
                currentTask.execute(UriUtils.parseUri(uriKey));
            } else {
                currentTask.execute();
            }
        }

        return result;
    }

    /**
     * Returning true asks the scheduler to run the stopped job again later.
     */
    @Override
    public boolean onStopJob(JobParameters params) {

        DebugLog.logDebug(String.format(Locale.CANADA, "IndexJobService stopped at %s", Calendar.getInstance().getTime().toString()));

        if (currentTask != null) {
            currentTask.cancel(true);
        }

        return true;
    }

    /**
     * Lets other indexing code stop the running job's task, whose onCancelled then calls
     * jobFinished. The field stays set after cancelling.
     */
    static void cancelIndexJob() {
        if (currentTask != null) {
            DebugLog.logDebug("<--> cancelIndexJob called");
            currentTask.cancel(true);
        }
    }
}

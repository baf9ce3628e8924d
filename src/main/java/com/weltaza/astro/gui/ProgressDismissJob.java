/*
 * Context job whose result is only logged.
 */
package com.weltaza.astro.gui;

import android.content.Context;

import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;

import unnamed.AppLog;

/**
 * Runs a job whose result the caller does not need. Listeners hear of the job once it is submitted
 * (to show its progress dialog, which dismisses itself when the job ends); errors are left
 * unhandled, so they reach the activity's job error handlers.
 */
public class ProgressDismissJob extends ContextJob<JobResult> {

  public ProgressDismissJob(Context context, JobArgs args) {
    // The arguments go to the constructor, so the job can start without a separate setArgs call.
    super(context, args);
  }

  @Override
  protected void onResult(JobResult result) {
    AppLog.debug(this, "Job finished");
  }
}

/*
 * Job listener that opens a progress dialog for every job event it hears.
 */
package com.weltaza.astro.gui;

import android.support.v4.app.FragmentManager;

import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;

import unnamed.JobErrorDialog;

/**
 * Shows the progress dialog of a job as soon as the job is submitted.
 */
public class ProgressDialogListener implements JobDispatcher.JobListener {

  final FragmentManager manager;

  public ProgressDialogListener(FragmentManager manager) {
    this.manager = manager;
  }

  @Override
  public void onJobEvent(JobId jobId, JobArgs params) {
    // Each event shows another dialog under the tag "JobProgress"; showing one after the manager
    // has saved its state throws IllegalStateException.
    JobErrorDialog.createForJob(jobId).show(manager, "JobProgress");
  }
}

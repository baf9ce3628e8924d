/*
 * Job that shows an untitled-size indeterminate progress dialog with the given title while it
 * runs. When the result arrives, it broadcasts a job-finished intent and hands the result to the
 * app manager fragment of the current activity, if one is found.
 */
package com.weltaza.astro.tools.app_manager;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.gui.widget.JobFinishedIntents;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobId;

import unnamed.BaseAppCompatActivity;
import unnamed.IndeterminateProgressDialog;

public class AppManagerSyncJob extends ContextJob<AppRestoreJob.RestoreResult> {

  private final AppActionMarker action;
  private final String title;

  private final FragmentManager fragmentManager;

  public AppManagerSyncJob(FragmentManager fm, AppActionMarker action, String title) {
    super(ASTRO.getInstance());
    fragmentManager = fm;
    this.action = action;
    this.title = title;
  }

  @Override
  protected void onJobCreated(JobId id) {
    IndeterminateProgressDialog.createWithTitle(title)
        .show(fragmentManager, "IndeterminateSync");
  }

  @Override
  protected void onResult(AppRestoreJob.RestoreResult result) {
    // With no current activity, nothing is broadcast and the result is not handled.
    Optional<BaseAppCompatActivity> activeActivity = ASTRO.getInstance().getCurrentActivity();

    if (activeActivity.isPresent()) {
      Bundle bundle = new Bundle();
      // The status flag is set to true whatever the result holds.
      bundle.putBoolean("com.metagao.astro.JOB_STATUS_KEY", true);
      JobFinishedIntents.send(ASTRO.getInstance(), bundle);

      // The fragment is looked up by tag, and the lookup yields null when it is not attached,
      // hence the check below.
      AppManagerFragment appFragment = (AppManagerFragment) activeActivity.get()
          .getSupportFragmentManager().findFragmentByTag("com.weltaza.astro.AppManagerFragment");

      if (appFragment != null) {
        appFragment.handleJobResult(result);
      }
    }
  }
}

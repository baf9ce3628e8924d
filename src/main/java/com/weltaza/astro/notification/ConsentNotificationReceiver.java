/*
 * Reschedules the periodic consent job after a reboot or app update unless the stored flag has
 * been cleared. It also provides the schedule and cancel calls, which share job id 1002.
 */
package com.weltaza.astro.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ConsentNotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Null intents and null actions are ignored; any other action passes through the switch
    // untouched.
    if (!(intent == null || intent.getAction() == null)) {
      String intentAction = intent.getAction();
      switch (intentAction) {
        case Intent.ACTION_BOOT_COMPLETED:
        case Intent.ACTION_MY_PACKAGE_REPLACED:
          SharedPreferences mSharedPref = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
          // The flag defaults to true, so the job keeps being scheduled until
          // suppressConsentNotification writes false.
          if (mSharedPref.getBoolean("should_display_consent_notification", true)) {
            scheduleConsentJob(context);
          }
          break;
      }
    }
  }

  public static void scheduleConsentJob(Context context) {
    ComponentName serviceName = new ComponentName(context,
        ConsentNotificationJob.class);

    // Runs every two hours whenever any network is available
    JobInfo jobInfo = new JobInfo.Builder(1002, serviceName)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        .setPeriodic(7200000L)
        .setPersisted(true)
        .build();

    // Scheduling id 1002 again replaces the existing job, so repeated boots or updates leave a
    // single periodic job.
    JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
      jobScheduler.schedule(jobInfo);
    }
  }

  public static void cancelConsentJob(Context context) {
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
      // Uses the same id, 1002, as scheduleConsentJob; cancelling when nothing is scheduled has no
      // effect.
      jobScheduler.cancel(1002);
    }
  }
}

/*
 * Periodic job that runs the consent reminder check. onStartJob waits for a one-shot content
 * change. runConsentCheck then reads the stored guid, consent state and version and builds the
 * helper. Once the remote platform reports ready, onPlatformInitialized shows or suppresses the
 * reminder and finishes the job.
 */
package com.weltaza.astro.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;
import android.os.Handler;

import unnamed.ContentProviderUtil;
import unnamed.DataConsentState;
import unnamed.MobilePlatform;
import unnamed.MobilePlatformsManager;
import unnamed.OneShotContentObserver;
import unnamed.AppLog;
import unnamed.TweetyBird;

public class ConsentNotificationJob extends JobService implements MobilePlatform.PlatformListener {

  private JobParameters mParams;
  private ConsentNotificationHelper helper;

  @Override
  public boolean onStartJob(JobParameters params) {
    mParams = params;
    // The return value tells the scheduler whether work continues asynchronously; when it is true,
    // the job stays active until jobFinished. The main-looper Handler delivers onChanged on the
    // main thread.
    return ContentProviderUtil.registerObserver(this, new Handler(getMainLooper()),
        new OneShotContentObserver.OnChangeListener() {
          @Override
          public void onChanged(Uri uri) {
            runConsentCheck();
          }
        });
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    MobilePlatformsManager.getInstance().removeListener(this);
    // Returning false asks for no retry of this run; the periodic schedule is not affected.
    return false;
  }

  @Override
  public void onPlatformInitialized(MobilePlatform platform) {
    AppLog.info("ConsentNotificationJob", "<--> onVariableSyncCompleted()");
    MobilePlatformsManager.getInstance().removeListener(this);

    // helper is assigned in runConsentCheck before the listener is registered, so it is set by the
    // time this runs. jobFinished with false then reports completion without a retry.
    helper.showNotificationIfNecessary();
    helper.suppressConsentNotification();
    jobFinished(mParams, false);
  }

  private void runConsentCheck() {
    String guidToUse = getSharedPreferences("firststart", 0).getString("guid", "");
    DataConsentState consentUser = TweetyBird.getLocalConsent(this);
    String lastVersion = TweetyBird.getDeviceId(this);

    // If no last version is stored, use 0
    int storedVersion = (lastVersion != null) ? Integer.parseInt(lastVersion) : 0;
    helper = new ConsentNotificationHelper(getApplicationContext(), guidToUse, consentUser,
        storedVersion);
    helper.initRemoteConfiguration(this);
  }
}

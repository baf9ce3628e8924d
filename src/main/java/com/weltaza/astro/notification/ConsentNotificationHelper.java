/*
 * Decides whether to remind an existing user about data consent, and posts the reminder.
 * ConsentNotificationJob calls initRemoteConfiguration first and the other two public methods from
 * its listener, so the remote existing-user flag and the interval in days are read once the
 * platform is ready. The last-shown time and the flag that keeps the periodic job alive are stored
 * in the "firststart" preferences, which ConsentNotificationReceiver also reads.
 */
package com.weltaza.astro.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.activities.ConsentActivity;
import com.weltaza.astro.util.AstroUtils;

import unnamed.DataConsentHelper;
import unnamed.DataConsentState;
import unnamed.MobilePlatform;
import unnamed.MobilePlatformsManager;
import unnamed.FirebasePlatform;
import unnamed.AppLog;

public class ConsentNotificationHelper {
  private Context mContext;
  private DataConsentState consentUser;
  private String guid;
  private int storedVersion;

  /**
   * Package-private. lastVersion is the stored version that is passed through to the
   * DataConsentHelper checks.
   */
  ConsentNotificationHelper(Context context, String guid, DataConsentState consentUser,
      int lastVersion) {
    this.mContext = context;
    this.consentUser = consentUser;
    this.storedVersion = lastVersion;
    this.guid = guid;
  }

  /**
   * If the manager is already initialized, the listener is called right away on this thread with a
   * new FirebasePlatform instead of waiting.
   */
  public void initRemoteConfiguration(MobilePlatform.PlatformListener listener) {
    AppLog.info("ConsentNotifHelper", "<--> initRemoteConfigurationManager()");
    if (!MobilePlatformsManager.getInstance().isInitialized()) {
      MobilePlatformsManager.getInstance().initialize(mContext, guid, storedVersion,
          consentUser, listener);
    } else {
      listener.onPlatformInitialized(new FirebasePlatform());
    }
  }

  public void showNotificationIfNecessary() {
    AppLog.info("ConsentNotifHelper", "<--> showNotificationIfNecessary()");
    if (isExistingUserNeedingConsent(consentUser, storedVersion)
        && isTimeToShowNotification()) {
      // The show time is written before posting, so the next interval check counts from this
      // reminder.
      SharedPreferences mSharedPref = mContext.getSharedPreferences("firststart", Context.MODE_PRIVATE);
      mSharedPref.edit().putLong("last_consent_notification_show_time",
          System.currentTimeMillis()).apply();
      showConsentNotification();
    }
  }

  public void suppressConsentNotification() {
    // When the user fails isAllowedForMcc, the reminder flag is cleared and the periodic job is
    // cancelled. After a reboot, the receiver then sees false and does not reschedule.
    if (!DataConsentHelper.isAllowedForMcc(consentUser, storedVersion)) {
      SharedPreferences mSharedPref = mContext.getSharedPreferences("firststart", Context.MODE_PRIVATE);
      mSharedPref.edit()
          .putBoolean("should_display_consent_notification", false).apply();
      ConsentNotificationReceiver.cancelConsentJob(mContext);
    }
  }

  private boolean isTimeToShowNotification() {
    int daysBetweenNotification = MobilePlatformsManager.getInstance()
        .getInt(MobilePlatformsManager.PlatformType.Firebase, "gdpr_consent_notification_interval",
            2);
    SharedPreferences mSharedPref = mContext.getSharedPreferences("firststart", Context.MODE_PRIVATE);
    long lastNotificationShownOn = mSharedPref
        .getLong("last_consent_notification_show_time", 0);

    // A stored time of 0 means the reminder was never shown. With the default of 2 days, the wait
    // is 2 × 86,400,000 = 172,800,000 ms; the long literal keeps the product from overflowing int.
    return lastNotificationShownOn <= 0
        || (System.currentTimeMillis() - lastNotificationShownOn)
        > (daysBetweenNotification * 86400000L);
  }

  private void showConsentNotification() {
    String contentTitle = mContext.getString(R.string.Consent_Notification_Title);
    String contentText = mContext.getString(R.string.Consent_Notification_Body);
    Intent intent = new Intent(mContext, ConsentActivity.class);
    intent.putExtra("is.new.user", false);
    // Request code 1122 with FLAG_UPDATE_CURRENT reuses the same PendingIntent with fresh extras.
    // notify uses the same id, so a later reminder replaces an earlier one.
    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1122, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // Notification channels exist only from Android O, so the channel is created before the
    // builder targets "notification.channel.id".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AstroUtils.createNotificationChannel(mContext);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
        "notification.channel.id")
        .setSmallIcon(R.drawable.astro_logo_notification)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);

    NotificationManagerCompat.from(mContext).notify(1122, builder.build());
  }

  private boolean isExistingUserNeedingConsent(DataConsentState consentUser, int storedVersion) {
    boolean isExistingUser = MobilePlatformsManager.getInstance()
        .getBoolean(MobilePlatformsManager.PlatformType.Firebase, "gdpr_existing_user", false);
    return isExistingUser && DataConsentHelper.isAllowedForMcc(consentUser, storedVersion);
  }
}

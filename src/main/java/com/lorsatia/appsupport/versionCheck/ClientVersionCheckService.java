/*
 * Runs a periodic background check of the installed app's version against a server and posts a
 * notification when the server reports a newer one. scheduleJob packs the server address, a GUID,
 * the notification resource names and the interval into job extras under a fixed JOB_ID.
 * onStartJob reads them back, builds the Retrofit api through ApiFactory and starts an
 * asynchronous request. The callback stores the response through handleUpdateResponse and, on HTTP
 * 200, notifyIfUpdateAvailable decides from the stored values whether to notify. State between
 * runs lives only in the "app_version_preference" SharedPreferences, and each callback must call
 * jobFinished because onStartJob returns true.
 */
package com.lorsatia.appsupport.versionCheck;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtil;
import unnamed.ResourceUtil;
import unnamed.StringUtils;

public class ClientVersionCheckService extends JobService
{
@Override
public boolean onStartJob(final JobParameters params)
{
    // prefs is static and reopened on every start, so all instances read and write the same
    // preference file.
    prefs = getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
    if (params != null) {
        jobParameters = params;
        final PersistableBundle extras = jobParameters.getExtras();
        guid = extras.getString(KEY_GUID);
        // A missing bundle still gives a descriptor object, with all four names null.
        notificationDescriptor = new NotificationDescriptor(extras.getPersistableBundle(NOTIFICATION_DESCRIPTOR_NAME));
        angelfishServer = extras.getString(ANGELFISH_SERVER_NAME);
        angelfishServerProtocol = extras.getString(ANGELFISH_SERVER_PROTOCOL_NAME);
        // The port falls back to 443 and the interval to DEFAULT_VERSION_CHECK_INTERVAL when the
        // extras lack them, which is why hasRequiredFields skips both.
        angelfishServerPort = extras.getInt(ANGELFISH_SERVER_PORT_NAME, 443);
        versionCheckInterval = extras.getLong(VERSION_CHECK_INTERVAL_NAME, DEFAULT_VERSION_CHECK_INTERVAL);
        if (hasRequiredFields())
            {
                api = new ApiFactory(angelfishServer, angelfishServerProtocol, angelfishServerPort).createApi();
                checkForUpdate();
                // True tells the scheduler that work continues elsewhere; the job stays active
                // until a Retrofit callback calls jobFinished.
                return true;
            }
        }
        // False ends the job at once when params are null or a required value is missing.
        return false;
    }

public static boolean isJobScheduled(final Context context)
{
    // Matches on JOB_ID alone, so any pending job with that ID counts. Without a scheduler service
    // the result is false.
    final JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
        final List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        for (int i = 0; i < allPendingJobs.size(); ++i) {
            if (allPendingJobs.get(i).getId() == JOB_ID) {
                return true;
            }
        }
    }
    return false;
}

/**
 * Parameters ending in "Name" carry the values themselves, stored under the keys that onStartJob
 * reads back.
 */
public static void scheduleJob(
        final Context context,
        final String newVersionTitleName,
        final String newVersionDescriptionName,
        final String backgroundColorName,
        final String defaultNotificationIconName,
        final String guid,
        final String angelfishServerName,
        final String angelfishServerProtocolName,
        final int angelfishServerPortName,
        final long versionCheckIntervalName)
{
    final NotificationDescriptor notificationDescriptor = new NotificationDescriptor(
            newVersionTitleName,
            newVersionDescriptionName,
            backgroundColorName,
            defaultNotificationIconName);
    final PersistableBundle extras = new PersistableBundle();
    extras.putString(KEY_GUID, guid);
    extras.putPersistableBundle(NOTIFICATION_DESCRIPTOR_NAME, notificationDescriptor.toBundle());
    extras.putString(ANGELFISH_SERVER_NAME, angelfishServerName);
    extras.putString(ANGELFISH_SERVER_PROTOCOL_NAME, angelfishServerProtocolName);
    extras.putInt(ANGELFISH_SERVER_PORT_NAME, angelfishServerPortName);
    extras.putLong(VERSION_CHECK_INTERVAL_NAME, versionCheckIntervalName);

    final JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null)
    {
        // Scheduling with the same JOB_ID replaces any earlier job with that ID, so calling this
        // again updates the settings instead of adding a second job. The job survives reboots only
        // when RECEIVE_BOOT_COMPLETED is granted; the scheduler rejects persisted jobs without
        // that permission.
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, ClientVersionCheckService.class))
                .setExtras(extras)
                .setPeriodic(versionCheckIntervalName)
                .setPersisted(hasBootPermission(context))
                .build());
    }
}

private void checkForUpdate()
{
    final UpdateRequest req = buildCheckForUpdateRequest(guid);
    // buildCheckForUpdateRequest never sets the SIM and operator values, so they are null, and
    // Retrofit leaves null query values out of the URL.
    final Call<UpdateResponse> call = api.checkLatestVersion(
            req.getDefaultInstallerPackage(),
            req.getMdmVersion(),
            req.getOsVersion(),
            req.getMdmPackage(),
            req.getInstallerPackage(),
            req.getSimMcc(),
            req.getSimMnc(),
            req.getOperatorMcc(),
            req.getOperatorMnc(),
            req.getGuid(),
            req.isInstallerPackagePresent());

    call.enqueue(new Callback<UpdateResponse>() {
        @Override
        public void onResponse(Call<UpdateResponse> call,
                Response<UpdateResponse> response) {
            try {
                // Codes not listed in HttpStatus map to Unknown, which only shows in the log and
                // skips the notification check.
                HttpStatus status = HttpStatus.fromHttpCode(response.code());
                Log.i(
                        TAG,
                        String.format(Locale.CANADA,
                                "<--> onResponse(%s)",
                                status.name()));
                // The response is stored first, so the notification check reads this response.
                if (response.body() != null) {
                    // Retrofit supplies a body only for successful responses, so error codes leave
                    // the stored values unchanged.
                    handleUpdateResponse(response.body());
                }
                if (status == HttpStatus.Ok) {
                    notifyIfUpdateAvailable();
                }
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "Parser error. " + exception.getMessage());
            }

            // Passing false means this run is not retried; the next periodic run simply tries
            // again.
            jobFinished(jobParameters, false);
        }

        @Override
        public void onFailure(Call<UpdateResponse> call,
                Throwable t) {
            // Network or conversion failures end the run the same way, with nothing stored and no
            // retry requested.
            jobFinished(jobParameters, false);
        }
    });
}

private UpdateRequest buildCheckForUpdateRequest(String guid)
{
    Log.d(TAG, String.format(Locale.CANADA,"--> buildCheckForUpdateRequest(GUID: %s)", guid));

    UpdateRequest request = new UpdateRequest();
    request.setOsVersion("Android OS " + Build.VERSION.RELEASE);

    String version = "";

    try
    {
        // Left as "" if the package lookup fails, and sent that way.
        version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException ex)
    {
        Log.e(TAG, ex.getMessage(), ex);
    }
    request.setMdmVersion(version);

    request.setMdmPackage(getPackageName());

    String installerPackage = AppUtil.getInstallerPackage(this, getPackageName());
    request.setInstallerPackage(installerPackage);

    // installerPackagePresent stays false when no installer package is known.
    if (!StringUtils.isEmpty(installerPackage))
    {
        request.setInstallerPackagePresent(AppUtil.isPackageInstalled(this, installerPackage));
    }

    request.setDefaultInstallerPackage(AppUtil.getMarketPackage(this));

    request.setGuid(guid);

    return request;
}

private void notifyIfUpdateAvailable()
{
    // A stored ignore flag suppresses all notifications until handleUpdateResponse sees a
    // different version and clears it.
    if (prefs.getBoolean(KEY_IGNORE_VERSION_UPDATE, false) != false)
    {
        return;
    }

    String version = "";
    try
    {
        version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException ex)
    {
        Log.e(TAG, ex.getMessage(), ex);
    }

    String latestMdmVersion = prefs.getString(KEY_LATEST_MDM_VERSION_DISPLAY_NAME, "");

    String lastPromotedVersion = prefs.getString(KEY_LAST_PROMOTED_VERSION, "");
    long lastUpdateNotificationTime = prefs.getLong(KEY_LAST_APP_UPDATE_SYSTEM_NOTIFICATION_TIME, 0L);

    long currentTimeInMs = System.currentTimeMillis();
    long diffMs = currentTimeInMs - lastUpdateNotificationTime;

    // A negative difference, from a clock set backwards, counts as not recent. With no stored time
    // the default 0 gives a huge difference, so the first run may notify.
    boolean updateToday = diffMs < DateUtils.WEEK_IN_MILLIS && diffMs >= 0;

    // Notifying is allowed when the latest version differs, ignoring case, from the last one
    // promoted, or when the last notification is at least a week old. Example: the same version
    // notified 3 days ago is skipped; after 8 days it is shown again if it is still newer.
    if (!lastPromotedVersion.equalsIgnoreCase(latestMdmVersion) || !updateToday )
    {
        // Compares the stored latest version, passed first, with the installed version read above.
        if (AppUtil.isVersion1Newer(latestMdmVersion, version))
        {
            // The promoted version and time are saved before showing, so the next run inside the
            // week sees this notification.
            prefs.edit().putString(KEY_LAST_PROMOTED_VERSION, latestMdmVersion).apply();
            prefs.edit().putBoolean(KEY_APP_UPDATE_AVAILABLE, true).apply();
            prefs.edit().putLong(KEY_LAST_APP_UPDATE_SYSTEM_NOTIFICATION_TIME, currentTimeInMs).apply();
            showUpdateNotification();
        }
    }
}

protected void handleUpdateResponse(UpdateResponse response)
{
    String latestMdmVersion = response.getLatestVersionDisplayString();
    String installUri = response.getInstallUri();
    // Both fields must be non-empty; otherwise nothing is stored and the previous values stay.
    if (!StringUtils.isEmpty(latestMdmVersion) && !StringUtils.isEmpty(installUri))
    {
        prefs.edit().putString(KEY_LATEST_MDM_VERSION_DISPLAY_NAME, latestMdmVersion).apply();
        // A different version clears the app-side notification time and the ignore flag, so a user
        // who ignored an older version is prompted again.
        if (!prefs.getString(KEY_LAST_PROMOTED_VERSION, "").equals(latestMdmVersion))
        {
            prefs.edit().putLong(KEY_LAST_APP_UPDATE_APP_NOTIFICATION_TIME, 0).apply();
            prefs.edit().putBoolean(KEY_IGNORE_VERSION_UPDATE, false).apply();
        }
        // Read back by createInstallPendingIntent when the notification is built.
        prefs.edit().putString(KEY_LATEST_MDM_INSTALL_URI, installUri).apply();
    }
    else
    {
        Log.w(TAG, "Ignore this update response due to missing fields. response: " + response);
    }
}

protected void showUpdateNotification()
{
    // The descriptor holds resource names; ResourceUtil turns them into a string, a drawable id
    // and a color.
    String notificationTitle = ResourceUtil.getStringByName(this, notificationDescriptor.getTitle());
    int smallIconId = ResourceUtil.getResourceId(this,notificationDescriptor.getIconName(), "drawable");
    int color = ResourceUtil.getColorByName(this,notificationDescriptor.getBackgroundColor());
    String longText = ResourceUtil.getStringByName(this,notificationDescriptor.getDescription());

    NotificationCompat.Builder builder = createNotificationBuilder(this);
    builder.setTicker(notificationTitle);
    // This drawable icon replaces the mipmap icon set in createNotificationBuilder, and
    // setVibrate(null) below replaces its vibration pattern.
    builder.setSmallIcon(smallIconId);
    builder.setColor(color);

    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    bigTextStyle.bigText(longText);
    builder.setStyle(bigTextStyle);

    PendingIntent pendingIntent = createInstallPendingIntent(this);

    builder.setContentTitle(notificationTitle);
    builder.setContentText(longText);
    builder.setContentIntent(pendingIntent);
    builder.setVibrate(null);

    // A fixed notification id means each new notification replaces the previous one.
    getNotificationManager().notify(
            building_block_notification_Id,
            builder.build());
}

protected NotificationCompat.Builder createNotificationBuilder(Context context)
{
    // The channel is created only on Android O and later, where notifications need one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
        AppUtil.createVersionNotificationChannel(context);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, VERSION_NOTIFICATION_CHANNEL_ID);

    // Set the notification icon.
    builder.setSmallIcon(ResourceUtil.getResourceId(context, notificationDescriptor.getIconName(), "mipmap"));

    builder.setWhen(System.currentTimeMillis());

    // Sets the vibration pattern for notification
    builder.setVibrate(vibratePattern);

    builder.setAutoCancel(true);

    // 5 combines DEFAULT_SOUND and DEFAULT_LIGHTS; 1 is VISIBILITY_PUBLIC and 2 is PRIORITY_MAX.
    builder.setDefaults(5);
    builder.setVisibility(1);
    builder.setPriority(2);

    return builder;
}

private boolean hasRequiredFields()
{
    return (guid!=null && notificationDescriptor!=null && angelfishServer!= null &&
            angelfishServerProtocol!=null);
}

private PendingIntent createInstallPendingIntent(Context context)
{
    PendingIntent pendingIntent;
    // With nothing stored, the URI is parsed from an empty string.
    Uri installUri = Uri.parse(prefs.getString(KEY_LATEST_MDM_INSTALL_URI, ""));
    Intent installIntent = new Intent(Intent.ACTION_VIEW, installUri);
    try
    {
        pendingIntent = PendingIntent.getActivity(context, 0, installIntent, 0);
    }
    catch (ActivityNotFoundException ex)
    {
        // On ActivityNotFoundException the intent opens this app's Play Store page instead.
        String marketUri = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)), 0);
    }

    return pendingIntent;
}

private NotificationManagerCompat getNotificationManager()
{
    // Created once and reused for later notifications from the same instance.
    if (notificationManager == null)
    {
        notificationManager = NotificationManagerCompat.from(this);
    }

    return notificationManager;
}

/**
 * Decides whether scheduleJob asks for the job to persist across reboots.
 */
private static boolean hasBootPermission(Context context) {
    return android.support.v4.content.ContextCompat.checkSelfPermission(
                context,
                "android.permission.RECEIVE_BOOT_COMPLETED"
            ) == PackageManager.PERMISSION_GRANTED;
}

@Override
public boolean onStopJob(JobParameters parameters)
{
    // False asks the scheduler not to reschedule a run that was stopped.
    return false;
}

private static final String KEY_GUID = "guid";
private static final String ANGELFISH_SERVER_NAME = "angelfish_server";
private static final String ANGELFISH_SERVER_PROTOCOL_NAME = "angelfish_server_protocol";
private static final String ANGELFISH_SERVER_PORT_NAME = "angelfish_server_port";
private static final String NOTIFICATION_DESCRIPTOR_NAME = "notification_descriptor";
private static final String VERSION_CHECK_INTERVAL_NAME = "version_check_interval";
/**
 * 5 * 60 * 1000 = 300000 ms, that is, five minutes.
 */
private static final long DEFAULT_VERSION_CHECK_INTERVAL = 5 * 60 * 1000;
private static final String KEY_LATEST_MDM_VERSION_DISPLAY_NAME = "latest_mdm_version_display_name";
private static final String KEY_LATEST_MDM_INSTALL_URI = "latest_mdm_install_uri";
private static final String KEY_LAST_PROMOTED_VERSION = "last_promoted_version";
private static final String KEY_APP_UPDATE_AVAILABLE = "app_update_available";
private static final String KEY_LAST_APP_UPDATE_SYSTEM_NOTIFICATION_TIME = "last_app_update_system_notification_time";
private static final String KEY_LAST_APP_UPDATE_APP_NOTIFICATION_TIME = "last_app_update_app_notification_time";
private static final String KEY_IGNORE_VERSION_UPDATE = "ignore_version_update";
private static final String TAG = "VersionCheckService";
private static final String VERSION_NOTIFICATION_CHANNEL_ID = "version.notification.channel.id";

private static final int building_block_notification_Id = 13376;
/**
 * Shared by scheduleJob and isJobScheduled. Changing it leaves jobs scheduled under the old ID in
 * place.
 */
private static final int JOB_ID = 1746125867;

/**
 * Alternating off and on times in milliseconds: a 100 ms wait, 80 ms of vibration, and so on.
 */
private static final long[] vibratePattern = {100, 80, 120, 50, 150, 50, 350, 300};

private JobParameters jobParameters;
private VersionCheckApi api;
private String guid;
private NotificationDescriptor notificationDescriptor;
private String angelfishServer;
private String angelfishServerProtocol;
private int angelfishServerPort;
private long versionCheckInterval;
private NotificationManagerCompat notificationManager;

private static SharedPreferences prefs;
}

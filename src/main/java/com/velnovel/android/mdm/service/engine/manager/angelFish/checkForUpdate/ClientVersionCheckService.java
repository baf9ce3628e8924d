/*
 * Checks a remote version API for a newer app build and re-arms its own alarm on every run.
 * performVersionCheck first tests canCheckForUpdate. If that passes, it builds a request from
 * package, installer, SIM network and device data, enqueues it with a VersionCheckCallback, and
 * books the next run a day later. If it fails, the next run is one minute away.
 * handleUpdateResponse writes the latest version name and install URI into PreferenceStore.
 * notifyIfNewVersionAvailable reads those keys back to decide whether to post a new-version
 * notification. These methods share state only through preference keys, so renaming any key breaks
 * the link between them.
 */
package com.velnovel.android.mdm.service.engine.manager.angelFish.checkForUpdate;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.velnovel.android.mdm.common.sdk.entities.MobileNetwork;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.engine.EngineController;

import java.util.Locale;

import unnamed.AppNotificationManager;
import unnamed.AppUtils;
import unnamed.BasePreferenceStore;
import unnamed.CheckForUpdateRequest;
import unnamed.ContextTypeEnum;
import unnamed.Logger;
import unnamed.ManagerTypeEnum;
import unnamed.NetworkContextMonitor;
import unnamed.NotificationTypeEnum;
import unnamed.PreferenceStore;
import unnamed.StringUtils;
import unnamed.VersionCheckApi;
import unnamed.VersionCheckApiFactory;
import unnamed.VersionCheckResponse;
import unnamed.VersionUtils;

public class ClientVersionCheckService extends IntentService {
    public ClientVersionCheckService() {
        super("VersionCheckService");
    }

    public ClientVersionCheckService(String name) {
        super(name);
    }

    private VersionCheckApi versionCheckApi;

    @Override
    protected void onHandleIntent(Intent intent) {
        // The handler is installed on the worker thread before any other work, so an exception
        // thrown during the check reaches VersionCheckExceptionHandler.
        Thread.currentThread().setUncaughtExceptionHandler(new VersionCheckExceptionHandler(this));

        // A new API client is created on every intent, and performVersionCheck depends on this
        // field having been set first.
        versionCheckApi = new VersionCheckApiFactory().create();
        performVersionCheck();
    }

    private void performVersionCheck() {
        // retry in one minute unless a check could be sent
        long nextCheckMillis = 60000L;
        // When the gate fails, nextCheckMillis keeps its one-minute value, so the service keeps
        // retrying every minute until a key, a subscriber and the notification manager are all
        // present.
        if (canCheckForUpdate()) {
            CheckForUpdateRequest request = buildCheckForUpdateRequest(getNetworkContextMonitor(), getGuid());
            // The call is asynchronous: enqueue returns at once and the reply arrives through
            // VersionCheckCallback, so the next alarm below is set whether or not the request
            // later succeeds.
            versionCheckApi.checkForUpdate(request.getOsVersion(), request.getPackageName(), request.getAppVersionName(), request.getInstallerVersion(), request.getInstallerPackage(), request.getHomeMcc(), request.getHomeMnc(), request.getServingMcc(), request.getServingMnc(), request.getGuid(), request.getDeviceInfo()).enqueue(new VersionCheckCallback(this));

            // next regular check in one day
            nextCheckMillis = 86400000L;
        }

        // This always runs. A failed gate gives 60000 ms (one minute), and a sent request gives
        // 86400000 ms (one day).
        setNextVersionCheck(getBaseContext(), nextCheckMillis);
    }

    private void setNextVersionCheck(final Context context, final long millisDelay) {
        if (context != null) {
            Logger.info("VersionCheckService", "<--> setNextVersionCheck: setting next version check");

            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any previously scheduled check, so
            // only one pending version check exists at a time.
            final PendingIntent pendingIntent = PendingIntent.getService(context,
                    0,
                    new Intent(context, ClientVersionCheckService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millisDelay, pendingIntent);
        }
    }

    private CheckForUpdateRequest buildCheckForUpdateRequest(NetworkContextMonitor monitor, String guid) {
        Logger.debug("VersionCheckService", String.format(Locale.CANADA, "--> buildCheckForUpdateRequest(GUID: %s)", guid));
        Context context = getBaseContext();
        CheckForUpdateRequest request = new CheckForUpdateRequest();
        // For example, a Build.VERSION.RELEASE of "13" yields "Android OS 13".
        final String osVersion = "Android OS " + Build.VERSION.RELEASE;

        request.setOsVersion(osVersion);

        // This stays empty if the package lookup throws, and the request is still sent with an
        // empty version name.
        String versionName = "";
        try {
            versionName = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VersionCheckService", e.getMessage(), e);
        }

        request.setAppVersionName(versionName);
        request.setPackageName(context.getPackageName());

        MobileSubscriber mobileSubscriber = monitor.getMobileSubscriber();
        // Each missing level yields null MCC/MNC instead of an exception, so a request can be
        // built even without subscriber details.
        MobileNetwork homeNetwork = mobileSubscriber == null ? null : mobileSubscriber.getHomeNetwork();
        request.setHomeMcc(homeNetwork == null ? null : homeNetwork.getMcc());
        request.setHomeMnc(homeNetwork == null ? null : homeNetwork.getMnc());

        MobileNetwork servingNetwork = monitor.getServingMobileNetwork();
        request.setServingMcc(servingNetwork == null ? null : servingNetwork.getMcc());
        request.setServingMnc(servingNetwork == null ? null : servingNetwork.getMnc());

        String installerPackage = AppUtils.getInstallerPackage(context, context.getPackageName());
        request.setInstallerPackage(installerPackage);

        // The installer version is looked up only when an installer package is known; otherwise
        // the field is left unset.
        if (!StringUtils.isEmpty(installerPackage)) {
            request.setInstallerVersion(AppUtils.getInstallerVersionName(context, installerPackage));
        }

        request.setDeviceInfo(AppUtils.getDeviceInfo(context));
        request.setGuid(guid);

        return request;
    }

    /**
     * Method to notify if new version is available.
     * */
    final void notifyIfNewVersionAvailable() {
        // The stored ignore flag suppresses every notification from this method.
        if (!getPreferences().getBoolean("ignore_version_update", false)) {
            String currentVersion = "";
            try {
                currentVersion = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("VersionCheckService", e.getMessage(), e);
            }

            String latestVersionDisplayName = getPreferences().getString("latest_mdm_version_display_name", "");
            String lastAppVersion = getPreferences().getString("last_promoted_version", "");
            long lastNotificationTimeofThisVersion = PreferenceStore.getInstance().getLong("last_app_update_system_notification_time", 0L);
            // The time counts as recent only if 0 <= elapsed < 604800000 ms. A stored time in the
            // future, or the default 0, gives false.
            long currentTime = System.currentTimeMillis();
            // one week
            boolean promotedInThePastWeek = ((currentTime - lastNotificationTimeofThisVersion) < 604800000L)
                    && ((currentTime - lastNotificationTimeofThisVersion) >= 0);

            // For example, if 2.1 was last promoted three days ago and 2.1 is still the latest,
            // nothing happens. If it was eight days ago, or the latest is now 2.2, the code goes
            // on to the version comparison.
            if(!lastAppVersion.equalsIgnoreCase(latestVersionDisplayName) || !promotedInThePastWeek) {
                if (VersionUtils.isNewerVersion(latestVersionDisplayName, currentVersion)) {
                    // The version and time are recorded before notifying, so a repeat call within
                    // the week for the same version is suppressed.
                    getPreferences().putString("last_promoted_version", latestVersionDisplayName);
                    getPreferences().putString("app_update_available", "true");
                    String currentTimeStamp = String.valueOf(currentTime);
                    getPreferences().putString("last_app_update_system_notification_time", currentTimeStamp);
                    getNotificationManager().notify(NotificationTypeEnum.NewVersionAvailable);
                }
            }
        }
    }

    /**
     * Retrieve the NetworkContextMonitor instance managed by the engine.
     *
     * @return the instance of the NetworkContextMonitor
     */
    private NetworkContextMonitor getNetworkContextMonitor() {
        // getManager returns a general type, and this cast relies on the engine having registered
        // a NetworkContextMonitor under this key.
        return (NetworkContextMonitor) EngineController.getInstance().getManager(ContextTypeEnum.NetworkContextMonitor);
    }

    private PreferenceStore getPreferences() {
        return PreferenceStore.getInstance();
    }

    private AppNotificationManager getNotificationManager() {
        return (AppNotificationManager) EngineController.getInstance().getManager(ManagerTypeEnum.NotificationManager);
    }

    private String getGuid() {
        // If no guid has been stored, the literal "U/A" is sent instead.
        return getPreferences().getString("guid", "U/A");
    }
    /**
     * Figure out whether the application can perform an update request.
     *
     * @return true if the application can perform an update request, false otherwise.
     */
    private boolean canCheckForUpdate() {
        boolean hasApiKey = getPreferences().getApiKey() != null;
        // The monitor must report itself available before a subscriber is requested from it. Each
        // call fetches the monitor again from EngineController.
        boolean hasMobileSubscriber = getNetworkContextMonitor().isAvailable() && getNetworkContextMonitor().getMobileSubscriber() != null;
        boolean notificationManagerAvailable = getNotificationManager().isAvailable();

        // All three conditions must hold; any one missing delays the check by one minute.
        return hasApiKey && hasMobileSubscriber && notificationManagerAvailable;
    }

    protected void handleUpdateResponse(VersionCheckResponse response) {
        String versionDisplayName = response.getLatestVersionDisplayName();
        String installUri = response.getInstallUri();

        // A reply missing either field leaves all stored update preferences untouched.
        if (StringUtils.isEmpty(versionDisplayName) || StringUtils.isEmpty(installUri)) {
            Logger.warning("VersionCheckService", "Ignore this update response due to missing fields. response: " + response);
        } else {
            BasePreferenceStore preferences = getPreferences();
            preferences.putString("latest_mdm_version_display_name", versionDisplayName);

            // When the reported version differs from the last promoted one, the app notification
            // time and ignore flag are reset, so declining one version does not silence prompts
            // for a later one.
            if (!preferences.getString("last_promoted_version", "").equals(versionDisplayName)) {
                preferences.putString("last_app_update_app_notification_time", "0");
                preferences.putString("ignore_version_update", "false");
            }
            // The install URI is stored on every valid reply, even when the version has not
            // changed.
            preferences.putString("latest_mdm_install_uri", installUri);
        }
    }

}

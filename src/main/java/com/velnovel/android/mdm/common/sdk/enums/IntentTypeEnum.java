/*
 * Maps broadcast intent action strings, both system actions and app-specific ones, to enum
 * constants for dispatch. fromAction compares the action against each constant in declaration
 * order and falls back to Unknown when none match. Unknown carries an empty action, so an empty
 * string also resolves to Unknown.
 */
package com.velnovel.android.mdm.common.sdk.enums;

import android.content.Intent;
import android.net.ConnectivityManager;

import unnamed.AppPackageProvider;

public enum IntentTypeEnum
{
    Unknown(""),
    BootCompleted(Intent.ACTION_BOOT_COMPLETED),
    SystemTimeChanged(Intent.ACTION_TIME_CHANGED),
    SystemDateChanged(Intent.ACTION_DATE_CHANGED),
    SystemTimeZoneChanged(Intent.ACTION_TIMEZONE_CHANGED),
    SystemLocaleChanged(Intent.ACTION_LOCALE_CHANGED),
    ScreenOn(Intent.ACTION_SCREEN_ON),
    ScreenOff(Intent.ACTION_SCREEN_OFF),
    PackageAdded(Intent.ACTION_PACKAGE_ADDED),
    PackageRemoved(Intent.ACTION_PACKAGE_REMOVED),
    PackageReplaced(Intent.ACTION_PACKAGE_REPLACED),
    EngineStarted("com.velnovel.android.mdm.START_SERVICE"),
    AppUpdated("com.velnovel.android.mdm.APP_UPDATE"),
    AppForceUpdated("com.velnovel.android.mdm.APP_FORCE_UPDATE"),
    AlertReceived("com.velnovel.android.mdm.SERVICE_NOTIFICATION"),
    ConnectivityChanged(ConnectivityManager.CONNECTIVITY_ACTION),
    ConnectivityChangeHandled("com.velnovel.android.mdm.AFTER_CONNECTIVITY_CHANGE_HANDLED"),
    SimStateChanged("android.intent.action.SIM_STATE_CHANGED"),
    RatStateChanged("android.intent.action.ANY_DATA_STATE"),
    InstallReferrer("com.android.vending.INSTALL_REFERRER"),
    HourRollover("com.velnovel.android.mdm.HOUR_ROLLOVER"),
    TetherStateChanged("android.net.conn.TETHER_STATE_CHANGED"),
    /**
     * This action is built when the enum class initializes, from the package name that
     * AppPackageProvider returns at that moment.
     */
    DebugCommands(AppPackageProvider.getAppPackageName() + ".DEBUG_COMMANDS"),
    LocationProviderChanged("android.location.PROVIDERS_CHANGED"),
    WidgetConfigChanged("com.velnovel.android.mdm.WIDGET_CONFIG_CHANGED"),
    WidgetConfigRemoved("com.velnovel.android.mdm.WIDGET_REMOVED");

    private static final String TAG = IntentTypeEnum.class.getSimpleName();

    private IntentTypeEnum(String action)
    {
        mAction = action;
    }

    public String getAction()
    {
        return mAction;
    }

    /**
     * The first constant whose action equals the argument wins. A null argument throws
     * NullPointerException, because equals is called on it.
     */
    public static IntentTypeEnum fromAction(String action)
    {
        IntentTypeEnum result = Unknown;

        IntentTypeEnum[] values = IntentTypeEnum.values();
        for (IntentTypeEnum value : values)
        {
            if (action.equals(value.getAction()))
            {
                result = value;
                break;
            }
        }

        return result;
    }

    private final String mAction;
}

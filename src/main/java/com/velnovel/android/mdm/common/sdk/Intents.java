/*
 * Collects string constants used to build and match intents: action strings, a service name, names
 * of system settings and app activity classes, and extra keys for widget intents. Every value but
 * one is a literal; THIS_APP_PACKAGE is computed once when the class is first loaded. Senders and
 * receivers match on these exact strings, so changing a value breaks any component that still uses
 * the old one.
 */
package com.velnovel.android.mdm.common.sdk;

import unnamed.AppPackageProvider;

public class Intents {

    public static final String SERVICE_START = "com.velnovel.android.mdm.service.MyDataManagerService";

    public static final String HOUR_ROLLOVER = "com.velnovel.android.mdm.HOUR_ROLLOVER";

    public static final String AFTER_CONNECTIVITY_CHANGE_HANDLED = "com.velnovel.android.mdm.AFTER_CONNECTIVITY_CHANGE_HANDLED";

    public static final String WIDGET_UPDATE = "com.velnovel.android.mdm.WIDGET_UPDATE";
    public static final String WIDGET_CONFIG_CHANGED = "com.velnovel.android.mdm.WIDGET_CONFIG_CHANGED";
    /**
     * The value ends in WIDGET_REMOVED rather than in the constant's name, so receivers must
     * filter on that exact string.
     */
    public static final String WIDGET_CONFIG_REMOVED = "com.velnovel.android.mdm.WIDGET_REMOVED";

    public static final String APP_UPDATE = "com.velnovel.android.mdm.APP_UPDATE";
    public static final String APP_FORCE_UPDATE = "com.velnovel.android.mdm.APP_FORCE_UPDATE";
    public static final String START_SERVICE = "com.velnovel.android.mdm.START_SERVICE";
    public static final String SERVICE_NOTIFICATION = "com.velnovel.android.mdm.SERVICE_NOTIFICATION";
    public static final String ANDROID_APP_USAGE_SETTING = "com.android.settings.Settings$UsageAccessSettingsActivity";
    public static final String ANDROID_SETTINGS = "com.android.settings";

    /**
     * This value is evaluated during class initialization by calling
     * AppPackageProvider.getAppPackageName(), so it stays fixed once the class is loaded.
     */
    public static final String THIS_APP_PACKAGE = AppPackageProvider.getAppPackageName();
    public static final String THIS_ASTRO_LAUNCHER_ACTIVITY = "com.weltaza.astro.gui.activities.LauncherActivity";
    public static final String THIS_PLAN_MATCHER_ACTIVITY = "com.velnovel.android.mdm.client.common.activity.PlanMatcherActivity";
    public static final String THIS_SUMMARY_ACTIVITY = "com.velnovel.android.mdm.client.common.activity.SummaryActivity";
    public static final String THIS_MAIN_ACTIVITY = "com.velnovel.android.mdm.client.common.activity.LauncherActivity";

    public static class WidgetExtras {
        public static final String WIDGET_CONFIGS = "widget_configs";
        public static final String WIDGET_CONFIG = "widget_config";
        public static final String WIDGET_IDS = "widget_config_ids";
        public static final String WIDGET_DATA = "widget_data";
    }
}

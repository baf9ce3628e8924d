package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.util.AstroUtils;

/**
 * Firebase analytics and remote configuration platform.
 */
public class FirebasePlatform extends MobilePlatform {

  private SharedPreferences preferences;
  private FirebaseAnalytics analytics;
  private FirebaseRemoteConfig remoteConfig;



  /**
   * Sets up analytics, the user id and the device and user properties, then starts the remote config fetch.
   */
  public void initialize(Context context, String analyticsUserId, int mcc,
      DataConsentState initialConsentState) {
    // Repeat calls are ignored once initialized is set at the end.
    if (!initialized) {
      super.initPlatform(context);


      // This file is written only by setUserProperty on play beta builds.
      preferences = context.getSharedPreferences("FirebaseMobilePlatform", Context.MODE_PRIVATE);
      //preferences are saved here, NOT related to our preferences for the app

      /* Get the Firebase Instance */
      analytics = FirebaseAnalytics.getInstance(context);

      // The user id must be set before the user properties below so they attach to this user.
      analytics.setUserId(analyticsUserId);

      // determine the first time user, first install time, current MCC value and consent status
      // then set the user properties
      boolean firstTimeUser = AppUtil.isFirstInstall(context);
      // Divided by 1000, which gives seconds if getFirstInstallTime returns milliseconds.
      long firstInstallTime = com.weltaza.astro.apps.PackageUtils.getInstallTime(context.getPackageManager()) / 1000;
      setUserProperty("FirstTimeUser", String.valueOf(firstTimeUser));
      setUserProperty("FirstInstallTime", String.valueOf(firstInstallTime));
      setUserProperty("DeviceModel", Build.MODEL);
      setUserProperty("OSVersion", Build.VERSION.RELEASE);
      setUserProperty("DeviceScreenDimensions", AstroUtils.getScreenSize(context));
      setUserProperty("DeviceType", AstroUtils.getDeviceType(context));
      setUserProperty("UAPEnabled", String.valueOf(!AppOpsUtil.lacksUsageStatsAccess(context)));
      setUserProperty("HasSDCard", String.valueOf(false));
      setUserProperty("HasCloudLocation", String.valueOf(false));
      setUserProperty("HasNetworkLocation", String.valueOf(false));
      setUserProperty("OptOutChecked", String.valueOf(false));
      setUserProperty("Mcc", String.valueOf(mcc));
      setUserProperty("AppConsent", String.valueOf(DataConsentHelper.isAppDataGranted(initialConsentState)));
      setUserProperty("IntelConsent", String.valueOf(DataConsentHelper.isIntelligenceGranted(initialConsentState)));

      /* Firebase remote configuration initializations below */
      remoteConfig = FirebaseRemoteConfig.getInstance();
      // Defaults must be set before any read, or keys that were never fetched return empty values.
      remoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);

      /* General fetch */
      fetchRemoteConfig();

      // Set last, so a failure partway leaves the platform uninitialized and logging and config
      // reads keep failing.
      initialized = true;
    }
  }

  /**
   * Fetch all the remote configuration items from Firebase.
   */
  public void fetchRemoteConfig() {
    if (remoteConfig == null) {
      remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    // 43200 seconds; a new fetch within 12 hours of the last one reuses cached values.
    long cacheExpiration = 3600L * 12; // 12 hours in seconds
    if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
      cacheExpiration = 0; //0 for testing
    }

    //fetch the synced configs
    remoteConfig.fetch(cacheExpiration)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(Task<Void> task) {
            AppLog.debug("FirebaseMobilePlatform", "onComplete. isSuccessful: " + task.isSuccessful());
            if (task.isSuccessful()) {
              // Fetched values take effect only after activation; until then reads return the
              // previous values or the defaults.
              remoteConfig.activateFetched();
              remoteConfigFetched = true;
            } else {
              AppLog.info("FirebaseMobilePlatform", "Unable to sync firebase remote configs");
            }

            // Called on failure too, so listeners are told the fetch ended either way.
            onFetchFinished();
          }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            AppLog.warn("FirebaseMobilePlatform", "onFailure. Exception: " + e.getMessage());
          }
        });
  }

  /**
   * Returns the remote configuration value for the provided key.
   */
  private FirebaseRemoteConfigValue getRemoteValue(String key)
      throws PlatformNotInitializedException {
    // Requires initialize to have finished, not just initServices, so reads before that return the
    // caller default.
    if (isInitialized() && remoteConfig != null) {
      return remoteConfig.getValue(key);
    }
    throw new PlatformNotInitializedException("FirebaseMobilePlatform", isInitialized(),
        remoteConfig);
  }

  /** Return a string from the remote config for a given key */
  public String getString(String key, String defaultVal) {
    String returnValue = defaultVal;
    try {
      FirebaseRemoteConfigValue value = getRemoteValue(key);
      returnValue = value.asString();
    } catch (PlatformNotInitializedException e) {
      Log.e("FirebaseMobilePlatform", "Exception while getting remote config value, return default.",
          e);
    }
    return returnValue;
  }

  /** Return a long from the remote config for a given key */
  public long getLong(String key, long defaultVal) {
    long returnValue = defaultVal;
    try {
      FirebaseRemoteConfigValue value = getRemoteValue(key);
      // A value that does not parse as a number comes back as the library default for longs, not
      // defaultVal.
      returnValue = value.asLong();
    } catch (PlatformNotInitializedException e) {
      Log.e("FirebaseMobilePlatform", "Exception while getting remote config value, return default.",
          e);
    }
    return returnValue;
  }

  /** Return a boolean from the remote config for a given key */
  public boolean getBoolean(String key, boolean defaultVal) {
    boolean returnValue = defaultVal;
    try {
      FirebaseRemoteConfigValue value = getRemoteValue(key);
      returnValue = value.asBoolean();
    } catch (PlatformNotInitializedException e) {
      Log.e("FirebaseMobilePlatform", "Exception while getting remote config value, return default.",
          e);
    }
    return returnValue;
  }

  /**
   * Creates the analytics and remote config instances before the platform is initialized.
   */
  public void initServices(Context context) {
    // Gives the analytics and config objects early so they exist before initialize; once
    // initialized this does nothing.
    if (!initialized) {
      analytics = FirebaseAnalytics.getInstance(context);
      remoteConfig = FirebaseRemoteConfig.getInstance();
    }
  }


  /***
   * Logs a single analytics event.
   *
   * @param newEvent constant to indicate which event and all it's parameters
   * @param eventBundle the bundle for the event, may be null
   */
  public void logEvent(AnalyticsEvent newEvent, Bundle eventBundle) throws PlatformNotInitializedException {
    if (isInitialized() && analytics != null) {
        analytics.logEvent(newEvent.getEventName(),eventBundle);
    }
    else {
      throw new PlatformNotInitializedException("FirebaseMobilePlatform", isInitialized(),
              analytics);

    }
  }


  /***
   * Sets a user property in Firebase; on play beta builds it is also stored in the shared preferences.
   */
  @Override
  public void setUserProperty(String key, String value) {
    // Throws NullPointerException if called before analytics is set by initServices or initialize.
    analytics.setUserProperty(key, value);

    if (AppUtil.isTestBuild(ASTRO.getInstance().getBaseContext(), "playBeta")) {
      // preferences is set only in initialize, so this fails on play beta builds if called before
      // it.
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(key, value);
      editor.apply();
    }
  }

  @Override
  public MobilePlatformsManager.PlatformType getPlatformType() {
    return MobilePlatformsManager.PlatformType.Firebase;
  }
}

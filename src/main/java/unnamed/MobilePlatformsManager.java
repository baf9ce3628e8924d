package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton class as a central hub to interface with the mobile platforms in use.
 */
public class MobilePlatformsManager {

  /**
   * Volatile so a thread reading outside the lock sees a fully built instance under double-checked
   * locking.
   */
  private static volatile MobilePlatformsManager instance = null;
  /* platform types supported */
  public enum PlatformType {Firebase}
  private boolean initialized = false;

  //list of platforms supported, each item extends MobilePlatform
  private List<MobilePlatform> platforms;
  /**
   * Built in the constructor and never reassigned, so the null checks below always pass.
   */
  private FirebasePlatform firebasePlatform;

  /** private constructor for singleton pattern */
  private MobilePlatformsManager() {
    firebasePlatform = new FirebasePlatform();
  }

  /** returns singleton instance */
  public static MobilePlatformsManager getInstance() {
    /* double check locking */
    if (null == instance) {
      // The second null check inside the lock stops two threads that both saw null from each
      // creating an instance.
      synchronized (MobilePlatformsManager.class) {
        if (null == instance) {
          AppLog.info("MobilePlatformsManager", "<--> getInstance(++ CREATED ++)");
          instance = new MobilePlatformsManager();
        }
      }
    }
    return instance;
  }


  /** Returns the platform for the given platform type */
  private MobilePlatform findPlatform(PlatformType type) {
    // platforms is only set when Play services are available; otherwise this loop throws
    // NullPointerException, which setUserProperty catches.
    for (MobilePlatform platform : platforms) {
      if (platform.getPlatformType().equals(type)) {
        return platform;
      }
    }
    return null;
  }

  public boolean isInitialized() {
    return initialized;
  }


  /** Initializes all platforms */
  public void initialize(Context context, String analyticsUserId, int mcc,
      DataConsentState consentState, MobilePlatform.PlatformListener... listeners) {

    // Runs once; later calls do nothing even if the first found Play services unavailable.
    if (!isInitialized()) {

      /* Firebase is only set up when Google Play services are available and up to date. */
      int resultCode =
          GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
      // Any result other than SUCCESS, including an outdated or disabled Play services, skips
      // Firebase setup.
      if (resultCode == ConnectionResult.SUCCESS) {
        platforms = new ArrayList<>();

        // Only the Firebase platform is ever registered, so findPlatform can only return it or
        // null.
        platforms.add(firebasePlatform);

        /* Create the analytics and remote config instances */
        firebasePlatform.initServices(context);

        /* Add listeners passed into this function and initialize Firebase Mobile Platform */
        if (listeners != null && listeners.length > 0) {
          // Listeners are added before initialize so they are registered when the remote config
          // fetch it starts completes.
          for (MobilePlatform.PlatformListener listener : listeners) {
            firebasePlatform.addListener(listener);
          }
        }
        /* Now initialize firebase and log some data */
        firebasePlatform.initialize(context, analyticsUserId, mcc, consentState);
      } else {
        if (listeners != null && listeners.length > 0) {
          for (MobilePlatform.PlatformListener listener : listeners) {
            //Hand each listener an uninitialized platform.
            listener.onPlatformInitialized(new FirebasePlatform());
          }
        }
      }
      // Set on both branches, so a failed Play services check is not retried.
      initialized = true;
    }
  }

  /** Returns true if the firebase platform is ready */
  public boolean isPlatformReady() {
    return firebasePlatform.isReady();
  }

  /** Returns true if the MobilePlatform is ready */
  public boolean isActive() {
    return (isPlatformReady());
  }

  public void addListenerAndFetch(MobilePlatform.PlatformListener listener) {
    addListener(listener);
    // The listener is registered first so it is in place when this fetch completes.
    firebasePlatform.fetchRemoteConfig();
  }

  /** Returns a string from the given platform remote configuration for a given key */
  public String getString(PlatformType type, String key, String defaultVal) {
    String returnValue = defaultVal;

    // A null type throws NullPointerException at the switch, so the null check in the default
    // branch is never reached.
    switch (type) {
      case Firebase:
        if (firebasePlatform != null) {
          returnValue = firebasePlatform.getString(key, defaultVal);
        }
        break;
      default:
        AppLog.error("MobilePlatformsManager",
            String.format(Locale.CANADA, "Unknown MobilePlatform: %s",
                type == null ? null : type.name()));
    }
    return returnValue;
  }

  /** Returns an int from the given platform remote configuration for a given key */
  public int getInt(PlatformType type, String key, int defaultVal) {
    int returnValue = defaultVal;

    switch (type) {
      case Firebase:
        if (firebasePlatform != null) {
          // The long is narrowed to int; values outside the int range wrap, e.g. 4294967297
          // becomes 1.
          returnValue = (int) firebasePlatform.getLong(key, defaultVal);
        }
        break;
      default:
        AppLog.error("MobilePlatformsManager",
            String.format(Locale.CANADA, "Unknown MobilePlatform: %s",
                type == null ? null : type.name()));
    }
    return returnValue;
  }

  /** Returns a boolean from the given platform remote configuration for a given key */
  public boolean getBoolean(PlatformType type, String key, boolean defaultVal) {
    boolean returnValue = defaultVal;

    switch (type) {
      case Firebase:
        if (firebasePlatform != null) {
          returnValue = firebasePlatform.getBoolean(key, defaultVal);
        }
        break;
      default:
        AppLog.error("MobilePlatformsManager",
            String.format(Locale.CANADA, "Unknown MobilePlatform: %s",
                type == null ? null : type.name()));
    }
    return returnValue;
  }

  /** Adds a listener to the platform listener list */
  public void addListener(MobilePlatform.PlatformListener listener) {
    if (firebasePlatform != null) {
      firebasePlatform.addListener(listener);
    }
  }

  /** Removes a listener from the platform listener list */
  public void removeListener(MobilePlatform.PlatformListener listener) {
    if (firebasePlatform != null) {
      firebasePlatform.removeListener(listener);
    }
  }

  /**
   * Log an event with no Bundle
   * @param event constant to indicate which event and all it's parameters
   */
  public void logEvent(AnalyticsEvent event) {
    logEventWithBundle(event, (Bundle) null) ;
  }

  /**
   * Log an event with a Bundle
   * @param event constant to indicate which event and all it's parameters
   * @param eventBundle the bundle for the event, can be constucted; see logEventWithXXX for model
   */
  public void logEventWithBundle(AnalyticsEvent event, Bundle eventBundle)  {
    //check initialization of firebase before logging anything
    if (event.hasName() && firebasePlatform != null && firebasePlatform.isInitialized()) {
      try {
        firebasePlatform.logEvent(event, eventBundle);
      } catch (PlatformNotInitializedException e) {
        Log.e("MobilePlatformsManager", "Error while logging event, platform not initialized correctly.", e);
      }
    }
  }

  /**
   * Log an event with one bundle entry only  'location'
   * @param event constant to indicate which event and all it's parameters
   * @param location String to log in the bundle
   */
  public void logEventWithLocation(AnalyticsEvent event, String location) {
    Bundle eventBundle = new Bundle();
    eventBundle.putString("location", location);
    logEventWithBundle(event, eventBundle);
  }

  /**
   * Log an event with one bundle entry only  'context'
   * @param event constant to indicate which event and all it's parameters
   * @param context   identifies where the event is logged
   */
  public void logEventWithContext(AnalyticsEvent event, EventContext context) {
    Bundle eventBundle = new Bundle();
    eventBundle.putString("context", context.name());
    logEventWithBundle(event, eventBundle);
  }

  /**
   * Log an event with fileType and source location for bundles
   * @param event constant to indicate which event and all it's parameters
   * @param fileType  one of the defined types like 'image or video'
   * @param location where source was
   */
  public void logFileEvent(AnalyticsEvent event, String fileType, String location) {
    Bundle eventBundle = new Bundle();
    eventBundle.putString("file_type", fileType);
    // Each file event always counts one item.
    eventBundle.putString("amount", String.valueOf(1));
    eventBundle.putString("location", location);
    logEventWithBundle(event, eventBundle);
  }

  /**
   * Log an event with an amount and location
   * @param event constant to indicate which event and all it's parameters
   * @param amount    an int amount
   * @param location  where source was
   */
  public void logAmountEvent(AnalyticsEvent event, int amount, String location) {
    Bundle eventBundle = new Bundle();
    eventBundle.putString("amount", String.valueOf(amount));
    eventBundle.putString("location", location);
    logEventWithBundle(event, eventBundle);
  }

  /**
   * Log an event with time data, bucketed into a few ranges
   * @param event constant to indicate which event and all it's parameters
   * @param time   long time in milliseconds
   */
  public void logTimeEvent(AnalyticsEvent event, long time) {
    Bundle eventBundle = new Bundle();
    // 1, 5 or 10 seconds
    if (time <= 1000) {
      eventBundle.putString("time", "0-1 second");
    } else if (time <= 5000) {
      eventBundle.putString("time", "1-5 seconds");
    } else if (time <= 10000) {
      eventBundle.putString("time", "5-10 seconds");
    } else {
      eventBundle.putString("time", "10+ seconds");
    }
    logEventWithBundle(event, eventBundle);
  }

  /**
   * Sets a user property on the given platform
   */
  public void setUserProperty(PlatformType platformType, String key, String value) {
    try {
      MobilePlatform platform = findPlatform(platformType);
      // Throws NullPointerException when the type is unregistered or platforms was never built; it
      // is logged, not rethrown.
      platform.setUserProperty(key, value);
    } catch (IllegalStateException ie) {
      AppLog.error("MobilePlatformsManager", ie, ie.getMessage());
    } catch (NullPointerException npe) {
      AppLog.error("MobilePlatformsManager", npe, npe.getMessage());
    }
  }

  /** Context of where an event is taking place. */
  public enum EventContext {
    APP_MANAGER,
    ONBOARDING
  }
}

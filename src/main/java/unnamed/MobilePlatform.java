/*
 * Shared base for platform integrations. A subclass calls initPlatform with a context, sets the
 * initialized and remoteConfigFetched flags itself, and then calls onFetchFinished to notify the
 * registered listeners. isReady needs both flags set, while isInitialized checks only the first.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the analytics and remote configuration platforms. A platform is ready once it is
 * initialized and its remote configuration fetch has come back; listeners are told when a fetch
 * ends.
 */
public abstract class MobilePlatform {

  /** Called when a platform has finished initializing and fetching its remote configuration. */
  public interface PlatformListener {
    void onPlatformInitialized(MobilePlatform platform);
  }

  protected boolean initialized = false;
  protected boolean remoteConfigFetched = false;
  protected Context context;

  /**
   * A copy-on-write list lets onFetchFinished iterate while a listener adds or removes listeners
   * inside its callback, without a ConcurrentModificationException.
   */
  private final List<PlatformListener> listeners = new CopyOnWriteArrayList<>();

  protected void initPlatform(Context context) {
    // Keeps the application context rather than the caller's, so an activity passed in isn't held
    // for the platform's lifetime.
    this.context = context.getApplicationContext();
  }

  public boolean isInitialized() {
    return initialized;
  }

  public boolean isReady() {
    return initialized && remoteConfigFetched;
  }

  public void addListener(PlatformListener listener) {
    // A listener that is already registered is not added again, so it is told only once per fetch.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(PlatformListener listener) {
    listeners.remove(listener);
  }

  /** Tells every listener that the remote configuration fetch has ended. */
  protected void onFetchFinished() {
    for (PlatformListener listener : listeners) {
      listener.onPlatformInitialized(this);
    }
  }

  public abstract void setUserProperty(String key, String value);

  public abstract MobilePlatformsManager.PlatformType getPlatformType();
}

package unnamed;

import java.util.Locale;

/** Thrown when a platform is used before it was initialized correctly. */

public class PlatformNotInitializedException extends Exception {
  /**
   * instance is the Firebase object that was missing or present, shown in the message to tell
   * which part was not set up.
   */
  public PlatformNotInitializedException(String platformName, boolean initialized, Object instance) {
    super(String.format(
        Locale.CANADA,
        "Platform %s not initialized correctly. Initialized: %s, Analytics: %s",
        platformName,
        initialized,
        instance == null ? "null" : instance
    ));
  }
}

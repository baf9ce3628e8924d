package com.weltaza.astro.filesystem.index;

public class DebugLog {

  // Intentionally does nothing
  public static void logDebug(String message) {
  }
}

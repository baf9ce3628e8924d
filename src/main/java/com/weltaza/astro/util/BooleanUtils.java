package com.weltaza.astro.util;

public final class BooleanUtils {

  /**
   * @param b the value to "cast" to a long
   * @return 1 if {@code b} is true, 0 otherwise
   */
  public static long toLong(boolean b) {
    // Widens the 0 or 1 from toInt, so true gives 1L and false gives 0L.
    return toInt(b);
  }

  /**
   * @param b the value to "cast" to an integer
   * @return 1 if {@code b} is true, 0 otherwise
   */
  public static int toInt(boolean b) {
    final int i = b ? 1 : 0;
    return i;
  }

  /**
   * @param v the value to check
   * @return true if {@code v > 0}
   */
  public static boolean isPositive(int v) {
    // Zero counts as not positive.
    return v > 0;
  }
}

package com.weltaza.astro.util;

import java.security.SecureRandom;
import java.util.Random;

public final class RandomUtils {

  /**
   * A single shared instance, not seeded with a fixed value.
   */
  public static final Random random = new Random();

  /*
   * This is a cryptographically secure PRNG
   */
  private static SecureRandom secureRandom = null;

}

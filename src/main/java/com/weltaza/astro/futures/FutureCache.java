/*
 * Passes futures between callers through a process-wide map keyed by increasing numbers. store
 * adds an entry, and load takes it out again, so every entry is handed over once.
 */
package com.weltaza.astro.futures;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands a future to a fragment by key, since a future cannot go into its arguments. A key can be
 * loaded once.
 */
public final class FutureCache {

  /**
   * Keys start at 1 and are taken outside the lock, since the atomic counter already makes each
   * key unique.
   */
  private static final AtomicLong nextKey = new AtomicLong(1);
  private static final Map<Long, AstroFuture<?>> futures = new HashMap<>();

  private FutureCache() {
  }

  public static long store(AstroFuture<?> future) {
    long key = nextKey.getAndIncrement();
    synchronized (futures) {
      futures.put(key, future);
    }
    return key;
  }

  public static AstroFuture<?> load(long key) {
    synchronized (futures) {
      // The entry is removed as it is read, so a second load of the same key, or of an unknown
      // key, returns null.
      return futures.remove(key);
    }
  }
}

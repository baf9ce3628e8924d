/*
 * Builds thread pools whose threads are named "Future #n" and whose threads, core ones included,
 * end after 10 seconds of idleness.
 */
package com.weltaza.astro.futures;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the thread pools that futures run on.
 */
public final class ExecutorFactory {

  private ExecutorFactory() {
  }

  /**
   * Work beyond the core threads waits in an unbounded queue; idle threads end after 10 seconds.
   */
  public static ThreadPoolExecutor createThreadPool(int coreSize, int maxSize) {
    // Each pool gets its own counter, so thread names restart at "Future #1" for every pool built
    // here.
    final AtomicInteger counter = new AtomicInteger(1);
    ThreadFactory threadFactory = new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        return new Thread(r, "Future #" + counter.getAndIncrement());
      }
    };
    ThreadPoolExecutor pool = new ThreadPoolExecutor(coreSize, maxSize, 10, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(), threadFactory);
    // Core threads may time out as well, so an idle pool ends up holding no threads at all.
    pool.allowCoreThreadTimeOut(true);
    return pool;
  }
}

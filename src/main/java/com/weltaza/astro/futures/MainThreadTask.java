/*
 * Runs onStart on the Android main thread through one shared Handler, and can withdraw that run
 * before it happens.
 */
package com.weltaza.astro.futures;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that runs on the main thread: start() posts onStart to the main looper, and stop() drops
 * it if it has not run yet.
 *
 * @param <T> the type of the result
 */
public abstract class MainThreadTask<T> implements AstroFuture<T> {

  /**
   * Bound to the main looper, whatever thread first loads the class.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Each task posts this same Runnable instance, so removeCallbacks drops only this task's posts;
   * two start calls post it twice, and one stop drops both.
   */
  private final Runnable runner = new Runnable() {
    @Override
    public void run() {
      onStart();
    }
  };

  protected abstract void onStart();

  @Override
  public void start() {
    mainHandler.post(runner);
  }

  public void stop() {
    mainHandler.removeCallbacks(runner);
  }
}

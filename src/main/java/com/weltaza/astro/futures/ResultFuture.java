/*
 * Runs onStart on a thread pool, then always runs onStop and starts every listener, on that same
 * pool thread. A failure in onStart is logged and passed to onError before that tail runs. The
 * result is kept in a volatile field, so readers on other threads see the value setResult wrote.
 * start and stop share the lock that guards the submitted task.
 */
package com.weltaza.astro.futures;

import com.google.common.base.Optional;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.AppLog;
import unnamed.ExceptionHandlers;

/**
 * Computes a result on a thread pool. onStart does the work and calls setResult; then onStop runs
 * and the listeners are started, all on the pool thread. An error goes to onError, which by
 * default hands it to the ExceptionHandlers together with this future, so it can be retried.
 *
 * @param <T> the type of the result
 */
public abstract class ResultFuture<T> implements AstroFuture<T> {

  /**
   * Shared by every ResultFuture that does not override getThreadPool, with 2 core threads.
   */
  private static final ThreadPoolExecutor defaultPool = ExecutorFactory.createThreadPool(2, 4);

  /**
   * A set, so a listener added twice is started once; iteration works on a snapshot, so listeners
   * may be added or removed while notifyListeners runs.
   */
  private final Set<AstroFuture<?>> listeners = new CopyOnWriteArraySet<>();
  private volatile T result;
  /**
   * Guarded by the instance lock through the synchronized start and stop.
   */
  private Future<?> running;

  protected abstract void onStart() throws Exception;

  protected void onStop() {
  }

  protected void onError(Exception e) {
    ExceptionHandlers.handle(e, this);
  }

  protected ThreadPoolExecutor getThreadPool() {
    return defaultPool;
  }

  @Override
  public synchronized void start() {
    running = getThreadPool().submit(new Runnable() {
      @Override
      public void run() {
        // onStop and notifyListeners run after a failure too, so listeners may start while
        // getResult is still absent.
        try {
          onStart();
        } catch (Exception e) {
          AppLog.error(ResultFuture.this, e);
          onError(e);
        }
        onStop();
        notifyListeners();
      }
    });
  }

  /**
   * Cancels the work if it has not finished; a running onStart is interrupted.
   */
  public synchronized void stop() {
    if (running != null) {
      // If the task is cancelled before a pool thread takes it, nothing in run executes, so
      // neither onStop nor the listeners run.
      running.cancel(true);
      running = null;
    }
  }

  protected void setResult(T result) {
    this.result = result;
  }

  public Optional<T> getResult() {
    // Absent both before setResult is called and after setResult(null).
    return Optional.fromNullable(result);
  }

  public void addListener(AstroFuture<?> listener) {
    listeners.add(listener);
  }

  public void removeListener(AstroFuture<?> listener) {
    listeners.remove(listener);
  }

  protected void notifyListeners() {
    for (AstroFuture<?> listener : listeners) {
      listener.start();
    }
  }
}

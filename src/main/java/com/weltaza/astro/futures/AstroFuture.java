/*
 * Declares a single start method for restartable work that produces a result of type T.
 */
package com.weltaza.astro.futures;

/**
 * A piece of work that can be started, and started again (for example after an error).
 *
 * @param <T> the type of the result
 */
public interface AstroFuture<T> {

  void start();
}

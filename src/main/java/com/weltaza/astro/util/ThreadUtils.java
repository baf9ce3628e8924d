/*
 * Lets long work stop on thread interruption by throwing InterruptedException undeclared, through
 * Lombok, so callers must catch it themselves.
 */
package com.weltaza.astro.util;

import lombok.SneakyThrows;

public class ThreadUtils {

    /**
     * Throws InterruptedException, undeclared, when the current thread has been interrupted; the
     * interrupted flag is cleared.
     */
    @SneakyThrows(InterruptedException.class)
    public static void checkInterrupted() {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }
}

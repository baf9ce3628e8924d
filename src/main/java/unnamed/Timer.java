/*
 * Holds one repeating task's settings and, while it is scheduled, its future, which TimerManager
 * sets and clears.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

/**
 * A repeating task of the TimerManager: first delay and period in milliseconds.
 */
public class Timer {
    final Runnable task;
    final long delay;
    final long period;
    ScheduledFuture<?> future;

    Timer(Runnable task, long delay, long period) {
        this.task = task;
        this.delay = delay;
        this.period = period;
    }
}

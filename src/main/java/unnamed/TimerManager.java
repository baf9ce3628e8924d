/*
 * Creates timers and schedules them at a fixed rate on one shared thread, so timer tasks never run
 * at the same time. Every method that touches a timer's future is synchronized.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the engine's repeating timers on one scheduler thread.
 */
public class TimerManager {
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public Timer createTimer(Runnable task, long delay, long period) {
        return new Timer(task, delay, period);
    }

    /**
     * @param withDelay true to wait the timer's delay before the first run, false to run at once
     */
    public synchronized void scheduleTimerWithDelay(Timer timer, boolean withDelay) {
        // Cancelling first means rescheduling a timer replaces its run and never leaves two runs
        // active for it.
        cancelTimer(timer);
        // A zero or negative period would make scheduleAtFixedRate throw, so the period is raised
        // to at least 1 ms.
        timer.future = executor.scheduleAtFixedRate(timer.task, withDelay ? timer.delay : 0,
                Math.max(1, timer.period), TimeUnit.MILLISECONDS);
    }

    public synchronized void cancelTimer(Timer timer) {
        if (timer != null && timer.future != null) {
            // false lets a run that is already in progress finish; only later runs are dropped.
            timer.future.cancel(false);
            timer.future = null;
        }
    }

    /**
     * Cancels every timer; the manager is not used afterwards.
     */
    public synchronized void shutdown() {
        // After shutdownNow, further scheduling is rejected with RejectedExecutionException.
        executor.shutdownNow();
    }
}

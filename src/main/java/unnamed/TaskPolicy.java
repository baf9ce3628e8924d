package unnamed;

import android.os.Process;

/**
 * Thread priority a task's worker runs with; apply() is called on the worker thread before the
 * work starts.
 */
public enum TaskPolicy {

    DEFAULT(Process.THREAD_PRIORITY_DEFAULT),

    BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND);

    private final int priority;

    TaskPolicy(int priority) {
        this.priority = priority;
    }

    public void apply() {
        Process.setThreadPriority(priority);
    }
}

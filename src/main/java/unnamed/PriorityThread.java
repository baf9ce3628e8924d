/*
 * Thread that applies a stored Android process priority to its own thread id when it starts, and
 * to the running thread whenever a new value is set.
 */
package unnamed;

import android.os.Process;

public class PriorityThread extends Thread {

    /**
     * -1 until run() records the Linux thread id; priority is 0 unless it has been set.
     */
    int threadId = -1;
    int priority;

    public PriorityThread() {
        super();
    }

    public PriorityThread(Runnable target) {
        super(target);
    }

    public synchronized int getThreadId() {
        return threadId;
    }

    /**
     * Before the thread runs this only stores the value, which run() applies at start; once
     * running, the value is applied at once.
     */
    public synchronized void setThreadPriorityValue(int priority) {
        this.priority = priority;

        if (getThreadId() >= 0) {
            Process.setThreadPriority(getThreadId(), priority);
        }
    }

    @Override
    public void run() {
        // Locking together with the synchronized setter means a priority set at the same moment is
        // applied either here or by the setter, never lost.
        synchronized (this) {
            threadId = Process.myTid();
            Process.setThreadPriority(getThreadId(), priority);
        }
        super.run();
    }
}

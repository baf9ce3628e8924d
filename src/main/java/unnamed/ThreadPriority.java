/*
 * Maps two named priorities to the platform's thread priority values; a task calls apply on its
 * own thread to set that thread's priority.
 */
package unnamed;

import android.os.Process;

/**
 * A priority that a task sets on the thread it runs on.
 */
public enum ThreadPriority {
	DEFAULT(Process.THREAD_PRIORITY_DEFAULT),
	BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND);

	private final int value;

	ThreadPriority(int value) {
		this.value = value;
	}

	/**
	 * Sets this priority on the calling thread.
	 */
	public void apply() {
		Process.setThreadPriority(value);
	}
}

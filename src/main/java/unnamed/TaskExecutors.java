package unnamed;

import com.weltaza.astro.ASTRO;

/**
 * Holds the application's one credential store.
 */
public final class TaskExecutors {

	public static final TaskExecutor credentialStore = new TaskExecutor(ASTRO.getAppContext());

	private TaskExecutors() {
	}

	public static TaskExecutor getDefault() {
		return credentialStore;
	}
}

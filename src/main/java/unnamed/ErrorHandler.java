package unnamed;

import com.weltaza.astro.futures.Startable;

/**
 * Receives the exception together with the task that raised it.
 */
public interface ErrorHandler {
	public void handle(Exception ex, Startable<?> fullTask);
}

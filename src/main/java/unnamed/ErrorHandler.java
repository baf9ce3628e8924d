/*
 * Callback that reacts to an exception raised by an AstroFuture task.
 */
package unnamed;

import com.weltaza.astro.futures.AstroFuture;

public interface ErrorHandler {
	public void handle(Exception ex, AstroFuture<?> fullTask);
}

/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package unnamed;

/**
 * Thrown when an engine component is started for a request that is already cancelled.
 */
public class EngineCancelledException extends Exception {

	public EngineCancelledException(String message) {
		super(message);
	}
}

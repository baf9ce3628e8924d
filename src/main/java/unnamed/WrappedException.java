/*
 * Carries another exception as its cause; its message is the cause's toString.
 */
package unnamed;

/**
 * Wraps a job error that has no handler of its own, so the handler for unexpected errors gets it.
 */
public class WrappedException extends Exception {

	public WrappedException(Exception cause) {
		super(cause);
	}
}

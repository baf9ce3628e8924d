package unnamed;

/**
 * Provides a cancellation flag.
 */
public interface Cancellable {
    /**
     * Gets cancelled flag.
     * @return boolean
     */
    boolean isCancelled();
}

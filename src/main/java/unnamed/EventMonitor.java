package unnamed;

/**
 * Monitor that notifies registered listeners.
 */
public interface EventMonitor extends Cancellable {
    /**
     * Adds monitor listener to the list of monitor listeners.
     * @param listener monitor listener
     */
    void addListener(MonitorListener listener);

    /**
     * Removes monitor listener from the list of monitor listeners.
     * @param listener monitor listener
     */
    void removeListener(MonitorListener listener);

    /**
     * Gets event sink.
     * @return IntentSink
     */
    IntentSink getEventSink();
}

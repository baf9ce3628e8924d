/*
 * Collects Component items into a listener collection while the engine runs; stop empties it after
 * the base class has shut down the handler thread.
 */
package unnamed;

public abstract class BaseCollectingEngine extends BaseEngineComponent implements Collector {

    protected final EventListenerCollection<Component> items = new EventListenerCollection<>();

    @Override
    public synchronized void start(final ComponentRegistry engineRequest)
            throws EngineCancelledException {
        super.start(engineRequest);
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (this) {
            // Clear cached information
            items.clear();
        }
    }

    @Override
    public void addItem(Component component) {
        // Before start or after stop the request is null, so items are dropped instead of calling
        // isEngineStopped on it.
        if (getEngineRequest() != null
                && !isEngineStopped()) {
            items.addListener(component);
        }
    }
}

/*
 * Cancellable engine part: start receives the registry and may throw EngineCancelledException;
 * stop ends it; items attach through addItem.
 */
package unnamed;

/**
 * A collecting part of the engine (see BaseCollectingEngine), started and stopped by the engine
 * with its ComponentRegistry.
 */
public interface Collector extends Cancellable {
    void start(ComponentRegistry registry) throws EngineCancelledException;

    void stop();

    void addItem(Component component);
}

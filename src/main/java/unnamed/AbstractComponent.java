/*
 * Base for Component items that must implement both onStart and onStop.
 */
package unnamed;

/**
 * Collector item told of the hour rollover (onStart) and of each timer update (onStop).
 */
public abstract class AbstractComponent implements Component {
    public abstract void onStart();

    public abstract void onStop();
}

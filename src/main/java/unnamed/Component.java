package unnamed;

/**
 * An item attached to a Collector.
 */
public interface Component {
}

/*
 * Callback with a single no-argument method, refresh, for callers to invoke.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}

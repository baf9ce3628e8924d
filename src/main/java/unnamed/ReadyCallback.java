/*
 * Callback invoked once TweetyBird facade functions may be called.
 */
package unnamed;

/**
 * facade functions are ready to be called.
 */
public interface ReadyCallback {
    void onReady();
}

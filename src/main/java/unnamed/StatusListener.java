package unnamed;

/**
 * Listener of task status codes and messages.
 */
public interface StatusListener {
    /**
     * Listens for task status code.
     * @param code int
     */
    void onCode(int code);

    /**
     * Listens for task message.
     * @param msg String
     */
    void onMessage(String msg);
}

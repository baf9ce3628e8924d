/*
 * Runnable that sends an empty message with a fixed code to its handler each time it runs, and
 * does nothing when the handler is null.
 */
package unnamed;

import android.os.Handler;

/**
 * Timer task that posts the message {@code what} to a handler.
 */
public class MessageTask implements Runnable {
    private final Handler handler;
    private final int what;

    public MessageTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}

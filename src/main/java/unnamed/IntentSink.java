package unnamed;

import android.content.Intent;

/**
 * IntentSink represent the consumer of the intents captured by intent filters.
 *
 */
public interface IntentSink {
    /**
     * Delivers the intent.
     * @param intent android.content.Intent
     */
    void deliver(Intent intent);
}

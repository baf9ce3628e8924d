package unnamed;

import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;

/**
 * The base class for all event monitors
 */
public abstract class BaseMonitor extends BaseEngineComponent
        implements EventMonitor, IntentSink {
    /**
     * Listeners are kept only between start and stop, and are cleared once the handler thread has
     * ended.
     */
    protected final EventListenerCollection<MonitorListener> items = new EventListenerCollection<>();

    /**
     * Guarded by its own monitor in deliver and poll, but cleared in stop under the lock on this.
     */
    protected final ArrayList<Intent> receiverIntents = new ArrayList<>();

    /**
     * Stops the base monitor
     */
    @Override
    public void stop() {
        super.stop();

        synchronized (this) {
            // Clear cached information
            items.clear();
            receiverIntents.clear();
        }
    }

    /**
     * Adds an intent to the list of Intents to be processed. The intent is queued and
     * processed later on the engine's handler thread.
     *
     * @param intent the intent to add
     */
    @Override
    public final void deliver(final Intent intent) {
        // Only perform when the intent is not null
        if (intent != null) {
            // Intents are appended in arrival order and polled from the front (FIFO).
            synchronized (receiverIntents) {
                receiverIntents.add(intent);
            }
            // One 1001 message is queued per intent; a handler that drains the whole queue will
            // find it empty on later messages.
            this.sendEmptyMessage(1001);
        } else {
            TbirdLogger.logError("BaseMonitor", "Failed to add receiver intent. intent is null");
        }

    }

    /**
     * Removes and returns the next Intent from the list of Intents to be processed
     *
     * @return the next intent to process, or null if there is none
     */
    public final Intent pollReceiverIntent() {
        synchronized (receiverIntents) {
            // Removing index 0 of an ArrayList shifts the remaining elements, so each poll costs
            // time linear in the queue length.
            return receiverIntents.size() > 0 ? receiverIntents
                    .remove(0) : null;
        }
    }

    /**
     * Processes a receiver intent. Subclasses override this; the default only logs the intent.
     *
     * @param intent the intent to process
     */
    public void processReceiverIntent(final Intent intent) {
        TbirdLogger.logDebug("BaseMonitor", "processReceiverIntent. intent: " + intent);
    }

    /**
     * This method adds a listener to the events in this monitor.
     *
     * @param listener the listener to send each event to
     */
    @Override
    public void addListener(final MonitorListener listener) {
        // Same guard as adding items: the listener is ignored before start or while the engine is
        // disabled.
        if (this.getEngineRequest() != null
                && !this.isEngineStopped()) {
            items.addListener(listener);
        }
    }

    /**
     * This method removes a listener from this monitor
     *
     * @param listener Listener that are no longer needed in this monitor
     */
    @Override
    public void removeListener(final MonitorListener listener) {
        if (this.getEngineRequest() != null) {
            // Removals are honoured even while the engine is disabled, so a removed listener
            // receives no further events.
            items.removeListener(listener);
        }
    }

    @Override
    protected boolean handleEngineMessage(Message message) {
        // Messages count as handled while the engine is disabled
        return isEngineStopped() || super.handleEngineMessage(message);
    }

    @Override
    public final IntentSink getEventSink() {
        return this;
    }
}

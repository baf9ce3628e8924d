package unnamed;

import android.content.Intent;
import android.os.Message;

/**
 * SystemTimeMonitor is responsible for processing system time changes.
 */
public final class SystemTimeMonitor extends BaseMonitor implements TimeChangeMonitor {
    private static final String TAG = "SystemTimeMonitor";

    /**
     * Singleton. stop() sets it back to null.
     */
    private static SystemTimeMonitor instance;

    /**
     * Private constructor use getInstance().
     */
    private SystemTimeMonitor() {
        // nothing yet
    }

    /**
     * Gets singleton instance or creates one if doesn't exist.
     * @return SystemTimeMonitor
     */
    public static synchronized SystemTimeMonitor getInstance() {
        if (null == instance) {
            TbirdLogger.logDebug(TAG, "<--> getInstance(++ CREATED ++)");
            instance = new SystemTimeMonitor();
        }
        return instance;
    }

    /**
     * Starts internal monitoring of system time change events.
     * @param registry ComponentRegistry
     * @throws SdkException SdkException
     */
    @Override
    public synchronized void start(ComponentRegistry registry)
            throws EngineCancelledException {
        TbirdLogger.logDebug(TAG, "--> start()");
        super.start(registry);
        TbirdLogger.logDebug(TAG, "<-- start()");
    }

    /**
     * Stops the monitoring and releases used resources.
     */
    @Override
    public void stop() {
        TbirdLogger.logDebug(TAG, "--> stop()");

        super.stop();

        // Same class lock as getInstance(), so creation and clearing cannot interleave.
        synchronized (SystemTimeMonitor.class) {
            instance = null;
        }

        TbirdLogger.logDebug(TAG, "<-- stop()");
    }

    /**
     * Processes internal engine messages.
     * @param e android.os.Message
     * @return <code>true</code> if processMessage was handled here and should not be called further
     * or <code>false</code> otherwise
     */
    @Override
    protected boolean handleEngineMessage(Message e) {
        TbirdLogger.logDebug(TAG,
                TbirdLogger.format("--> processMessage(%d)", e.what));

        // The base class handles the message first. Only code 1001 triggers polling of the queued
        // broadcast intent.
        if (!super.handleEngineMessage(e)) {
            switch (e.what) {
                case 1001:
                    processReceiverIntent(pollReceiverIntent());
                    break;
                default:
                    TbirdLogger.logWarning(TAG,
                            TbirdLogger.format("[%d] was unexpected", e.what));
                    break;
            }
        }

        TbirdLogger.logDebug(TAG, "<-- processMessage()");
        // Always true: the message is treated as consumed even when its code was unexpected.
        return true;
    }

    /**
     * Processes collected broadcast intent.
     * @param intent android.content.Intent
     */
    @Override
    public void processReceiverIntent(Intent intent) {
        super.processReceiverIntent(intent);

        String action = BroadcastActions.filterBroadcastAction(intent.getAction());
        switch (action) {
            case Intent.ACTION_TIME_CHANGED:
            // A date change and a time change both fall through to the same onTimeChanged()
            // notification.
            case Intent.ACTION_DATE_CHANGED:
                notifyTimeChanged();
                break;
            case Intent.ACTION_TIMEZONE_CHANGED:
                notifyTimezoneChanged();
                break;
            default:
                TbirdLogger.logError(TAG,
                        TbirdLogger.format("[%s] was unexpected", action));
                break;
        }
    }

    /**
     * Sends notification about system time change.
     */
    private void notifyTimeChanged() {
        // Listeners are iterated under the list lock. Every registered listener must be a
        // TimeChangeListener, or the cast throws ClassCastException.
        synchronized (items) {
            for (MonitorListener listener : items) {
                ((TimeChangeListener) listener).onTimeChanged();
            }
        }
    }

    /**
     * Sends notification about timezone change.
     */
    private void notifyTimezoneChanged() {
        synchronized (items) {
            for (MonitorListener listener : items) {
                ((TimeChangeListener) listener).onTimezoneChanged();
            }
        }
    }
}

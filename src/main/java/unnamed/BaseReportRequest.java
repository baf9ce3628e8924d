/*
 * Adds two no-argument callbacks, onPreparePayload and onPayloadSent, to MonitorListener.
 */
package unnamed;

/**
 * Listener of the screen monitor, told around each screen session change.
 */
public interface BaseReportRequest extends MonitorListener {
    void onPreparePayload();

    void onPayloadSent();
}

/*
 * Adds three callbacks, for network, connection-state and tether-state changes, to
 * MonitorListener.
 */
package unnamed;

/**
 * Listener of the network monitor (NetworkContextMonitor).
 */
public interface ConnectivityListener extends MonitorListener {
    void onNetworkChanged();

    void onConnectionStateChanged(boolean isConnecting);

    void onTetherStateChanged();
}

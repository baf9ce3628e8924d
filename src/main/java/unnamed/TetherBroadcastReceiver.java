/*
 * Receiver that registers with the host's context in its constructor when the host is non-null and
 * enabled. It forwards every intent to handleIntent and unregisters under the same condition.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers itself for TETHER_STATE_CHANGED broadcasts at construction and passes every one to the host.
 */
public class TetherBroadcastReceiver extends BroadcastReceiver {

    private ComponentRegistry host;

    public TetherBroadcastReceiver(ComponentRegistry rates) {
        host = rates;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.TETHER_STATE_CHANGED");

        // A null or disabled host leaves the receiver unregistered, so it never receives
        // broadcasts.
        if (null != host && !host.isDisabled()) {
            host.getContext().registerReceiver(this, intentFilter);
        }
    }

    // forwards tether state broadcasts to the host
    @Override
    public void onReceive(Context context, Intent intent) {
        // host isn't null-checked here; broadcasts arrive only after registration, which required
        // a non-null host.
        host.handleIntent(intent);
    }

    // cleaning up the receiver; it must be unregistered before released
    public void unregister() {
        if (host != null && !host.isDisabled()) {
            host.getContext().unregisterReceiver(this);
        }
    }
}

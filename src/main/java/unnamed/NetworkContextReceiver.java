/*
 * Listens for the ANY_DATA_STATE broadcast and passes each one to the ComponentRegistry host. The
 * constructor registers the receiver and unregister undoes that. Both steps are skipped when the
 * host is null or reports itself disabled.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NetworkContextReceiver extends BroadcastReceiver {



    private ComponentRegistry host;


    public NetworkContextReceiver( ComponentRegistry rates) {
        host = rates;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");

        if ( null != host && !host.isDisabled()) {
            host.getContext().registerReceiver(this, intentFilter);
        }
    }

    // forwards data state broadcasts to the host
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context argument is ignored; the host decides what to do with the Intent.
        host.handleIntent(intent);
    }

    // cleaning up the receiver; it must be unregistered before released
    public void unregister() {
        TbirdLogger.logDebug("NetworkContextReceiver", "--> unregister()");
        if (host != null && !host.isDisabled()) {
            host.getContext().unregisterReceiver(this);
        }
        TbirdLogger.logDebug("NetworkContextReceiver", "<-- unregister()");
    }

}

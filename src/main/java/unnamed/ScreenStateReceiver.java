package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Receiver for screen state changes
 * 
 */
public class ScreenStateReceiver extends BroadcastReceiver {

	/**
	 * May be null; every use outside onReceive checks for that first.
	 */
	private ComponentRegistry host;
	
	// create screen state receiver
	public ScreenStateReceiver( ComponentRegistry rates) {
		host = rates;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.SCREEN_ON");
		intentFilter.addAction("android.intent.action.SCREEN_OFF");
		// Same guard as in unregister(), so registration and unregistration stay paired.
		if ( null != host && !host.isDisabled()) {
			host.getContext().registerReceiver(this, intentFilter);
		}
	}

	// forwards screen on and off broadcasts to the host
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both SCREEN_ON and SCREEN_OFF arrive here; the host tells them apart by the intent
		// action.
		host.handleIntent(intent);
	}
	
	// cleaning up the screen receiver; it must be unregistered before released
	public void unregister() {
		TbirdLogger.logDebug("ScreenStateReceiver", "--> unregister()");
		// Calling unregister twice on an enabled host throws, because the second
		// unregisterReceiver finds nothing registered.
		if (host != null && !host.isDisabled()) {
			host.getContext().unregisterReceiver(this);
		}
		TbirdLogger.logDebug("ScreenStateReceiver", "<-- unregister()");
	}	

}

/*
 * Registers this receiver for the USB OTG local broadcast action with the filter from
 * UsbOtgIntents; unregister removes that registration for the given context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class UsbOtgReceiver extends LocalBroadcastReceiver {

	public void register(Context context) {
		registerLocalReceiver(context, this, UsbOtgIntents.createFilter());
	}

	public void unregister(Context context) {
		unregisterLocalReceiver(context, this);
	}

	@Override
	protected void onReceiveIntent(ReceiverContext context, Intent intent) {
		throw new IllegalStateException("Method not implemented");
	}

}

/*
 * Keeps the USB OTG local broadcast action in one place, matched by createFilter and stamped by
 * broadcast before sending.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class UsbOtgIntents {

	public static IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter("com.weltaza.astro.action.USB_OTG_DEVICE");
		return filter;
	}

	public static void broadcast(Context context, Intent intent) {
		// Any action the intent already had is overwritten.
		intent.setAction("com.weltaza.astro.action.USB_OTG_DEVICE");
		LocalBroadcastReceiver.sendLocalBroadcast(context, intent);
	}

}

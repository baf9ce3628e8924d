package com.weltaza.astro;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.weltaza.astro.analytics.firebase.fcm.AstroFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UsbOtgIntents;

import static com.weltaza.astro.AppTests.idle;
import static com.weltaza.astro.AppTests.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's dialogs for outside events: a USB device announced through UsbOtgIntents shows
 * its name and opens it in the main screen; a push message reaching the messaging service shows its
 * body and opens its action.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndPushDialogTest {

	@Test
	public void usbDeviceAndPushMessageShowTheirDialogs() throws Exception {
		MainActivity2 main = startMain();

		UsbOtgIntents.broadcast(main, new Intent().putExtra("usb.name", "USB drive").putExtra("usb.total", 8L << 30).putExtra("usb.available", 1L << 30));
		idle();
		DialogFragment usb = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NewUSBDevice");
		assertEquals("USB drive", ((TextView) usb.getView().findViewById(R.id.txt_device_name)).getText().toString());
		usb.getView().findViewById(R.id.btn_positive).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
		assertEquals("USB drive", open.getStringExtra("usb.name"));

		Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE).setPackage(main.getPackageName())
				.putExtra("dialog_title", "News").putExtra("dialog_body", "A new version is out.")
				.putExtra("button_1_text", "Open").putExtra("button_2_text", "Later").putExtra("button_1_action", "https://example.com/news");
		Robolectric.buildService(AstroFirebaseMessagingService.class, push).create().startCommand(0, 1);
		idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FirebasePush");
		assertEquals("A new version is out.", ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString());
		dialog.getView().findViewById(R.id.btn_positive).performClick();
		assertEquals(Uri.parse("https://example.com/news"), shadowOf(main).getNextStartedActivity().getData());
	}
}

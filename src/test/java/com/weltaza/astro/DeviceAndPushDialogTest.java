/*
 * Drives the main screen with a simulated removable drive and a push message and checks the
 * dialogs each one opens. The broadcasts are delivered through the manifest's receivers, as the
 * system would deliver them.
 */
package com.weltaza.astro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.weltaza.astro.analytics.firebase.fcm.AstroFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

import static com.weltaza.astro.AppTests.idle;
import static com.weltaza.astro.AppTests.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's dialogs for outside events: a removable volume mounted shows its name, closes
 * when it is removed, and opens in the main screen; a push message reaching the messaging service shows its
 * body and opens its action.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndPushDialogTest {

	@Test
	public void usbDeviceAndPushMessageShowTheirDialogs() throws Exception {
		MainActivity2 main = startMain();

		// The app's external files directory stands in as the drive's mount point, so the path
		// exists and can be compared.
		File drive = main.getExternalFilesDir("usb");
		// Registers a removable, mounted volume at this path so the mount receiver finds it.
		shadowOf(main.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("usb", drive, "USB drive",
				Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
		// Registers 100 blocks, 25 free and 25 available, so the receiver's StatFs call gets sizes
		// for this path.
		ShadowStatFs.registerStats(drive, 100, 25, 25);
		sendAsSystem(main, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
		idle();
		DialogFragment usb = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NewUSBDevice");
		assertEquals("USB drive", ((TextView) usb.getView().findViewById(R.id.txt_device_name)).getText().toString());
		// The unmount broadcast sends the connected=false message, which must close the dialog.
		sendAsSystem(main, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(drive)));
		idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("NewUSBDevice"));

		// The drive is mounted again to open a new dialog and test its positive button.
		sendAsSystem(main, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
		idle();
		usb = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NewUSBDevice");
		usb.getView().findViewById(R.id.btn_positive).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
		// The positive button opens the main screen with the drive's name in its extras.
		assertEquals("USB drive", open.getStringExtra("usb.name"));

		Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE).setPackage(main.getPackageName())
				.putExtra("dialog_title", "News").putExtra("dialog_body", "A new version is out.")
				.putExtra("button_1_text", "Open").putExtra("button_2_text", "Later").putExtra("button_1_action", "https://example.com/news");
		// The message service is built with the push intent and given one start command, as a
		// delivered message would be.
		Robolectric.buildService(AstroFirebaseMessagingService.class, push).create().startCommand(0, 1);
		idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FirebasePush");
		assertEquals("A new version is out.", ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString());
		dialog.getView().findViewById(R.id.btn_positive).performClick();
		// The positive button opens the uri given as button_1_action.
		assertEquals(Uri.parse("https://example.com/news"), shadowOf(main).getNextStartedActivity().getData());
	}

	/**
	 * Hands the broadcast to the manifest's receivers whose filters, data included, match it, as the
	 * system does (Robolectric registers them by their actions only).
	 */
	private static void sendAsSystem(Context context, Intent intent) throws Exception {
		// queryBroadcastReceivers matches the full filters, data scheme included.
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Fails the test when no receiver matches, so a changed manifest filter is caught.
		assertFalse(receivers.isEmpty());
		// Each receiver is created through its no-argument constructor and called directly on the
		// test thread.
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
		}
	}
}

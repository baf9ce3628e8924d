/*
 * Handles mount and unmount broadcasts for removable volumes and sends the USB broadcast for them.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;

/**
 * Receives the platform's mount and unmount broadcasts and sends, for a removable volume, the
 * UsbOtgIntents broadcast: its name and sizes when mounted, usb.connected false when removed. The
 * mounted path is kept under "usb.device.path", which marks the volume as a USB location.
 */
public class UsbMountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast's data is the mount point's file uri; its path is compared with each
		// volume's root.
		File path = new File(intent.getData().getPath());
		try {
			for (StorageVolume volume : StorageVolumes.getStorageVolumes()) {
				// Only a removable volume whose root is exactly this path is handled.
				if (!volume.isRemovable() || !volume.getFile().equals(path)) {
					continue;
				}
				// Any action other than MEDIA_MOUNTED, for example MEDIA_UNMOUNTED, is treated as
				// removal.
				boolean connected = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
				Intent usbIntent = new Intent().putExtra("usb.name", volume.getDescription(context))
						.putExtra("usb.connected", connected);
				if (connected) {
					context.getSharedPreferences("firststart", Context.MODE_PRIVATE).edit()
							.putString("usb.device.path", Uri.fromFile(path).toString()).apply();
					StatFs statFs = new StatFs(path.getPath());
					// Sizes come from StatFs in bytes and are sent only on mount.
					usbIntent.putExtra("usb.total", statFs.getTotalBytes()).putExtra("usb.available", statFs.getAvailableBytes());
				}
				UsbOtgIntents.broadcast(context, usbIntent);
			}
		} catch (StorageVolumes.StorageException e) {
			// If the volumes cannot be listed, the failure is logged and no broadcast is sent.
			AppLog.warn(UsbMountReceiver.class, e, "No storage volumes for ", path);
		}
	}
}

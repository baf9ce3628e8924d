/*
 * Answers questions about the running device and builds the install id. Version checks compare
 * Build.VERSION.SDK_INT with fixed API levels. getDeviceInfo gathers identifiers from settings,
 * telephony, wifi, hidden system classes and the package manager into one string map. The install
 * id is worked out once, when the class is first loaded: preferences are tried first, then a
 * serialized UUID on external storage, then a new random UUID. The result is written back to
 * preferences and, on a background task, to the backup file. Static fields are set in the order
 * they appear in the source, so clazz must be declared before the static block that uses it.
 */
package com.weltaza.astro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.common.base.Strings;
import com.google.common.io.Closeables;
import com.weltaza.astro.ASTRO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import unnamed.AppLog;
import unnamed.AstroAsyncTask;

@SuppressLint("InlinedApi")
public final class AppInfoUtil {

	public static final boolean isIceCreamSandwichOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	public static final boolean isHoneycombOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	public static final boolean isJellyBeanMr1OrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
	}

	public static final boolean isKitKatOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
	}

	/**
	 * Returns the value fixed when the class loaded, so every call in a process gets the same
	 * string, and it is never null.
	 */
	public static final String getInstallId() {
		return installId;
	}

	/**
	 * Reads the setting again on every call through the application singleton; nothing is cached
	 * here, and the result can be null when the setting is missing.
	 */
	public static final String getAndroidId() {
		return Secure.getString(ASTRO.getInstance().getContentResolver(),
				Secure.ANDROID_ID);
	}

	/**
	 * Static initialisers run top to bottom together with the static block below, so this is set
	 * before loadInstallId runs.
	 */
	static final ASTRO astro = ASTRO.getInstance();

	/**
	 * Equal counts as "at least", so a device on API 19 passes a check against KITKAT (19) but
	 * fails one against any later level.
	 */
	public static final boolean isSdkAtLeast(int version) {
		return Build.VERSION.SDK_INT >= version;
	}

	/**
	 * Before N the volume list comes from a hidden API, so scanning /storage is the fallback.
	 */
	public static final boolean isLegacyStorageDevice() {
		return !isSdkAtLeast(Build.VERSION_CODES.N);
	}

	/**
	 * Before M, USB drives were mounted by the vendor under fixed /mnt paths.
	 */
	public static final boolean isUsbStorageDevice() {
		return !isSdkAtLeast(Build.VERSION_CODES.M);
	}

	/**
	 * From 4.2 (multi-user) the media store records the real storage path, not /sdcard.
	 */
	public static final boolean requiresMediaPathFix() {
		return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
	}

	/**
	 * Every value in the returned map is a string, and a source that fails or yields null gives ""
	 * instead of a missing key. The only exception is "install id", which is always the cached
	 * install id.
	 */
	public static final Map<String, String> getDeviceInfo(final Context context) {
		final Map<String, String> dc = new Hashtable<String, String>();

		final String android_id = Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);
		final String locale = context.getResources().getConfiguration().locale
				.toString();
		final String am = getMacAddressHash(context);

		final String device_id = getDeviceId(context);
		final String release = android.os.Build.VERSION.RELEASE;
		final String sdkkey = Integer
				.toString(android.os.Build.VERSION.SDK_INT);
		final String brand = android.os.Build.BRAND;
		final String device = android.os.Build.DEVICE;
		final String display = android.os.Build.DISPLAY;
		final String model = android.os.Build.MODEL;
		final String product = android.os.Build.PRODUCT;
		// A hidden static method called through reflection; the receiver passed to invoke is
		// ignored for static methods, and any failure leaves misc_id as "".
		String misc_id = "";
		try {
			final Class sp = Class.forName("android.os.SystemProperties");
			final Method get = sp.getMethod("get", String.class);
			misc_id = (String) get.invoke(sp, "ro.serialno");
		} catch (final Exception e) {
		}

		// Any failure in the lookup, the call or the toString leaves vol_id as "".
		String vol_id = "";
		try {
			final Class fu = Class.forName("android.os.FileUtils");
			final Method fatvol = fu.getMethod("getFatVolumeId", String.class);
			final Object ret = fatvol.invoke(fu, Environment
					.getExternalStorageDirectory());
			vol_id = ret.toString();
		} catch (final Exception e) {
		}

		// Defaults are "" so these keys are still written when the package lookup throws.
		String package_name = "";
		String version_name = "";
		String version_number = "";
		try {
			final PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			package_name = pi.packageName;
			version_name = pi.versionName;
			version_number = String.valueOf(pi.versionCode);

		} catch (final Exception e) {
		}

		// Hashtable throws NullPointerException on a null value, which is why each value is mapped
		// to "" first.
		dc.put("android id", android_id == null ? "" : android_id);
		dc.put("android release key", release == null ? "" : release);
		dc.put("android sdk key", sdkkey == null ? "" : sdkkey);
		dc.put("brand", brand == null ? "" : brand);
		dc.put("device", device == null ? "" : device);
		dc.put("device id", device_id == null ? "" : device_id);
		dc.put("display", display == null ? "" : display);
		dc.put("locale", locale == null ? "" : locale);
		dc.put("am", am == null ? "" : am);
		dc.put("misc id", misc_id == null ? "" : misc_id);
		dc.put("model", model == null ? "" : model);
		dc.put("package name", package_name == null ? "" : package_name);
		dc.put("product", product == null ? "" : product);
		dc.put("version name", version_name == null ? "" : version_name);
		dc.put("version number", version_number == null ? "" : version_number);
		dc.put("volume id", vol_id == null ? "" : vol_id);
		// No null guard is needed, because loadInstallId always returns the string form of a
		// non-null UUID.
		dc.put("install id", getInstallId());
		return dc;
	}

	/**
	 * A missing service or permission throws and is caught, leaving "". tm.getDeviceId() can
	 * itself return null, so callers must handle null as well as "", as getDeviceInfo does.
	 */
	public static final String getDeviceId(final Context context) {
		String device_id = "";
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			device_id = tm.getDeviceId();
		} catch (final Exception e) {
		}
		return device_id;
	}

	/**
	 * Returns "" when wifi is off or when any step throws. The hash is taken over the MAC address
	 * with its colons removed, so "aa:bb:…" and "aabb…" hash alike.
	 */
	public static final String getMacAddressHash(final Context context) {
		String am = "";
		try {
			final WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiMan.isWifiEnabled()) {
				// Only works if wifi on
				am = wifiMan.getConnectionInfo().getMacAddress()
						.replaceAll(":", "");

				// MD5 gives 16 bytes; base64 without padding turns these into 22 characters (24
				// minus two '='), URL_SAFE uses '-' and '_', and NO_WRAP keeps it on one line.
				am = new String(Base64.encode(MessageDigest.getInstance("MD5")
						.digest(am.getBytes()), Base64.DEFAULT | Base64.NO_PADDING
						| Base64.URL_SAFE | Base64.NO_WRAP));
			}
		} catch (final Exception e) {
		}
		AppLog.debug(AppInfoUtil.class, "Macaddr:", am);
		return am;
	}

	/**
	 * Must stay above the static block: if it were declared after it, loadInstallId would log with
	 * a null class.
	 */
	public static final Class<AppInfoUtil> clazz = AppInfoUtil.class;

	/** Uniquely identifies this installation of ASTRO on this device. */
	public static final String installId;

	static {
		// Runs the first time any member of this class is used, even isSdkAtLeast, so that first
		// use reads preferences, may read external storage and starts a background write;
		// ASTRO.getInstance() must already return the application by then.
		installId = loadInstallId();
	}

	/**
	 * Load the install id for this installation of ASTRO on this device. First
	 * try to load it from the app's preferences, if that doesn't work try to
	 * load it from the fixed backup file on the sdcard. If no install id can be
	 * found generate a new one. The id is then saved to preferences (if it
	 * didn't come from there) and to the backup file.
	 */
	private static final String loadInstallId() {
		final SharedPreferences prefs = ASTRO.getInstance().getSharedPreferences(
				"deviceId", 0);

		AppLog.verbose(clazz, "Trying to load install id from preferences");
		UUID installId = null;
		try {
			// A missing key gives null and an empty string is treated the same, so both fall
			// through to the backup file.
			final String installIdString = prefs.getString("installId", null);
			if (!Strings.isNullOrEmpty(installIdString)) {
				installId = UUID.fromString(installIdString);
				AppLog.verbose(clazz, "Got install id from preferences");
			}
		} catch (final IllegalArgumentException e) {
			// If for some reason the id in preferences can't be parsed then
			// ignore it, so a new one or the backup id can be used.
			AppLog.info(AppInfoUtil.class, e);
		}
		// Reached only when preferences held no parsable id. The backup is tried before a random
		// id so that an id kept on external storage is reused after preferences are cleared.
		// commit() writes synchronously before the method goes on.
		if (installId == null) {
			AppLog.verbose(clazz,
					"Couldn't load install id from preferences, trying backup file");
			installId = readBackupInstallId();
			// If we still can't get an install id then generate a new one
			if (installId == null) {
				AppLog.warn(clazz,
						"No installId could be found, generating a new one");
				installId = UUID.randomUUID();
			}
			// Save the id to preferences
			prefs.edit().putString("installId", installId.toString()).commit();
		}

		// Always refresh the backup file, no matter where the id came from.
		saveBackupInstallId(installId);
		AppLog.debug(clazz, "InstallId: ", installId);

		return installId.toString();
	}

	/**
	 * Get a reference to the backup file, if it isn't currently available that
	 * is fine.
	 */
	final static File getBackupFile() {
		// Builds the path only and does no I/O, so it also works while external storage is
		// unmounted; callers check exists() or catch the failure.
		return new File(Environment.getExternalStorageDirectory(), ".aid.bak");
	}

	/**
	 * This method reads the backup install id from the well known place on the
	 * users sdcard. If the backup file does not exist or an error occurs when
	 * reading from the file then null will be returned.
	 */
	private static final UUID readBackupInstallId() {
		// Stays null when the file is missing or cannot be read as a UUID, which makes
		// loadInstallId generate a new id.
		UUID backupInstallId = null;

		final File backupFile = getBackupFile();

		if (backupFile.exists()) {
			InputStream input = null;
			try {
				final FileInputStream fileInput = new FileInputStream(backupFile);
				input = fileInput;
				// The ObjectInputStream constructor reads the stream header at once; if that
				// throws, input still points at fileInput, so the finally block closes the file.
				final ObjectInputStream objectInput = new ObjectInputStream(
						new BufferedInputStream(fileInput)) {
					@Override
					protected Class<?> resolveClass(final ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Any class name other than UUID's is refused before it is loaded, and the
						// resulting InvalidClassException is caught below as an unreadable backup.
						if (!UUID.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName());
						}
						return super.resolveClass(desc);
					}
				};
				// From here on, closing input closes the object, buffered and file streams
				// together.
				input = objectInput;

				backupInstallId = (UUID) objectInput.readObject();
			} catch (final Exception e) {
				// If for some reason the id in the file can't be retrieved then
				// just fall back to generating a new id
				AppLog.info(AppInfoUtil.class, e);
			} finally {
				if (input != null) {
					Closeables.closeQuietly(input);
				}
			}
		}
		return backupInstallId;
	}

	/**
	 * Execute a task to store the current install id into a well known place on
	 * the users sdcard.
	 */
	private static final void saveBackupInstallId(final UUID installId) {
		// Returns before the file is written, so the backup may not exist yet when loadInstallId
		// returns.
		AppLog.verbose(clazz, "Saving install id into backup file");
		(new InstallIdSaveTask()).execute(new UUID[] { installId });
	}

	/**
	 * This task writes the install id into a well known location on the sdcard.
	 * It runs as a background task because of the blocking IO calls in the
	 * {@link #doInBackground(UUID...)} method.
	 */
	private static final class InstallIdSaveTask extends
			AstroAsyncTask<UUID, Void, Void> {

		/**
		 * Take a UUID and write it into a well known location on the user's
		 * sdcard.
		 */
		@Override
		protected Void doInBackground(final UUID... installId) {
			// Only installId[0] is written, and FileOutputStream truncates any earlier backup.
			final File backupFile = getBackupFile();

			OutputStream output = null;
			try {
				output = new FileOutputStream(backupFile);
				final ObjectOutputStream objectOutput = new ObjectOutputStream(
						new BufferedOutputStream(output));
				// Closing the outermost stream flushes the buffered bytes into the file; if only
				// the FileOutputStream were closed, the serialized UUID could stay in the buffer
				// and be lost.
				output = objectOutput;
				objectOutput.writeObject(installId[0]);
			} catch (final Exception e) {
				AppLog.info(InstallIdSaveTask.class, e);
			} finally {
				if (output != null) {
					try {
						// The false flag makes close rethrow an IOException, which is then only
						// logged.
						Closeables.close(output, false);
					} catch (final IOException ignored) {
						// Nothing more can be done if closing the backup file
						// fails.
						AppLog.debug(InstallIdSaveTask.class, ignored);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Throwing here keeps even reflective instantiation from creating an instance.
	 */
	private AppInfoUtil() {
		throw new UnsupportedOperationException();
	}
}

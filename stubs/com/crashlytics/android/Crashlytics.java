// Stand-in for Crashlytics (not served here): crash-report breadcrumbs go to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void log(int priority, String tag, String message) {
		Log.println(priority, tag, message);
	}

	/**
	 * Logcat only; Crashlytics reports it as non-fatal.
	 */
	public static void logException(Throwable throwable) {
		Log.e(TAG, "Caught exception", throwable);
	}
}

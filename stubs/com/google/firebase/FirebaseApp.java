// Stand-in for the Firebase SDK (not served here): holds the application context that the other stand-ins read.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	private static FirebaseApp instance;

	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context.getApplicationContext();
	}

	/** One app for each application (a test host runs one application after another in one process). */
	public static synchronized FirebaseApp initializeApp(Context context) {
		// A new application context replaces the app here; Firebase keeps its first default app.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new FirebaseApp(context);
		}
		return instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized");
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}

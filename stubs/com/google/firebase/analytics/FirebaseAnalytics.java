// Stand-in for Firebase Analytics (not served here): takes the user id, properties and events and records nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		// Ignores the context; always one shared instance.
		return INSTANCE;
	}

	public void setUserId(String id) {
	}

	public void setUserProperty(String name, String value) {
	}

	public void logEvent(String name, Bundle params) {
	}
}

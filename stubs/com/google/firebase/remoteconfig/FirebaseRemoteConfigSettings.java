// Stand-in for Firebase Remote Config (not served here): its settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

	public boolean isDeveloperModeEnabled() {
		// Fixed false; Firebase returns what its builder set.
		return false;
	}
}

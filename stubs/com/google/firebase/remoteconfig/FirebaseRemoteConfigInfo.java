// Stand-in for Firebase Remote Config (not served here): the state of the configuration.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

	private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

	public FirebaseRemoteConfigSettings getConfigSettings() {
		return settings;
	}
}

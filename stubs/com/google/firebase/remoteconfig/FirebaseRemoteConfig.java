// Stand-in for Firebase Remote Config (not served here): there is no config server, so it answers the app's own
// defaults, read from the XML resource given to setDefaults (<entry><key/><value/></entry> elements); a fetch
// completes at once with nothing new.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

	private static FirebaseRemoteConfig instance;

	private final Map<String, String> defaults = new HashMap<>();
	private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	public void setDefaults(int resourceId) {
		try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
			String key = null;
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
					key = parser.getText().trim();
				} else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
					defaults.put(key, parser.getText().trim());
					key = null;
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable remote config defaults", e);
		}
	}

	public FirebaseRemoteConfigInfo getInfo() {
		return info;
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		return Tasks.forResult(null);
	}

	public boolean activateFetched() {
		return false;
	}

	public FirebaseRemoteConfigValue getValue(String key) {
		final String value = defaults.containsKey(key) ? defaults.get(key) : "";
		return new FirebaseRemoteConfigValue() {
			@Override
			public String asString() {
				return value;
			}

			@Override
			public long asLong() {
				try {
					return Long.parseLong(value);
				} catch (NumberFormatException e) {
					return 0L;
				}
			}

			@Override
			public boolean asBoolean() {
				return "true".equalsIgnoreCase(value) || "1".equals(value);
			}
		};
	}
}

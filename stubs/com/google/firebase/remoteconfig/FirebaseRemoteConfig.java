// Stand-in for Firebase Remote Config (not served here). The config server's part is played by a properties file on
// this machine, named by the system property astro.remoteconfig.values: a fetch reads the values it serves, and
// activateFetched makes them the answers. With no such setting a fetch completes with nothing new. A key with no
// active value answers the app's own default, read from the XML resource given to setDefaults
// (<entry><key/><value/></entry> elements).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.collect.Maps;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

	private static FirebaseRemoteConfig instance;

	private final Map<String, String> defaults = new HashMap<>();
	private Map<String, String> fetched = new HashMap<>();
	private Map<String, String> active = new HashMap<>();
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
		// cacheExpirationSeconds is ignored; each call rereads the file, where Firebase answers
		// from cache until that age.
		String values = System.getProperty("astro.remoteconfig.values");
		if (values != null) {
			Properties served = new Properties();
			try (Reader in = new FileReader(values)) {
				served.load(in);
			} catch (IOException e) {
				return Tasks.forException(e);
			}
			fetched = Maps.fromProperties(served);
		}
		return Tasks.forResult(null);
	}

	public boolean activateFetched() {
		if (fetched.isEmpty()) {
			return false;
		}
		active = fetched;
		fetched = new HashMap<>();
		return true;
	}

	public FirebaseRemoteConfigValue getValue(String key) {
		final String value = active.containsKey(key) ? active.get(key) : defaults.containsKey(key) ? defaults.get(key) : "";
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
					// 0 here; Firebase throws IllegalArgumentException for a value that is not a
					// number.
					return 0L;
				}
			}

			@Override
			public boolean asBoolean() {
				// Firebase also takes t, yes, y and on, and throws on unknown words; here all else
				// is false.
				return "true".equalsIgnoreCase(value) || "1".equals(value);
			}
		};
	}
}

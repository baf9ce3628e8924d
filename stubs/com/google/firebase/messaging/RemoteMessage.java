// Stand-in for Firebase Cloud Messaging (not served here): a message, made from the extras of the intent that
// delivers it ("from" and the data pairs).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final String from;
	private final Map<String, String> data = new HashMap<>();

	public RemoteMessage(Bundle extras) {
		from = extras.getString("from");
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			// Only "from" is dropped; Firebase also drops "google." and "gcm." keys.
			if (!"from".equals(key) && value instanceof String) {
				data.put(key, (String) value);
			}
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}

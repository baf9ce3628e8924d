// Stand-in for Firebase Instance ID (not served here): a token made on this device and kept for the install. As
// Firebase does, the app's service for the token-refresh action, if it has one, is started when the token is made.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		Context context = FirebaseApp.getInstance().getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences("firebase.iid", 0);
		String token = prefs.getString("token", null);
		// Made at once here; Firebase's getToken may answer null while it fetches one.
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).apply();
			Intent refresh = new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH).setPackage(context.getPackageName());
			ResolveInfo service = context.getPackageManager().resolveService(refresh, 0);
			if (service != null) {
				context.startService(refresh.setClassName(context, service.serviceInfo.name));
			}
		}
		return token;
	}
}

// Stand-in for Firebase Cloud Messaging (not served here): there is no push server; a message arrives as an
// intent to this service (com.google.android.c2dm.intent.RECEIVE with the message's pairs as extras).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
			// Called on the main thread here; Firebase calls it on a background thread.
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

package com.weltaza.astro.receiver;

import android.content.Context;

import com.weltaza.astro.analytics.firebase.fcm.PushIntents;

import unnamed.LocalBroadcastReceiver;

/**
 * Receives the push messages that AstroFirebaseMessagingService passes on as local broadcasts.
 * Subclasses handle them in onReceiveIntent; unregister with the instance that was registered.
 */
public abstract class FcmBaseReceiver extends LocalBroadcastReceiver {

	public void register(Context context) {
		registerLocalReceiver(context, this, PushIntents.createPushIntentFilter());
	}

	public void unregister(Context context) {
		unregisterLocalReceiver(context, this);
	}
}

/*
 * Turns incoming Firebase Cloud Messaging data payloads into a local push broadcast.
 * onMessageReceived copies the five dialog and button keys defined in PushIntents into an Intent's
 * extras and passes it to PushIntents.sendPushIntent, which sets the action that receivers filter
 * on. Messages without data produce no broadcast.
 */
package com.weltaza.astro.analytics.firebase.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import unnamed.AppLog;

public class AstroFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        AppLog.debug("FCMMessagingService", String.format(Locale.CANADA, "<--> onMessageReceived(From: %s)", remoteMessage.getFrom()));

        Map<String, String> data = remoteMessage.getData();
        // Keys absent from the payload are stored as null extras, so receivers must handle any
        // value being missing.
        if (data != null && !data.isEmpty()) {
            final Bundle bundle = new Bundle();
            bundle.putString(PushIntents.KEY_BUTTON_1_TEXT, data.get(PushIntents.KEY_BUTTON_1_TEXT));
            bundle.putString(PushIntents.KEY_BUTTON_2_TEXT, data.get(PushIntents.KEY_BUTTON_2_TEXT));
            bundle.putString(PushIntents.KEY_BUTTON_1_ACTION, data.get(PushIntents.KEY_BUTTON_1_ACTION));
            bundle.putString(PushIntents.KEY_DIALOG_TITLE, data.get(PushIntents.KEY_DIALOG_TITLE));
            bundle.putString(PushIntents.KEY_DIALOG_BODY, data.get(PushIntents.KEY_DIALOG_BODY));
            final Intent intent = new Intent();
            intent.putExtras(bundle);
            // The action is set inside sendPushIntent, so a bare Intent is enough here.
            PushIntents.sendPushIntent(getBaseContext(), intent);
        }

    }
}

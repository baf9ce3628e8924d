/*
 * Defines the local push broadcast contract: one action string plus the extra keys shared by the
 * messaging service that sends and any receiver registered with createPushIntentFilter.
 */
package com.weltaza.astro.analytics.firebase.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import unnamed.LocalBroadcastReceiver;

public class PushIntents {

    public static final String ACTION_PUSH = "com.weltaza.astro.action.PUSH";

    public static final String KEY_BUTTON_1_TEXT = "button_1_text";
    public static final String KEY_BUTTON_2_TEXT = "button_2_text";
    public static final String KEY_BUTTON_1_ACTION = "button_1_action";
    public static final String KEY_DIALOG_TITLE = "dialog_title";
    public static final String KEY_DIALOG_BODY = "dialog_body";

    @NonNull
    public static IntentFilter createPushIntentFilter(){
        return new IntentFilter(ACTION_PUSH);
    }

    public static void sendPushIntent(final Context context, @NonNull Intent intent) {
        // Overwrites any action the caller set, so every intent sent here matches the filter
        // above.
        intent.setAction(ACTION_PUSH);
        LocalBroadcastReceiver.sendLocalBroadcast(context, intent);
    }
}

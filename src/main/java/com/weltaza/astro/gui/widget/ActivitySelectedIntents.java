/*
 * Announces that an activity was picked by broadcasting an ACTIVITY_SELECTED intent, with the
 * ActivityInfo under the SELECTED_ITEM extra, through LocalBroadcastReceiver.sendLocalBroadcast.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import unnamed.LocalBroadcastReceiver;

public class ActivitySelectedIntents {

  public static void broadcastActivitySelected(Context context, ActivityInfo activityInfo) {
    Intent intent = new Intent("com.weltaza.astro.action.ACTIVITY_SELECTED");
    intent.putExtra("com.weltaza.astro.SELECTED_ITEM", activityInfo);
    LocalBroadcastReceiver.sendLocalBroadcast(context, intent);
  }
}

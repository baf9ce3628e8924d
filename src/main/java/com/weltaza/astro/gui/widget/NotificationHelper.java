/*
 * Pairs the REFRESH action for both ends: createFilter builds the receiver's IntentFilter, and
 * send broadcasts an intent with that action and no extras through LocalBroadcastReceiver.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.LocalBroadcastReceiver;

public final class NotificationHelper {

  public static IntentFilter createFilter() {
    IntentFilter filter = new IntentFilter("com.weltaza.astro.action.REFRESH");
    return filter;
  }

  public static void send(Context context) {
    Intent intent = new Intent("com.weltaza.astro.action.REFRESH");
    LocalBroadcastReceiver.sendLocalBroadcast(context, intent);
  }
}

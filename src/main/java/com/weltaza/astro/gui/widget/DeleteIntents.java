/*
 * Ties the DELETE action together for both ends: createFilter returns a filter for receivers, and
 * send copies the caller's Bundle into the intent's extras before broadcasting it through
 * LocalBroadcastReceiver.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import unnamed.LocalBroadcastReceiver;

public class DeleteIntents {

  public static IntentFilter createFilter() {
    IntentFilter filter = new IntentFilter("com.weltaza.astro.action.DELETE");
    return filter;
  }

  public static void send(Context context, Bundle args) {
    Intent intent = new Intent("com.weltaza.astro.action.DELETE");
    intent.putExtras(args);
    LocalBroadcastReceiver.sendLocalBroadcast(context, intent);
  }
}

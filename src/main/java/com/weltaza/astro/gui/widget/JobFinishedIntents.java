/*
 * Pairs the JOB_FINISHED action for both ends: createFilter builds the receiver's IntentFilter,
 * and send copies the caller's extras into an intent and broadcasts it through
 * LocalBroadcastReceiver.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import unnamed.LocalBroadcastReceiver;

public class JobFinishedIntents {
  public static IntentFilter createFilter() {
    return new IntentFilter("com.weltaza.astro.action.JOB_FINISHED");
  }

  public static void send(Context context, Bundle extras) {
    Intent broadcast = new Intent("com.weltaza.astro.action.JOB_FINISHED");
    broadcast.putExtras(extras);
    LocalBroadcastReceiver.sendLocalBroadcast(context, broadcast);
  }
}

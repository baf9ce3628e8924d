/*
 * Keeps the BACKUP_JOB_FINISHED action in one place: createFilter gives receivers a matching
 * IntentFilter, and send broadcasts a bare intent with that action through LocalBroadcastReceiver.
 */
package com.weltaza.astro.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.LocalBroadcastReceiver;

public class BackupJobFinishedIntents {

  public static IntentFilter createFilter() {
    IntentFilter filter = new IntentFilter("com.weltaza.astro.action.BACKUP_JOB_FINISHED");

    return filter;
  }

  public static void send(Context context) {
    Intent broadcast = new Intent("com.weltaza.astro.action.BACKUP_JOB_FINISHED");
    LocalBroadcastReceiver.sendLocalBroadcast(context, broadcast);
  }

}

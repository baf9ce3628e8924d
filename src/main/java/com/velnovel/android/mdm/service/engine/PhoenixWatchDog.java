/*
 * Keeps a recurring twelve-hour wake-up going: each time this service handles an intent, it
 * re-arms an alarm that starts the same service again, so each run schedules the next one. The
 * static scheduleNextWakeUp lets other code arm the alarm, and it does nothing when given a null
 * context.
 */
package com.velnovel.android.mdm.service.engine;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Locale;

import unnamed.Logger;

public class PhoenixWatchDog extends IntentService {
    public PhoenixWatchDog() {
        super("PhoenixWatchDog");
    }

    public PhoenixWatchDog(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("PhoenixWatchDog", String.format(Locale.CANADA, "--> onHandleIntent(%s)", intent == null ? "null" : intent.toString()));

        scheduleNextWakeUp(getBaseContext());

        Logger.info("PhoenixWatchDog", "<-- onHandleIntent()");

    }

    public static void scheduleNextWakeUp(final Context context) {
        if (context != null) {
            Logger.info("PhoenixWatchDog", "<--> setNextWakeUp: resetting wake-up alarm");

            // ELAPSED_REALTIME_WAKEUP counts from boot, including deep sleep, and wakes the device
            // when the alarm fires.
            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            // The fixed request code 1337 and the same target intent identify the same
            // PendingIntent each time, and FLAG_CANCEL_CURRENT cancels the earlier one, so
            // repeated calls move a single alarm rather than stacking several.
            final PendingIntent pendingIntent = PendingIntent.getService(context,
                                                                   1337,
                                                                   new Intent(context, PhoenixWatchDog.class),
                                                                   PendingIntent.FLAG_CANCEL_CURRENT);

            // wake up again in 12 hours
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 43200000L, pendingIntent);
        }
    }
}

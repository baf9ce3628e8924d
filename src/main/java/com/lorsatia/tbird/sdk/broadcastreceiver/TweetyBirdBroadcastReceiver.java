/*
 * On each broadcast the receiver reads the integer command id from the intent and passes it to
 * TweetyBirdDebugJobService in a job bundle; onReceive itself does none of the command's work.
 */
package com.lorsatia.tbird.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.lorsatia.tbird.sdk.job.TweetyBirdDebugJobService;

import static unnamed.TbirdLogger.logDebug;

/**
 * Receives "com.lorsatia.tbird.DEBUG_COMMANDS" (registered at run time by TweetyBirdBase) and runs
 * the command it carries ("debug_cmd_id") through TweetyBirdDebugJobService.
 */
public class TweetyBirdBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TBBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which is forwarded unchanged like any other id.
        int commandId = intent.getIntExtra("debug_cmd_id", -1);
        logDebug(TAG, "<-> onReceive(debug_cmd_id: " + commandId + ")");

        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("debug_cmd_id", commandId);
        TweetyBirdDebugJobService.schedule(context, bundle);
    }
}

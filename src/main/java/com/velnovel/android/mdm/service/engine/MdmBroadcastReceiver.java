package com.velnovel.android.mdm.service.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.mdm.service.MyDataManagerService;

import unnamed.EngineInterface;
import unnamed.Logger;

/**
 * A BroadcastReceiver that starts the service if needed and forwards received intents to the engine.
 */
public class MdmBroadcastReceiver extends BroadcastReceiver {

    /** Intent handler */
    EngineInterface intentHandler = null;

    /**
     * Runs on the main thread for every registered broadcast. If the service cannot be brought up,
     * the intent is dropped rather than queued.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("MdmBroadcastReceiver", "Received intent: " + intent.getAction());

        // Start service if it is not running
        if(!MyDataManagerService.isRunning()) {
            MyDataManagerService.startWithApiKey(context);
        }

        // Forward intent to engine only if service is running
        if (MyDataManagerService.isRunning()) {

            // The handler is looked up once per receiver instance and reused for later broadcasts.
            if (intentHandler == null) {
                intentHandler = EngineController.getInstance();
            }

            intentHandler.handleIntent(intent);

        }
    }
}

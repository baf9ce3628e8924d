/*
 * Receives Engine events over Binder through the IEngineEventListener stub and passes each one to
 * one Android Handler as a Message, using the same pattern as Callback. Five events carry no data
 * and send only a what code: database available, alerts triggered, usage updated, configuration
 * changed and persistent store ready. The other events put their value in obj, with primitive
 * values autoboxed. The usage access event also sets arg1 to MESSAGE_IGNORE_PAUSE so the receiver
 * can tell it apart. There is one shared instance from getInstance(), and setHandler() can
 * redirect all later events.
 */
package com.velnovel.android.mdm.common.sdk.implementation;

import android.os.Handler;
import android.os.Message;

import com.velnovel.android.mdm.common.sdk.IEngineEventListener;
import com.velnovel.android.mdm.common.sdk.entities.AppOperationStates;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.common.sdk.enums.AsyncMessageEnum;

import unnamed.TbirdLogger;

/**
 * Entry point to AIDL generated event listener, this singleton publishes the inbound data to the listener via its Handler
 * 
 */
public class EngineEventListener extends IEngineEventListener.Stub {

    // Constants
    public static final int MESSAGE_IGNORE_PAUSE = 1;
    
	// Members
	private static final String TAG = "EngineEventListener";
	/**
	 * This takes whatever AsyncHandler.getInstance() returns, as Callback does. Each class keeps
	 * its own field, so calling setHandler here does not change where Callback sends its messages.
	 */
	private Handler mHandler = AsyncHandler.getInstance();
    /**
     * This is volatile so that the unlocked check in getInstance() never sees a partly constructed
     * listener.
     */
    private static volatile EngineEventListener mInstance = null;

	/**
	 * Private constructor
	 */
	private EngineEventListener() {
	}

    /**
     * Gets the instance of the event listener class singleton
     * @return The event listener object
     */
    public static EngineEventListener getInstance()
    {
        // After the first creation, this check returns the instance without locking.
        if (mInstance == null)
        {
            synchronized (EngineEventListener.class)
            {
                // This second check stops two threads that both found null from each creating a
                // listener.
                if (mInstance == null)
                {
                    TbirdLogger.logDebug(TAG, "--> getInstance(++ CREATED ++)");
                    mInstance = new EngineEventListener();
                }
            }
        }
        
        return mInstance;
    }

	/**
	 * Sets the Handler to receive Engine callbacks
	 * @param handler Your Handler
	 * @return Instance of the event listener
	 */
	public EngineEventListener setHandler(Handler handler) {
		// The class has no getter, unlike Callback. The handler must be non-null, because every
		// event calls obtainMessage on it.
		mHandler = handler;
		return this;
	}

    @Override
    public void onEngineStateChanged(boolean isRunning) {
        TbirdLogger.logDebug(TAG, TbirdLogger.format("--> onEngineStateChanged(%s)", String.valueOf(isRunning)));
        try
        {
            // The running flag is boxed into obj as a Boolean, with arg1 left at 0.
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.EngineStateChanged.toMessageCode(), Boolean.valueOf(isRunning));
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onEngineStateChanged()");
        }        
    }

    @Override
    public void onDatabaseAvailable() {
        TbirdLogger.logDebug(TAG, TbirdLogger.format("--> onDatabaseAvailable()"));
        try
        {
            // Only the what code is set, so obj is null and arg1 and arg2 are 0. The event itself
            // is the whole signal.
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.DatabaseAvailable.toMessageCode());
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onDatabaseAvailable()");
        }                
    }

    @Override
    public void onDatabaseMigrationProgress(int percentComplete) {
        TbirdLogger.logDebug(TAG, TbirdLogger.format("--> onDatabaseMigrationProgress(%d)", percentComplete));
        try
        {
            // Message has no obtainMessage(int, int), so percentComplete is autoboxed into obj.
            // For example, 42 arrives as msg.obj Integer 42 while arg1 stays 0, so receivers must
            // read obj, not arg1.
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.DatabaseMigrationProgress.toMessageCode(), percentComplete);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onDatabaseMigrationProgress()");
        }                        
    }

    @Override
    public void onAlertsTriggered() {
        TbirdLogger.logDebug(TAG, "--> onAlertsTriggered()");
        try {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.AlertsTriggered.toMessageCode());
            mHandler.sendMessage(msg);
        } finally {
            TbirdLogger.logDebug(TAG, "<-- onAlertsTriggered()");
        }
    }
    
    @Override
    public void onUsageUpdated() {
        TbirdLogger.logDebug(TAG, "--> onUsageUpdated()");
        try {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.UsageUpdated.toMessageCode());
            mHandler.sendMessage(msg);
        } finally {
            TbirdLogger.logDebug(TAG, "<-- onUsageUpdated()");
        }
    }
    
    @Override
    public void onConfigurationChanged() {
        TbirdLogger.logDebug(TAG, "--> onConfigurationChanged()");
        try {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.ConfigurationChanged.toMessageCode());
            mHandler.sendMessage(msg);
        } finally {
            TbirdLogger.logDebug(TAG, "<-- onConfigurationChanged()");
        }
    }
    

	@Override
	public void onSharedPlanUsageUpdated(ServerResponseCodeEnum serverResponseCode) 
	{
		TbirdLogger.logDebug(TAG, "onSharedPlanUsageUpdated");
		try 
		{
			// Both shared plan events carry a ServerResponseCodeEnum in obj. They differ only by
			// the SharedPlanUsageUpdated or SharedPlanGroupDetailsUpdated code.
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanUsageUpdated.toMessageCode(), serverResponseCode);
			mHandler.sendMessage(msg);
		} 
		finally 
		{
			TbirdLogger.logDebug(TAG, "<-- onConfigurationChanged()");
		}
	}
    
	@Override
	public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum serverResponseCode) 
	{
		TbirdLogger.logDebug(TAG, "onSharedPlanGroupDetailsUpdated");
		try 
		{
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanGroupDetailsUpdated.toMessageCode(), serverResponseCode);
			mHandler.sendMessage(msg);
		} 
		finally 
		{
			TbirdLogger.logDebug(TAG, "<-- onConfigurationChanged()");
		}
	}
    
	@Override
	public void onLocationSettingsChanged(boolean locationEnabled) 
	{
		TbirdLogger.logDebug(TAG, "onLocationSettingsChanged");
		try 
		{
			// The primitive locationEnabled is autoboxed, so msg.obj holds a Boolean.
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.LocationSettingsChanged.toMessageCode(), locationEnabled);
			mHandler.sendMessage(msg);
		} 
		finally 
		{
			TbirdLogger.logDebug(TAG, "<-- onLocationSettingsChanged()");
		}
	}
	
	@Override
    public void onAppOpsModeChanged(AppOperationStates appOpsStates) {
		TbirdLogger.logDebug(TAG, "onAppOpsModeChanged");
		try {
			// The AppOperationStates object received over Binder goes into obj as it is.
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.AppOpsModeChanged.toMessageCode(), appOpsStates);
			mHandler.sendMessage(msg);
		} finally {
			TbirdLogger.logDebug(TAG, "<-- onAppOpsModeChanged()");
		}
	}
	
	@Override
	public void onAutomationHelper(AutomationTaskEnum task) {
		// The task is both written into the log text and sent in obj under the AutomationHelper
		// code.
		TbirdLogger.logDebug(TAG, TbirdLogger.format("onAutomationHelper(%s)", task));
		try {
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.AutomationHelper.toMessageCode(), task);
			mHandler.sendMessage(msg);
		} finally {
			TbirdLogger.logDebug(TAG, "<-- onAutomationHelper()");
		}
	}
	
	@Override
	public void onPersistentStoreReady() {
		TbirdLogger.logDebug(TAG, "--> onPersistentStoreReady()");
		try {
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.PersistentStoreReady.toMessageCode());
			mHandler.sendMessage(msg);
		} finally {
			TbirdLogger.logDebug(TAG, "<-- onPersistentStoreReady()");
		}
	}
	
    @Override
    public void onUsageAccessPermissionGranted(String packageStatsAction) {
        TbirdLogger.logDebug(TAG, TbirdLogger.format("--> onUsageAccessPermissionGranted(%s)", packageStatsAction));
        try {
            // The action string travels in obj. Every other event from this class leaves arg1 at
            // 0, so this event is the only one marked.
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.UsageAccessPermissionGranted.toMessageCode(), packageStatsAction);
            // mark the message with MESSAGE_IGNORE_PAUSE in arg1
            msg.arg1 = MESSAGE_IGNORE_PAUSE;
            // arg1 has to be set before sendMessage, because once the message is queued the
            // Handler's thread may read it at any time.
            mHandler.sendMessage(msg);
        } finally {
            TbirdLogger.logDebug(TAG, "<-- onUsageAccessPermissionGranted()");
        }
    }
}

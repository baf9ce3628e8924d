/*
 * Receives the Engine's ICallback results, which arrive over Binder, and passes each one on to one
 * Android Handler as a Message. Every override does the same thing: it takes a pooled Message,
 * sends it, and logs in a finally block. The Message's what is the AsyncMessageEnum code and its
 * obj is the payload. Callers share one instance from getInstance() and can change the target with
 * setHandler(). Until then the target is the Handler from AsyncHandler.getInstance(). The payloads
 * are then handled on that Handler's own thread, in the order they were queued.
 */
package com.velnovel.android.mdm.common.sdk.implementation;

import android.os.Handler;
import android.os.Message;

import com.velnovel.android.mdm.common.sdk.ICallback;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.mdm.common.sdk.entities.TimestampResponse;
import com.velnovel.android.mdm.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.UsageResponse;
import com.velnovel.android.mdm.common.sdk.enums.AsyncMessageEnum;

import java.util.List;
import java.util.Locale;

import unnamed.TbirdLogger;

/**
 * Entry point to AIDL generated callback responses, this singleton publishes the inbound data to the listener via its Handler
 * 
 */
public class Callback extends ICallback.Stub
{

	// Members
	private static final String TAG = "CallbackImpl";
	/**
	 * This starts as the AsyncHandler instance, so callbacks go there unless setHandler is called.
	 * Each callback reads the field again, so a new Handler takes effect from the next callback.
	 */
	private Handler mHandler = AsyncHandler.getInstance();
	/**
	 * This is volatile so that a thread passing the unlocked check in getInstance() cannot see a
	 * reference to an object that is not fully built.
	 */
	private static volatile Callback sInstance;

	/**
	 * Private constructor
	 */
	private Callback()
	{
	}

    /**
     * Gets the instance of the callback class
     * @return The callback object
     */
    public static Callback getInstance()
    {
        // Once the instance exists, this check returns it without taking the lock.
        if (sInstance == null)
        {
            synchronized (Callback.class)
            {
                // Two threads can both pass the outer check. Checking again inside the lock means
                // only the first one creates the instance.
                if (sInstance == null) 
                {
                    TbirdLogger.logDebug(TAG, "<--> getInstance(++ CREATED ++)");
                    sInstance = new Callback();
                }
            }
        }

        return sInstance;
    }

	/**
	 * Sets the Handler to receive Engine callbacks
	 * @param handler Your Handler
	 * @return Instance of the callback
	 */
	public Callback setHandler(Handler handler)
	{
		// The handler must be non-null before the next callback, because every callback calls
		// obtainMessage on it. Messages already sent stay with the Handler they were obtained
		// from, because obtainMessage binds each Message to its Handler. Returning this allows
		// getInstance().setHandler(h) as one expression.
		mHandler = handler;
		return this;
	}

	/**
	 * Gets the Handler that will receive the Engine callbacks
	 * @return Instance of the callback's Handler
	 */
	public Handler getHandler()
	{
		return mHandler;
	}


    @Override
    public void onCheckedDatabaseConnection(boolean isConnected)
    {
        try
        {
            // Boolean.valueOf boxes the flag so it can travel as msg.obj. The receiver casts it
            // back, so true arrives as Boolean.TRUE.
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.CheckedDatabaseConnection.toMessageCode(), Boolean.valueOf(isConnected));
            mHandler.sendMessage(msg);
        }
        finally
        {
            // The finally block writes this log even when obtainMessage or sendMessage throws. The
            // exception then still goes back to the Binder caller.
            TbirdLogger.logDebug(TAG, "<-- onFetchedActiveSubscriber()");
        }
    }

	@Override
	public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> triggeredAlerts)
	{
		TbirdLogger.logDebug(TAG, "--> onFetchedAllTriggeredAlerts()");
		try
		{
			// The received list is placed in obj as it is, so the receiver gets this same list
			// reference.
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedAllTriggeredAlerts.toMessageCode(), triggeredAlerts);
			mHandler.sendMessage(msg);
		}
		finally
		{
			TbirdLogger.logDebug(TAG, "<-- onFetchedAllTriggeredAlerts()");
		}
	}

	@Override
	public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> triggeredAlerts)
	{
		TbirdLogger.logDebug(TAG, "--> onFetchedAllTriggeredAlertsForPlan()");
		try
		{
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedAllTriggeredAlertsForPlan.toMessageCode(), triggeredAlerts);
			mHandler.sendMessage(msg);
		}
		finally
		{
			TbirdLogger.logDebug(TAG, "<-- onFetchedAllTriggeredAlertsForPlan()");
		}
	}
	
	/**
	 * This method and the three that follow all carry a UsageResponse. Only the what code tells
	 * the receiver which request the response answers.
	 */
	@Override
	public void onFetchedRawUsage(UsageResponse usageResponse)
	{
		TbirdLogger.logDebug(TAG, "--> onFetchedRawUsage()");
		try
		{
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedRawUsage.toMessageCode(), usageResponse);
			mHandler.sendMessage(msg);
		}
		finally
		{
			TbirdLogger.logDebug(TAG, "<-- onFetchedRawUsage()");
		}
	}
	
	@Override
	public void onFetchedUsage(UsageResponse usageResponse)
	{
		TbirdLogger.logDebug(TAG, "--> onFetchedUsage()");
		try
		{
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedUsage.toMessageCode(), usageResponse);
			mHandler.sendMessage(msg);
		}
		finally
		{
			TbirdLogger.logDebug(TAG, "<-- onFetchedUsage()");
		}
	}
	
	@Override
	public void onFetchedUsageInRegion(UsageResponse usageResponse)
	{
		TbirdLogger.logDebug(TAG, "--> onFetchedUsageInRegion()");
		try
		{
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedUsageInRegion.toMessageCode(), usageResponse);
			mHandler.sendMessage(msg);
		}
		finally
		{
			TbirdLogger.logDebug(TAG, "<-- onFetchedUsageInRegion()");
		}
	}

	@Override
	public void onFetchedTotalUsage(UsageResponse response)
	{
        TbirdLogger.logDebug(TAG, "--> onFetchedTotalUsage()");
        try
        {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedTotalUsage.toMessageCode(), response);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onFetchedTotalUsage()");
        }
	}
	
	@Override
	public void onFetchedEarliestUsageDate(TimestampResponse response)
	{
        TbirdLogger.logDebug(TAG, "--> onFetchedEarliestUsageDate()");
        try
        {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedEarliestUsageDate.toMessageCode(), response);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onFetchedEarliestUsageDate()");
        }
	}
		
	/**
	 * Export and import both deliver an ImportExportResponse, so receivers must tell them apart by
	 * the ExportedDatabase or ImportedDatabase code.
	 */
	@Override
	public void onExportedDatabase(ImportExportResponse response)
	{
        TbirdLogger.logDebug(TAG, "--> onExportedDatabase()");
        try
        {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.ExportedDatabase.toMessageCode(), response);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onExportedDatabase()");
        }
	}

	@Override
	public void onImportedDatabase(ImportExportResponse response)
	{
        TbirdLogger.logDebug(TAG, "--> onImportedDatabase()");
        try
        {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.ImportedDatabase.toMessageCode(), response);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onImportedDatabase()");
        }
	}

	
    @Override
    public void onSharedPlanResponse(SharedPlanResponse response)
	{
        TbirdLogger.logDebug(TAG, "--> onSharedPlanResponse()");
        try
        {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanResponse.toMessageCode(), response);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onSharedPlanResponse()");
        }
	}
	
	@Override
	public void onFetchedDatabaseExtract(String file)
	{
        TbirdLogger.logDebug(TAG, "--> onFetchedDatabaseExtract()");
        try
        {
            // The String file is sent as obj unchanged. Nothing here checks it for null or for
            // whether the file exists.
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedDatabaseExtract.toMessageCode(), file);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onFetchedDatabaseExtract()");
        }

	}

	@Override
	public void onFetchedDebugPackage(String file)
	{
        TbirdLogger.logDebug(TAG, "--> onFetchedDebugPackage()");
        try
        {
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.FetchedDebugPackage.toMessageCode(), file);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onFetchedDebugPackage()");
        }

	}

	@Override
	public void onDebugGenerateDataComplete(AutomationTaskEnum reason)
	{
        TbirdLogger.logDebug(TAG, "--> onDebugGenerateDataComplete()");
        try
        {
            // This goes out under the DataGenerationComplete code, not a code named after the
            // method, so a receiver must match on that code. The AutomationTaskEnum value travels
            // in obj.
            Message msg = mHandler.obtainMessage(AsyncMessageEnum.DataGenerationComplete.toMessageCode(), reason);
            mHandler.sendMessage(msg);
        }
        finally
        {
            TbirdLogger.logDebug(TAG, "<-- onDebugGenerateDataComplete()");
        }
	}

	@Override
	public void onCheckedNewVersionNotification(boolean isNewVersion)
	{
		// A fixed Locale keeps the formatted log text the same whatever the device's locale.
		// Boolean.toString gives "true" or "false".
		TbirdLogger.logDebug(TAG, String.format(Locale.CANADA, "--> onCheckedNewVersionNotification(%s)", Boolean.toString(isNewVersion)));
		try
		{
			// As with the database check, the flag is boxed into obj. A receiver for this code
			// reads msg.obj as a Boolean.
			Message msg = mHandler.obtainMessage(AsyncMessageEnum.CheckVersionUpdateNotification.toMessageCode(), Boolean.valueOf(isNewVersion));
			mHandler.sendMessage(msg);
		}
		finally
		{
			TbirdLogger.logDebug(TAG, "<-- onCheckedNewVersionNotification()");
		}
	}	
}

/*
 * Delivers asynchronous results and service events, posted as Messages, to one registered
 * IDataManagerServiceActivity on the handler's thread. A single shared instance is created lazily
 * with double-checked locking. The no-argument Handler constructor binds it to the Looper of
 * whichever thread first calls getInstance. Message.what carries an AsyncMessageEnum code and obj
 * carries the payload, whose type must match the cast in that code's case. Delivery starts paused,
 * so a caller must register an activity with setActivity and call setPaused(false) before ordinary
 * messages reach it; only messages with arg1 == 1 bypass that gate.
 */
package com.velnovel.android.mdm.common.sdk.implementation;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AppOperationStates;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.mdm.common.sdk.entities.TimestampResponse;
import com.velnovel.android.mdm.common.sdk.entities.UsageResponse;
import com.velnovel.android.mdm.common.sdk.enums.AsyncMessageEnum;
import com.velnovel.android.mdm.common.sdk.interfaces.IDataManagerServiceActivity;

import java.util.List;

import unnamed.TbirdLogger;

/**
 * Dispatches asynchronous messages to the registered activity.
 */
public class AsyncHandler extends Handler
{
	private static final String TAG = AsyncHandler.class.getSimpleName();

	/**
	 * This is the single receiver of every callback; calling setActivity replaces it.
	 */
	private IDataManagerServiceActivity mActivity = null;
	/**
	 * It starts true, so messages that arrive before setPaused(false) are dropped unless arg1 is
	 * 1.
	 */
	private boolean mPaused = true;

	/**
	 * The field is volatile so the unlocked first check in getInstance never sees a partly
	 * constructed handler.
	 */
	private static volatile AsyncHandler mInstance;

	private AsyncHandler()
	{
	}

	public static AsyncHandler getInstance()
	{
		if (mInstance == null)
		{
			synchronized (AsyncHandler.class)
			{
				if (mInstance == null)
				{
					TbirdLogger.logDebug(TAG, "<--> getInstance(++ CREATED ++)");
					mInstance = new AsyncHandler();
				}
			}
		}

		return mInstance;
	}

	public void setActivity(final IDataManagerServiceActivity activity)
	{
		mActivity = activity;
	}

	public IDataManagerServiceActivity getActivity()
	{
		return mActivity;
	}

	// Indicates whether callbacks should be ignored, except for messages with arg1 == 1
	public void setPaused(boolean paused)
	{
		mPaused = paused;
	}

	public boolean getIsPaused()
	{
		return mPaused;
	}


	/**
	 * Passes a message on to the registered activity.<p/>
	 * Messages are ignored while paused or without an activity, unless arg1 is 1.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		TbirdLogger.logDebug(TAG, "--> handleMessage(" + msg.what + ")");

		// Dropped messages are not queued, so anything posted while paused or with no activity is
		// lost.
		if ((mPaused || mActivity == null) && msg.arg1 != 1)
		{
			// Intercepts messages to be ignored and prevents them from getting processed
			return;
		}

		// Codes with no case below, such as FetchedActiveSubscriber,
		// FetchedLeanplumRetentionCheckIns, PersistentStoreReady and
		// CheckVersionUpdateNotification, reach the default branch.
		AsyncMessageEnum messageCode = AsyncMessageEnum.fromMessageCode(msg.what);

		switch (messageCode)
		{
		// Data Manager
		case FetchedAllTriggeredAlerts:
			List allTriggeredAlerts = (List)msg.obj;
			mActivity.onFetchedAllTriggeredAlerts(allTriggeredAlerts);
			break;
		case FetchedAllTriggeredAlertsForPlan:
			List triggeredAlerts = (List)msg.obj;
			mActivity.onFetchedAllTriggeredAlertsForPlan(triggeredAlerts);
			break;
		case FetchedRawUsage:
			final UsageResponse rawUsage = (UsageResponse)msg.obj;
			mActivity.onFetchedRawUsage(rawUsage);
			break;
		case FetchedUsage:
			final UsageResponse usage = (UsageResponse)msg.obj;
			mActivity.onFetchedUsage(usage);
			break;
		case FetchedUsageInRegion:
			final UsageResponse usageInRegion = (UsageResponse)msg.obj;
			mActivity.onFetchedUsageInRegion(usageInRegion);
			break;
		case FetchedTotalUsage:
			final UsageResponse totalUsage = (UsageResponse)msg.obj;
			mActivity.onFetchedTotalUsage(totalUsage);
			break;
		case FetchedEarliestUsageDate:
			final TimestampResponse earliestUsageDate = (TimestampResponse)msg.obj;
			mActivity.onFetchedEarliestUsageDate(earliestUsageDate);
			break;
		case CheckedDatabaseConnection:
			// The payload is parsed through toString, so either a Boolean or a String works. Any
			// text other than "true", compared without case, gives false.
			final Boolean isConnected = Boolean.parseBoolean(msg.obj.toString());
			mActivity.onCheckedDatabaseConnection(isConnected);
			break;
		case ExportedDatabase:
			final ImportExportResponse exportDatabaseResponse = (ImportExportResponse)msg.obj;
			mActivity.onExportedDatabase(exportDatabaseResponse);
			break;
		case ImportedDatabase:
			final ImportExportResponse importDatabaseResponse = (ImportExportResponse)msg.obj;
			mActivity.onImportedDatabase(importDatabaseResponse);
			break;
			// MdmService
		case EngineStateChanged:
			// The cast unboxes, so obj must be a Boolean here.
			final boolean isStarted = (Boolean)msg.obj;
			// The callback can throw RemoteException. It is dropped without logging, so the
			// message counts as handled either way.
			try
			{
				mActivity.onEngineStateChanged(isStarted);
			}
			catch (RemoteException e)
			{
			}
			break;
		case DatabaseAvailable:
			try
			{
				mActivity.onDatabaseAvailable();
			}
			catch (RemoteException e)
			{
			}
			break;
		case DatabaseMigrationProgress:
			// obj carries the migration percent as an Integer.
			final int databaseMigrationPercentComplete = (Integer)msg.obj;
			try
			{
				mActivity.onDatabaseMigrationProgress(databaseMigrationPercentComplete);
			}
			catch (RemoteException e)
			{
			}
			break;
		case AlertsTriggered:
			try
			{
				mActivity.onAlertsTriggered();
			}
			catch (RemoteException e)
			{
			}
			break;
		case UsageUpdated:
			try
			{
				mActivity.onUsageUpdated();
			}
			catch (RemoteException e)
			{
			}
			break;
		case ConfigurationChanged:
			try
			{
				mActivity.onConfigurationChanged();
			}
			catch (RemoteException e)
			{
			}
			break;
		case SharedPlanResponse:
			// This call sits outside any try block, so the Java compiler guarantees that
			// onSharedPlanResponse declares no checked exception.
			final SharedPlanResponse sharedPlanResponse = (SharedPlanResponse)msg.obj;
			mActivity.onSharedPlanResponse(sharedPlanResponse);
			break;
		case SharedPlanUsageUpdated:
			ServerResponseCodeEnum sharedPlanUsageUpdatedServerResponse = (ServerResponseCodeEnum)msg.obj;
			try
			{
				mActivity.onSharedPlanUsageUpdated(sharedPlanUsageUpdatedServerResponse);
			}
			catch (RemoteException e)
			{
			}
			break;
		case SharedPlanGroupDetailsUpdated:
			ServerResponseCodeEnum sharedPlanGroupDetailsUpdatedServerResponse = (ServerResponseCodeEnum)msg.obj;
			try
			{
				mActivity.onSharedPlanGroupDetailsUpdated(sharedPlanGroupDetailsUpdatedServerResponse);
			}
			catch (RemoteException e)
			{
			}
			break;
		case FetchedDatabaseExtract:
			final String fetchedDatabaseExtractMessageCode = (String)msg.obj;
			mActivity.onFetchedDatabaseExtract(fetchedDatabaseExtractMessageCode);
			break;
		case FetchedDebugPackage:
			final String fetchedDebugPackageMessageCode = (String)msg.obj;
			mActivity.onFetchedDebugPackage(fetchedDebugPackageMessageCode);
			break;

			// LocationManager
		case LocationSettingsChanged:
			boolean isLocationSettingsAppropriate = (Boolean)msg.obj;
			try
			{
				mActivity.onLocationSettingsChanged(isLocationSettingsAppropriate);
			}
			catch (RemoteException e)
			{
			}
			break;

			// AppOps
		case AppOpsModeChanged:
			AppOperationStates appOperationStates = (AppOperationStates)msg.obj;
			try
			{
				mActivity.onAppOpsModeChanged(appOperationStates);
			}
			catch (RemoteException e)
			{
				// Unlike the earlier cases, a failed AppOps callback is logged as an error.
				TbirdLogger.logError(TAG, "Caught RemoteException on AppOpsModeChanged. e: " + e.getMessage());
			}
			break;
		case AutomationHelper:
			AutomationTaskEnum completedTask = (AutomationTaskEnum)msg.obj;

			try
			{
				mActivity.onAutomationHelper(completedTask);
			}
			catch (RemoteException e)
			{
				TbirdLogger.logError(TAG, "Caught RemoteException on AutomationHelper. e: " + e.getMessage());
			}

			break;

		case DataGenerationComplete:
			// The data-generation result reuses the AutomationTaskEnum payload type.
			AutomationTaskEnum debugGeneratedData = (AutomationTaskEnum)msg.obj;
			mActivity.onDebugGenerateDataComplete(debugGeneratedData);
			break;
		case UsageAccessPermissionGranted:
			try
			{
				String packageName = (String)msg.obj;
				mActivity.onUsageAccessPermissionGranted(packageName);
			}
			catch (RemoteException e)
			{
				TbirdLogger.logError(TAG, "Caught RemoteException on UsageAccessPermissionGranted. e: " + e.getMessage());
			}
			break;
		default:
			// The raw what value is logged, since an unhandled code has no case to name it.
			TbirdLogger.logWarning(TAG, "Unknown message [" + msg.what + "]");
		}

		// Messages that were dropped at the pause check return before this exit log.
		TbirdLogger.logDebug(TAG, "<-- handleMessage()");
	}
}

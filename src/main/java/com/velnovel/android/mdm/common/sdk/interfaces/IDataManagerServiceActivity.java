/*
 * Declares the callbacks through which an activity receives results. The first group answers
 * requests (alerts, usage, the earliest usage date, database checks, import and export,
 * shared-plan and debug output), each with its result object. The second group reports engine and
 * service events and alone declares RemoteException, so those calls can forward over a binder and
 * surface that failure to the caller.
 */
package com.velnovel.android.mdm.common.sdk.interfaces;

import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AppOperationStates;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.mdm.common.sdk.entities.TimestampResponse;
import com.velnovel.android.mdm.common.sdk.entities.UsageResponse;

import java.util.List;

/**
 * Activity that AsyncHandler hands the service's results and engine events to. The engine event
 * callbacks may throw RemoteException.
 */
public interface IDataManagerServiceActivity
{
    // Data Manager
    public void onFetchedAllTriggeredAlerts(List<ITriggeredAlert> triggeredAlerts);
    public void onFetchedAllTriggeredAlertsForPlan(List<ITriggeredAlert> triggeredAlerts);
    /**
     * Raw, plain, in-region and total usage all arrive as a UsageResponse; the callback name, not
     * the parameter type, tells which request is being answered.
     */
    public void onFetchedRawUsage(UsageResponse response);
    public void onFetchedUsage(UsageResponse response);
    public void onFetchedUsageInRegion(UsageResponse response);
    public void onFetchedTotalUsage(UsageResponse response);
    public void onFetchedEarliestUsageDate(TimestampResponse response);
    public void onCheckedDatabaseConnection(boolean connected);
    public void onExportedDatabase(ImportExportResponse response);
    public void onImportedDatabase(ImportExportResponse response);
    public void onSharedPlanResponse(SharedPlanResponse response);
    /**
     * Both results arrive as a file path string rather than as the data itself.
     */
    public void onFetchedDatabaseExtract(String responseFilePath);
    public void onFetchedDebugPackage(String filePath);
    public void onDebugGenerateDataComplete(AutomationTaskEnum automationTaskEnum);

    // MdmService
    public void onEngineStateChanged(boolean isStarted) throws RemoteException;
    public void onDatabaseAvailable() throws RemoteException;
    /**
     * percentComplete is a plain int; the interface sets no range on it.
     */
    public void onDatabaseMigrationProgress(int percentComplete) throws RemoteException;
    public void onAlertsTriggered() throws RemoteException;
    public void onUsageUpdated() throws RemoteException;
    public void onConfigurationChanged() throws RemoteException;
    /**
     * Shared-plan updates carry the server's result code rather than the updated data.
     */
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum serverResponse) throws RemoteException;
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum serverResponse) throws RemoteException;
    public void onLocationSettingsChanged(boolean isLocationSettingsAppropriate) throws RemoteException;
    public void onAppOpsModeChanged(AppOperationStates appOperationStates) throws RemoteException;
    public void onAutomationHelper(AutomationTaskEnum completedTask) throws RemoteException;
    public void onUsageAccessPermissionGranted(String packageName) throws RemoteException;
}

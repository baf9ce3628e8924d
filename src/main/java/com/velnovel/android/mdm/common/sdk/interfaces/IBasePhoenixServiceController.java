package com.velnovel.android.mdm.common.sdk.interfaces;

import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.CloudAccountInfo;

import java.util.List;

/**
 * Declares the controller that AstroAsyncHandler stores under BaseController's name. Sync methods
 * return their result to the caller, async ones return void, and the handler calls the on*
 * callbacks for its messages. The handler makes those calls only while it is unpaused or the
 * message's arg1 is 1, and skips them when no controller is registered.
 */
public interface IBasePhoenixServiceController 
{
	public boolean syncCheckDatabaseConnection();
	public void asyncCheckDatabaseConnection();
	
	public boolean syncCancelRequest(String packageName);
	public boolean syncCancelRequests(List<String> packageNames);
	
	public boolean syncGetReportingEnabled();
	public void syncSetReportingEnabled(boolean enabled);
	
	public String syncFetchPreference(String key, String defaultValue);
	public boolean syncUpdatePreference(String key, String value);
	
	public void syncStoreCloudAccountInfo(CloudAccountInfo cloudAccountInfo);
	public void syncStoreCloudAccountInfo(List<CloudAccountInfo> cloudAccounts);
	
	public void syncSendCheckInWithReason(CheckInReasonEnum reason);
	public void syncSendCheckInWithReason(CheckInReasonEnum reason, boolean forceUpdate);

	public void syncSetIgnoreCurrentVersionUpdate();
	public void asyncShouldShowNewVersionNotification(); 
	
	public int syncFetchAppOpenCountsForUid(long uid, long startDate, long endDate);
    
    public void checkIsConnectedToEngine();
    
	// callback methods
	public void onAutomationHelper(AutomationTaskEnum type);
	/**
	 * The handler passes Boolean.valueOf of the message object's string form, so only text equal
	 * to true, ignoring case, gives true.
	 */
	public void onCheckedDatabaseConnection(boolean connected);
	public void onPersistentStoreReady();
	/**
	 * Receives the message object cast to Boolean and unboxed, so whoever posts the message must
	 * supply a non-null Boolean.
	 */
	public void onShouldShowNewVersionNotification(boolean shouldShow);
	
	public void onUsageAccessPermissionGranted(String packageName);
}

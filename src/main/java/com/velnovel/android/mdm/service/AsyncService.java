/*
 * Implements the server side of the IAsyncService binder interface, turning each client call into
 * work on the calling thread and, for most methods, a reply through the ICallback the client
 * passed in. Usage queries are bracketed by the host's startRequest and finishRequest keyed by the
 * caller's guid, delegate to a PlanLookup built around the host, and turn any missing result into
 * an Empty UsageResponse stamped with the guid, filter and category. Shared-plan network requests
 * go to the SharedPlanManager fetched from the host's data manager on each call, wrapped in a
 * SharedPlanRequestCallback tagged with the request type. Other methods read the PreferenceStore
 * singleton or triggered alerts from the persistent context, or hand off to new debug and
 * permission helper objects.
 */
package com.velnovel.android.mdm.service;

import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.IAsyncService;
import com.velnovel.android.mdm.common.sdk.ICallback;
import com.velnovel.android.mdm.common.sdk.entities.GeoRegion;
import com.velnovel.android.mdm.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.MdmDate;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.mdm.common.sdk.entities.TimestampResponse;
import com.velnovel.android.mdm.common.sdk.entities.TimestampResponseTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.mdm.common.sdk.entities.UsageResponse;
import com.velnovel.android.mdm.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.mdm.common.sdk.interfaces.ITriggeredAlert;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.SharedPlanManager;
import unnamed.DebugDataGenerator;
import unnamed.PreferenceStore;
import unnamed.TriggeredAlertUtils;
import unnamed.PermissionStateHandler;

@SuppressWarnings({ "unused", "static-access" })
public class AsyncService extends IAsyncService.Stub
{
	/*
	  +--------------------------------------+
	  | GLOBALS                              |
	  +--------------------------------------+
	 */  
	
	private ServiceHost dataComponent;		
	// Answers the Data and FaceTime branches of fetchUsage and fetchUsageInRegion; built once in
	// the constructor around the same host.
	private PlanLookup usageFetcher;

    // Supplies the full plan list when an earliest-date query passes null for plans.
    private PlanQuery planRepository;
	
	/*
	  +--------------------------------------+
	  | INITIALIZATION                       |
	  +--------------------------------------+
	 */  
    
	public AsyncService(ServiceHost dataComponent)
	{
		// Must be assigned before the helpers below are built, since both read this field;
		// reversing the order would hand them null.
		this.dataComponent = dataComponent;

		this.usageFetcher = new DefaultPlanLookup(this.dataComponent);
        this.planRepository = new DefaultPlanQuery(this.dataComponent);
        
	}   
	
	/*
	  +--------------------------------------+
	  | INTERNAL HELPER                      |
	  +--------------------------------------+
	 */ 
	
	private SharedPlanManager getSharedPlanService()
	{
		// Looked up on every call rather than cached, so each shared-plan request uses whatever
		// manager the data manager holds at that moment.
		return dataComponent.getDataManager().getSharedPlanManager();
	}  
	
	/*
	  +--------------------------------------+
	  | ASYNC SERVICE METHODS(IAsyncService) |
	  +--------------------------------------+
	 */  
    
	@Override
	public void checkDatabaseConnection(ICallback callback) throws RemoteException
	{
		// Passes a fixed 15000L argument to the host's check and forwards its result unchanged to
		// the client.
		callback.onCheckedDatabaseConnection(this.dataComponent.checkDatabaseConnection(15000L));
	}
	

	@Override
	public void fetchAllTriggeredAlerts(ICallback callback) throws RemoteException
	{
		List<TriggeredAlert> triggeredAlerts = new ArrayList<TriggeredAlert>();
		
		// Each returned element must be a TriggeredAlert or a subtype; any other ITriggeredAlert
		// makes the cast throw ClassCastException and the callback is never reached.
		for(ITriggeredAlert itriggeredAlert : TriggeredAlertUtils.getTriggeredAlerts(dataComponent.getDataManager().getPersistentContext()))
		{
			triggeredAlerts.add((TriggeredAlert)itriggeredAlert);
		}		

		// The list is new per call, so an empty store yields an empty list, not null.
		callback.onFetchedAllTriggeredAlerts(triggeredAlerts);
	}
	
	@Override
	public void fetchTriggeredAlertsForPlan(PlanConfig plan, ICallback callback) throws RemoteException
	{
		List<TriggeredAlert> triggeredAlertsForPlan = new ArrayList<TriggeredAlert>();
		
		// Same cast precondition as fetchAllTriggeredAlerts; filtering by plan is left entirely to
		// TriggeredAlertUtils.
		for(ITriggeredAlert itriggeredAlert : TriggeredAlertUtils.getTriggeredAlertsForPlan(dataComponent.getDataManager().getPersistentContext(), plan))
		{
			triggeredAlertsForPlan.add((TriggeredAlert)itriggeredAlert);
		}		
		
		callback.onFetchedAllTriggeredAlertsForPlan(triggeredAlertsForPlan);
	}	
	
	@Override
	public void fetchRawUsage(String guid, long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum filterType, ICallback callback) throws RemoteException
	{			
		UsageResponse usageResponse = new UsageResponse();
		usageResponse.setGuid(guid);
		
		this.dataComponent.startRequest(guid);
		
		// The response is Empty whatever dates, plans or category are passed; only guid, filter
		// and category are echoed back.
		usageResponse.setContentType(UsageResponseTypeEnum.Empty);
		usageResponse.setFilterType(filterType);
		usageResponse.setUsageCategory(usageCategory);
		
		this.dataComponent.finishRequest(guid);
		
		callback.onFetchedUsage(usageResponse);
	}
	
	@Override
	public void fetchUsage(String guid, long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum filterType, boolean coalesceApps, boolean excludeUsageSlots, IntervalTypeEnum intervalType, int intervalSize, MdmDate offsetDate, ICallback callback) throws RemoteException
	{		
		UsageResponse usageResponse = null;
		
		// If the host refuses the guid, no fetch happens, but the code still falls through to
		// build an Empty response, call finishRequest and notify the client.
		if(this.dataComponent.startRequest(guid) == true)
		{
			// usageCategory must not be null, since switching on a null enum throws
			// NullPointerException, skipping finishRequest and the callback. Only Data and
			// FaceTime are handled; any other category, such as Voice, leaves the response null.
			switch (usageCategory)
			{
				case Data :
					usageResponse = this.usageFetcher.fetchDataUsage(startDate, endDate, plans, coalesceApps, excludeUsageSlots, intervalType, intervalSize, offsetDate, filterType);
					break;
				case FaceTime :
					// coalesceApps does not apply to FaceTime usage and is ignored
					Logger.w("AsyncService", Logger.format("Ignoring value of coalesceApps [%s]", coalesceApps));
					usageResponse = this.usageFetcher.fetchFaceTimeUsage(startDate, endDate, plans, intervalType, intervalSize, offsetDate);
					break;
			}
		}
		
		// Null here covers three cases: startRequest refused, an unhandled category, or the
		// fetcher itself returning null; all reach the client as Empty.
		if(usageResponse == null)
		{
			usageResponse = new UsageResponse();
			usageResponse.setContentType(UsageResponseTypeEnum.Empty);
		}

		// Set after the branch so fetched and Empty responses alike carry the request's guid,
		// filter and category, overwriting any values the fetcher set.
		usageResponse.setGuid(guid);
		usageResponse.setFilterType(filterType);
		usageResponse.setUsageCategory(usageCategory);
		
		// Runs whether or not startRequest succeeded, and before the callback, so the guid's
		// request is closed by the time the client hears back.
		this.dataComponent.finishRequest(guid);
		
		callback.onFetchedUsage(usageResponse);
	}		
	
	@Override
	public void fetchUsageInRegion(String guid, long startDate, long endDate, GeoRegion region, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum filterType, boolean coalesceApps, ICallback callback) throws RemoteException
	{		
		UsageResponse usageResponse = null;

		if(this.dataComponent.startRequest(guid) == true)
		{
			// Same null-category precondition as fetchUsage; only Data is fetched in a region.
			switch (usageCategory)
			{
				case Data :
					usageResponse = this.usageFetcher.fetchDataUsageInRegion(startDate, endDate, region, plans, coalesceApps, filterType);
					break;
				case FaceTime :
					// Only logs, leaving the response null so the client receives an Empty
					// response below.
					Logger.w("AsyncService", "Facetime usage in region is not supported");
					break;
			}				
		}
		
		if(usageResponse == null)
		{
			usageResponse = new UsageResponse();
			usageResponse.setContentType(UsageResponseTypeEnum.Empty);
		}
		
		usageResponse.setGuid(guid);
		usageResponse.setFilterType(filterType);
		usageResponse.setUsageCategory(usageCategory);
		
		this.dataComponent.finishRequest(guid);
		
		// Replies through onFetchedUsageInRegion, not onFetchedUsage, so clients must listen on
		// the region-specific callback.
		callback.onFetchedUsageInRegion(usageResponse);
	}
	
	@Override
	public void fetchTotalUsage(String guid, long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum filterType, ICallback callback)  throws RemoteException
	{				
		// Unlike fetchUsage there is no startRequest/finishRequest bracketing; guid, filter and
		// category are set up front because both branches keep them.
		UsageResponse usageResponse = new UsageResponse();
		usageResponse.setGuid(guid);
		usageResponse.setFilterType(filterType);
		usageResponse.setUsageCategory(usageCategory);

		// Data, Voice and Message share one path that asks PreferenceStore for a total over the
		// dates and plans; any other category, such as FaceTime, gets an Empty response and a
		// warning.
		switch (usageCategory)
		{
			case Data:
			case Voice:
			case Message:				
				usageResponse.setContentType(UsageResponseTypeEnum.TotalUsage);
				usageResponse.setTotalUsage(PreferenceStore.getInstance().fetchTotalUsage(startDate, endDate, plans, filterType, usageCategory));								
				break;
			default:
				usageResponse.setContentType(UsageResponseTypeEnum.Empty);
				Logger.w("AsyncService", "SDK currently only supports Data, voice and message.");
				break;
		}		
		
		callback.onFetchedTotalUsage(usageResponse);
	}	
	
	@Override
	public void fetchEarliestUsageDate(String guid, List<PlanConfig> plans, UsageCategoryEnum usageCategory, ICallback callback)  throws RemoteException
	{		
		TimestampResponse timestampResponse = new TimestampResponse();
		timestampResponse.setGuid(guid);		

		List<PlanConfig> plansBeingFetched = null;
		
		// Only null widens the query to every plan from the repository; an empty list is passed on
		// as is.
		if(plans == null)
		{
			plansBeingFetched = this.planRepository.fetchAllPlans();
		}
		else
		{
			plansBeingFetched = plans;
		}
		
		// The third argument is false here and true in fetchEarliestLocationUsageDate. getTime()
		// converts the returned date to epoch milliseconds for the response.
		timestampResponse.setTimestamp(PreferenceStore.getInstance().fetchEarliestUsageDate(plansBeingFetched, usageCategory, false).getTime());
		timestampResponse.setUsageCategory(usageCategory);
		timestampResponse.setContentType(TimestampResponseTypeEnum.EarliestUsageDate);
		
		callback.onFetchedEarliestUsageDate(timestampResponse);
	}	
	
	@Override
	public void fetchEarliestLocationUsageDate(String guid, List<PlanConfig> plans, ICallback callback) throws RemoteException 
	{
		// Mirrors fetchEarliestUsageDate with the category fixed to Data, so the caller passes no
		// category.
		TimestampResponse timestampResponse = new TimestampResponse();
		timestampResponse.setGuid(guid);		

		List<PlanConfig> plansBeingFetched = null;
		
		if(plans == null)
		{
			plansBeingFetched = this.planRepository.fetchAllPlans();
		}
		else
		{
			plansBeingFetched = plans;
		}
		
		// The response's usage category is left unset, and the content type and callback match
		// fetchEarliestUsageDate, so the guid is what ties this answer to its request.
		timestampResponse.setTimestamp(PreferenceStore.getInstance().fetchEarliestUsageDate(plansBeingFetched, UsageCategoryEnum.Data, true).getTime());
		timestampResponse.setContentType(TimestampResponseTypeEnum.EarliestUsageDate);		
		
		callback.onFetchedEarliestUsageDate(timestampResponse);		
	}
	
	@Override
	public void fetchDatabaseExtract(long startDate, long endDate, ICallback callback) throws RemoteException
	{
		// The extract is built entirely by PreferenceStore and handed to the client as returned.
		callback.onFetchedDatabaseExtract(PreferenceStore.getInstance().fetchDatabaseExtract(startDate, endDate));		
	}

    @Override
    public void exportDatabase(String destination, ICallback callback)
    {
        // NOT YET IMPLEMENTED
    }

    @Override
    public void fetchDebugPackage(long startDate, long endDate, ICallback callback)
            throws RemoteException {
        // The package is produced by the host's data manager for the given range and forwarded
        // unchanged.
        callback.onFetchedDebugPackage(dataComponent.getDataManager().fetchDebugPackage(
                startDate, endDate));
    }

    @Override
    public void importDatabase(String origin, long deleteThreshold, ICallback callback)
    {
        // NOT YET IMPLEMENTED
    }
	
	@Override
	public void sendGenericSyncRequest(boolean freshSync)
	{		
		// Takes no client callback, so nothing is reported back through this method.
		getSharedPlanService().sendGenericSyncRequest(freshSync);			
	}	
	
	@Override
	public void sendGroupSyncRequest(String guid, ICallback callback)
	{
		// Each shared-plan request wraps the client callback in a SharedPlanRequestCallback tagged
		// with its request type; the first constructor argument is null in every such call in this
		// class.
		getSharedPlanService().sendGroupSyncRequest(guid, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupSyncRequest, callback));				
	}
	
	@Override
	public void sendGroupFetchRequestWithPin(String guid, String pin, ICallback callback)
	{
		getSharedPlanService().sendGroupFetchRequestWithPin(guid, pin, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin, callback));				
	}
	
	@Override
	public void sendGroupFetchServerIdOnlyRequestWithPin(String guid, ICallback callback)
	{
		getSharedPlanService().sendGroupFetchServerIdOnlyRequestWithPin(guid, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupFetchServerIdOnlyRequestWithPin, callback));		
	}
	
	@Override
	public void sendGroupUpdateRequest(String guid, String sharedPlanName, SharedPlanPlanConfig sharedPlanPlanConfig, boolean wipeAll, List<SharedPlanDevice> sharedPlanDevices, ICallback callback)
	{
		getSharedPlanService().sendGroupUpdateRequest(guid, sharedPlanName, sharedPlanPlanConfig, wipeAll, sharedPlanDevices, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupUpdateRequest, callback));			
	}
	
	@Override
	public void sendGroupUpdateRequestWithLocalDevices(String guid, String sharedPlanName, SharedPlanPlanConfig sharedPlanPlanConfig, boolean wipeAll, boolean includeLocalDevices, ICallback callback)
	{
		// Tagged SendGroupUpdateRequest, the same type as sendGroupUpdateRequest, so the tag does
		// not tell the two variants apart.
		getSharedPlanService().sendGroupUpdateRequestWithLocalDevices(guid, sharedPlanName, sharedPlanPlanConfig, wipeAll, includeLocalDevices, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupUpdateRequest, callback));			
	}	
	
	@Override
	public void sendGroupDeleteRequest(String guid, ICallback callback)
	{		
        getSharedPlanService().sendGroupDeleteRequest(guid, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupDeleteRequest, callback));
	}

    @Override
    public void sendGroupCreateRequest(String sharedPlanName, ICallback callback)
	{		
        getSharedPlanService().sendGroupCreateRequest(sharedPlanName, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupCreateRequest, callback));
	}

    @Override
    public void sendGroupPinUpdateRequest(String guid, SharedPlanPinRequestTypeEnum sharedPlanPinRequestType, ICallback callback)
	{		
        getSharedPlanService().sendGroupPinUpdateRequest(guid, sharedPlanPinRequestType, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupPinUpdateRequest, callback));
	}

    @Override
    public void sendGroupJoinRequest(ICallback callback)
	{		
        getSharedPlanService().sendGroupJoinRequest(new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupJoinRequest, callback));
	}

    @Override
    public void sendDeviceRegisterRequest(ICallback callback)
	{		
        getSharedPlanService().sendDeviceRegisterRequest(new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendDeviceRegisterRequest, callback));
	}

    @Override
    public void sendDeviceDeletionRequest(String guid, SharedPlanDevice sharedPlanDevice, ICallback callback)
	{		
        // withDevice also attaches the device to the callback, the only request in this class that
        // does so.
        getSharedPlanService().sendDeviceDeletionRequest(guid, sharedPlanDevice, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendDeviceDeletionRequest, callback).withDevice(sharedPlanDevice));
	}

    @Override
    public void sendCombinedJoinAndRegisterRequest(ICallback callback)
	{		
        getSharedPlanService().sendCombinedJoinAndRegisterRequest(new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendCombinedJoinAndRegisterRequest,
                callback));
	}

    @Override
    public void sendGroupLeaveRequest(String guid, ICallback callback)
	{		
        getSharedPlanService().sendGroupLeaveRequest(guid, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendGroupLeaveRequest, callback));
	}

    @Override
    public void sendStatsFetchRequest(long startDate, long endDate, ICallback callback)
	{		
        getSharedPlanService().sendStatsFetchRequest(startDate, endDate, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendStatsFetchRequest, callback));
	}

    @Override
    public void sendStatsReportRequest(ICallback callback)
	{		
        getSharedPlanService().sendStatsReportRequest(new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendStatsReportRequest, callback));
	}
    
    @Override
    public void sendStatsDetailFetchRequest(SharedPlanDevice sharedPlanDevice, long startDate, long endDate, ICallback callback)
	{		
        getSharedPlanService().sendStatsDetailFetchRequest(sharedPlanDevice, startDate, endDate, new SharedPlanRequestCallback(null, SharedPlanRequestTypeEnum.SendStatsDetailFetchRequest, callback));
	}	
	
	// Answered in place from the manager rather than through a request callback.
	@Override
	public void fetchUsageForSharedPlanUser(String guid, SharedPlanUser sharedPlanUser, long startDate, long endDate, ICallback callback) throws RemoteException
	{
		
		SharedPlanResponse sharedPlanResponse = new SharedPlanResponse(guid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanUser);		
		// The fetched usage is stored as returned, whether or not it is null.
		sharedPlanResponse.setUsage(getSharedPlanService().fetchUsageForUser(sharedPlanUser, startDate, endDate));		
		sharedPlanResponse.setSharedPlanUser(sharedPlanUser);
		// Success is set true and the code Unknown unconditionally, regardless of the usage
		// returned.
		sharedPlanResponse.setWasSuccessful(true);
		sharedPlanResponse.setServerResponseCode(ServerResponseCodeEnum.Unknown);
		
		callback.onSharedPlanResponse(sharedPlanResponse);
	}
	
	@Override
	public void fetchUsageForSharedPlanDevice(String guid, SharedPlanDevice sharedPlanDevice, long startDate, long endDate, ICallback callback) throws RemoteException
	{
		
		// Same pattern as the user variant, keyed by device and tagged with the device request
		// type.
		SharedPlanResponse sharedPlanResponse = new SharedPlanResponse(guid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanDevice);
		sharedPlanResponse.setUsage(getSharedPlanService().fetchUsageForDevice(sharedPlanDevice, startDate, endDate));
		sharedPlanResponse.setSharedPlanDevice(sharedPlanDevice);
		sharedPlanResponse.setWasSuccessful(true);
		sharedPlanResponse.setServerResponseCode(ServerResponseCodeEnum.Unknown);
		
		callback.onSharedPlanResponse(sharedPlanResponse);
	}	
	
	@Override
	public void fetchUsageForSharedPlanGroup(String guid, SharedPlanGroup sharedPlanGroup, long startDate, long endDate, ICallback callback) throws RemoteException
	{
		
		// Same pattern again for a group; all three variants reply through onSharedPlanResponse.
		SharedPlanResponse sharedPlanResponse = new SharedPlanResponse(guid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanGroup);
		sharedPlanResponse.setUsage(getSharedPlanService().fetchUsageForGroup(sharedPlanGroup, startDate, endDate));
		sharedPlanResponse.setSharedPlanGroup(sharedPlanGroup);
		sharedPlanResponse.setWasSuccessful(true);
		sharedPlanResponse.setServerResponseCode(ServerResponseCodeEnum.Unknown);
		
		callback.onSharedPlanResponse(sharedPlanResponse);

	}

	@Override
	@SuppressWarnings("unchecked")
	public void fetchAllSharedPlanTriggeredAlerts(ICallback callback) throws RemoteException
	{
		List<SharedPlanTriggeredAlert> sharedPlanTriggeredAlerts = new ArrayList<SharedPlanTriggeredAlert>();
		
		for(ITriggeredAlert itriggeredAlert : TriggeredAlertUtils.getTriggeredAlerts(dataComponent.getDataManager().getPersistentContext()))
		{
			// Reads the same full alert list as fetchAllTriggeredAlerts and keeps only
			// SharedPlanTriggeredAlert instances, so no cast can fail here.
			if(itriggeredAlert instanceof SharedPlanTriggeredAlert)
			{
				sharedPlanTriggeredAlerts.add((SharedPlanTriggeredAlert)itriggeredAlert);
			}
		}
		
		// The empty guid reflects that this call takes no guid from the client.
		SharedPlanResponse sharedPlanResponse = new SharedPlanResponse("", SharedPlanRequestTypeEnum.FetchAllSharedPlanTriggeredAlerts);	
		sharedPlanResponse.setWasSuccessful(true);
		sharedPlanResponse.setServerResponseCode(ServerResponseCodeEnum.Unknown);
		sharedPlanResponse.setTriggeredAlerts(sharedPlanTriggeredAlerts);
		
		callback.onSharedPlanResponse(sharedPlanResponse);
	}

	@Override
	public void debugGenerateData(long startDate, long endDate,
			int sessionsPerDay, int minSesseionTime, String[] appList,
			int configuredPlanIndex, boolean addToHistory, ICallback callback)
	{
		// A fresh generator is built per call with the client callback and app list; this method
		// itself never calls the callback.
		new DebugDataGenerator(callback,
				appList).generateData(startDate, endDate, sessionsPerDay,
				minSesseionTime, configuredPlanIndex, addToHistory);
	}

    @Override
    public void debugCreateInstallationEvent(String[] pkgs, int opts, ICallback callback)
    {
        // The package array is passed both to the constructor and to the method call.
        new DebugDataGenerator(callback, pkgs).createInstallationEvents(pkgs, opts);
    }

	@Override
	public void handlePermissionStateChange(String[] permissions,
			int[] permissionsGranted)
	{
		// A new handler is created per call around the data manager; the two arrays are passed
		// through as given.
		new PermissionStateHandler(dataComponent.getDataManager()).handlePermissionStateChange(permissions, permissionsGranted);
	}

	@Override
	public void checkNewVersionNotification(ICallback callback) throws RemoteException
	{		
		// Defaults to 0 when nothing is stored, so a first check falls outside the window for any
		// current time later than one week after the epoch.
		long lastAppUpdateNotificationTime = PreferenceStore.getInstance().getLong("last_app_update_app_notification_time", 0L);

		// The window holds only for a difference in [0, 604800000) ms, where 604800000 = 7 × 24 ×
		// 60 × 60 × 1000. A stored time in the future gives a negative difference and does not
		// suppress. Example: last 1,000,000 and now 605,800,000 give exactly 604,800,000, not
		// below the limit, so a notification may fire.
		long currentTime = System.currentTimeMillis();

		// one week between notifications
		boolean isWithinIgnoreWindow = (currentTime - lastAppUpdateNotificationTime < 604800000L) && (currentTime - lastAppUpdateNotificationTime >= 0);
		
		boolean ignoreVersionUpdate = PreferenceStore.getInstance().getBoolean("ignore_version_update", false);
		
		// All three must hold: an update flagged available, outside the one-week window, and
		// ignore_version_update not set.
		boolean notify = PreferenceStore.getInstance().getBoolean("app_update_available", false) && !isWithinIgnoreWindow && !ignoreVersionUpdate;  

		if(notify)
		{
			// The time is recorded only when notifying, so checks that return false do not restart
			// the one-week window.
			PreferenceStore.getInstance().putString("last_app_update_app_notification_time", String.valueOf(currentTime));
		}

		// The client receives the decision on every call, whether true or false.
		callback.onCheckedNewVersionNotification(notify);
	}

}

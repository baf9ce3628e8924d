package com.velnovel.android.mdm.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.GeoRegion;
import com.velnovel.android.mdm.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.MdmDate;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.mdm.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.common.sdk.entities.UsageFilterEnum;

import java.util.List;

/**
 * MDM Asynchronous Service Interface
 * <p/>
 * This defines a set of functions accessible from a Service to perform operations
 * on a background thread.
 * <p/>
 * Calling {@link IManagementService#getAsyncService()} will
 * retrieve an {@link IBinder} that provides access to the
 * functions defined in this interface.
 */
public interface IAsyncService extends IInterface {

    /**
     * Check if the database can be connected to.
     *
     * @param iCallback     Callback to handle results on success/failure
     * @throws RemoteException
     */
    void checkDatabaseConnection(ICallback iCallback) throws RemoteException;

    /**
     * Gets a list of all active triggered alerts.
     *
     * @param iCallback     Callback will receive a List<{@link TriggeredAlert}> via 'onSuccess`
     * @throws RemoteException
     */
    void fetchAllTriggeredAlerts(ICallback iCallback) throws RemoteException;

    /**
     * Gets a list of all active triggered alerts associated with the supplied plan.
     *
     * @param planConfig    Plan whose triggered alerts will be retrieved
     * @param iCallback     Callback will receive a List<{@link TriggeredAlert}> via 'onSuccess`
     * @throws RemoteException
     */
    void fetchTriggeredAlertsForPlan(PlanConfig planConfig, ICallback iCallback) throws RemoteException;

    /**
     * Requests raw usage data for the given subscriber id, time range, plans, category, and filter.
     * Upon success, a {@link RawUsage} object will be returned via the 'onSuccess' callback.
     *
     * @param subscriberId  Subscriber id (IMSI) whose usage metrics we are interested in
     * @param start         GMT time that represents the lower bound of the usage time range
     * @param end           GMT time that represents the upper bound of the usage time range
     * @param planConfigs   List of plans to include usage metrics for
     * @param category      Category of usage to return
     * @param filter        Filter of usage to return
     * @param iCallback     Callback to handle results on success/failure
     * @throws RemoteException
     */
    void fetchRawUsage(String subscriberId,
                       long start,
                       long end,
                       List<PlanConfig> planConfigs,
                       UsageCategoryEnum category,
                       UsageFilterEnum filter,
                       ICallback iCallback) throws RemoteException;

    /**
     * Requests usage data and any custom usage details for the given subscriber id, plan, and interval data.
     * Upon success, a {@link UsagePoint} object will be returned via the 'onSuccess' callback.
     *
     * @param subscriberId          Subscriber id (IMSI) whose usage metrics we are interested in
     * @param start                 Minimum endpoint of the buckets to include within the usage response
     * @param end                   Maximum endpoint of the buckets to include within the usage response
     * @param planConfigs           List of plans to include usage metrics for
     * @param category              Category of usage to return
     * @param filter                Filter of usage to return
     * @param doFillGaps            If true, time periods with no usage will be included as segments in the response
     * @param isOffpeakProfiled     Should a historical offpeak profile be applied to the offpeak portion of the usage response
     * @param intervalType          Used to identify the requested time frames contained in the 'UsagePoint' objects from the response
     * @param intervalCount         Used to identify the requested time frames contained in the 'UsagePoint' objects from the response
     * @param calendarIntervalStart Used for calendar intervals to identify a specific instance of the interval (i.e. February for intervalCount=1 and intervalType=MONTH)
     * @param iCallback             Callback to handle results on success/failure
     * @throws RemoteException
     */
    void fetchUsage(String subscriberId,
                    long start,
                    long end,
                    List<PlanConfig> planConfigs,
                    UsageCategoryEnum category,
                    UsageFilterEnum filter,
                    boolean doFillGaps,
                    boolean isOffpeakProfiled,
                    IntervalTypeEnum intervalType,
                    int intervalCount,
                    MdmDate calendarIntervalStart,
                    ICallback iCallback) throws RemoteException;

    /**
     * Requests usage data for the given subscriber id, time range, and geographic region.
     *
     * @param subscriberId  Subscriber id (IMSI) whose usage metrics we are interested in
     * @param start         GMT time that represents the lower bound of the usage time range
     * @param end           GMT time that represents the upper bound of the usage time range
     * @param geoRegion     Region to include usage metrics for
     * @param planConfigs   List of plans to include usage metrics for
     * @param category      Category of usage to return
     * @param filter        Filter of usage to return
     * @param doFillGaps    Additional flag passed on to the service
     * @param iCallback     Callback to handle results on success/failure
     * @throws RemoteException
     */
    void fetchUsageInRegion(String subscriberId,
                            long start,
                            long end,
                            GeoRegion geoRegion,
                            List<PlanConfig> planConfigs,
                            UsageCategoryEnum category,
                            UsageFilterEnum filter,
                            boolean doFillGaps,
                            ICallback iCallback) throws RemoteException;

    /**
     * Requests total usage data for the given subscriber id, plan, and interval data.
     * Upon success, a {@link RawUsage} object will be returned via the 'onSuccess' callback.
     *
     * @param subscriberId      Subscriber id (IMSI) whose usage metrics we are interested in
     * @param start             GMT time that represents the lower bound of the usage time range
     * @param end               GMT time that represents the upper bound of the usage time range
     * @param planConfigs       List of plans to include usage metrics for
     * @param category          Category of usage to return
     * @param filter            Filter of usage to return
     * @param iCallback         Callback to handle results on success/failure
     */
    void fetchTotalUsage(String subscriberId,
                         long start,
                         long end,
                         List<PlanConfig> planConfigs,
                         UsageCategoryEnum category,
                         UsageFilterEnum filter,
                         ICallback iCallback) throws RemoteException;

    /**
     * Queries the usage database for earliest usage tracked within the specified planConfigs objects
     * Upon success, a 'long' GMT timestamp representing this earliest known usage time across all plans
     * will be returned via the 'onSuccess' callback.
     *
     * @param subscriberId  Subscriber id (IMSI) whose usage metrics we are interested in
     * @param planConfigs   List of plans to include usage metrics for
     * @param category      Category of usage to return (If null, CATEGORY_TOTAL will just be used)
     * @param iCallback     Callback to handle results on success/failure
     * @throws RemoteException
     */
    void fetchEarliestUsageDate(String subscriberId,
                                List<PlanConfig> planConfigs,
                                UsageCategoryEnum category,
                                ICallback iCallback) throws RemoteException;


    /**
     * Queries the usage database for earliest usage tracked across the location profiles of the specified planConfigs objects
     * Upon success, a 'long' GMT timestamp representing this earliest known usage time across all plans
     * will be returned via the 'onSuccess' callback.
     *
     * Note that this information is required before using any of the functions related to GeoRegions or rendering the MdmGeoMap
     *
     * @param subscriberId  Subscriber id (IMSI) whose usage metrics we are interested in
     * @param planConfigs   List of plans to include usage metrics for
     * @param iCallback     Callback to handle results on success/failure
     * @throws RemoteException
     */
    void fetchEarliestLocationUsageDate(String subscriberId,
                                        List<PlanConfig> planConfigs,
                                        ICallback iCallback) throws RemoteException;

    /**
     * Requests a full extract of the database for the given time range (from & to)
     * Upon success, a {@link DatabaseExtract} object will be returned via the 'onSuccess' callback.
     *
     * @param from         GMT time that represents the lower bound of the range
     * @param to           GMT time that represents the upper bound of the range
     * @param iCallback     Callback to handle results on success/failure
     * @throws RemoteException
     */
    void fetchDatabaseExtract(long from,
                              long to,
                              ICallback iCallback) throws RemoteException;

    /**
     *
     * @param path
     *          Local path on the device's sdcard of where to place the exported database file
     * @param iCallback
     *          Callback to handle return value or error information
     * @throws RemoteException
     */
    void exportDatabase(String path,
                        ICallback iCallback) throws RemoteException;

    /**
     * Gathers a large amount of information about the current state of the phone and MDM settings. All of this
     * is placed into a 'package' file for debug trouble shooting needs
     * @param from Starting time period (inclusive) for which to start looking for, and including sensor data (Set to 0 to disable)
     * @param to Ending time period (inclusive) for which to end looking for, and including sensor data (Set to 0 to disable)
     * @param iCallback
     *          Callback to handle return value or error information
     * @throws RemoteException
     */
    void fetchDebugPackage(long from,
                           long to,
                           ICallback iCallback) throws RemoteException;

    /**
     *
     * @param path
     *          Local path on the device's sdcard of the database file to import
     * @param newPlanCappedValue
     *          New capped value for the plan with the highest userLimit plan (recalculate rollover as well)
     * @param iCallback
     *          Callback to handle return value or error information
     * @throws RemoteException
     */
    void importDatabase(String path,
                        long newPlanCappedValue,
                        ICallback iCallback) throws RemoteException;

    /**
     * Force a manual registration to the server, join, or sync. What will happen is determined and handled
     * by the asynchronous service. To see the progress and if the background service is active, monitor
     * {@link SharedPlanServiceCheckedStateEnum} via {@link IManagementService#getSharedPlanStatus()}
     * @throws RemoteException
     */
    void sendGenericSyncRequest(boolean syncImmediately) throws RemoteException;

    /**
     * Sync a group using the supplied server key instead of relying on whatever is
     * currently in the sharedPlanDetails (thus is meant to be used during notification registration)
     * @param key
     * @param callback
     * @throws RemoteException
     */
    void sendGroupSyncRequest(String key, ICallback callback) throws RemoteException;

    /**
     * Fetches a group based on its AUTH pin
     * @param key
     * @param pin
     * @param callback
     * @throws RemoteException
     */
    void sendGroupFetchRequestWithPin(String key, String pin, ICallback callback) throws RemoteException;

    /**
     * Fetches the serverId of a group based on its AUTH pin
     * @param pin
     * @param callback
     * @throws RemoteException
     */
    void sendGroupFetchServerIdOnlyRequestWithPin(String pin, ICallback callback) throws RemoteException;

    /**
     * Sends a request to update the currently joined static group to sync changes of name and device assignment with the server. Assumes a device has already "joined" a static group
     */
    void sendGroupUpdateRequest(String groupName, String subnetId, SharedPlanPlanConfig planConfig, boolean isSynced, List<SharedPlanDevice> deviceList, ICallback callback) throws RemoteException;

    /**
     * Sends a request to update the currently joined static group to sync changes of name and device assignment with the server. Useful when
     * joining a group from the "local" phones edit list that is not expected to be the same as the server
     */
    void sendGroupUpdateRequestWithLocalDevices(String groupName, String subnetId, SharedPlanPlanConfig planConfig, boolean isSynced, boolean mayHaveDuplicatesWithServer, ICallback callback) throws RemoteException;
    /**
     * The key is written as a string with no null flag. A null key arrives as null through
     * readString.
     */
    void sendGroupDeleteRequest(String key, ICallback callback) throws RemoteException;
    void sendGroupCreateRequest(String groupName, ICallback callback) throws RemoteException;
    /**
     * requestType uses a presence flag, so a null enum reaches the implementation as null.
     */
    void sendGroupPinUpdateRequest(String pin, SharedPlanPinRequestTypeEnum requestType, ICallback callback) throws RemoteException;
    /**
     * The only argument is the callback. Which group is joined is decided by the service.
     */
    void sendGroupJoinRequest(ICallback callback) throws RemoteException;

    /**
     * Sends up the list of devices to register under this subscription
     */
    void sendDeviceRegisterRequest(ICallback callback) throws RemoteException;
    /**
     * The authKey and the device travel separately. The device is nullable through its presence
     * flag.
     */
    void sendDeviceDeletionRequest(String authKey, SharedPlanDevice device, ICallback callback) throws RemoteException;
    /**
     * Like sendGroupJoinRequest, this carries only the callback.
     */
    void sendCombinedJoinAndRegisterRequest(ICallback callback) throws RemoteException;

    /**
     * Stops tracking of a group. Will remove all devices
     */
    void sendGroupLeaveRequest(String key, ICallback callback) throws RemoteException;

    /**
     * Fetch stats (and details) since its inception to date
     */
    void sendStatsFetchRequest(long from, long to, ICallback callback) throws RemoteException;

    /**
     * Fetch simple stats (for a user, billing, and mdm device)
     */
    void sendStatsDetailFetchRequest(SharedPlanDevice sharedPlanDevice, long from, long to, ICallback callback) throws RemoteException;

    /**
     * Send a stats report request. This will forward a more detailed report for all submitted MDM devices
     */
    void sendStatsReportRequest(ICallback callback) throws RemoteException;

    /**
     * Fetch usage totals for (multiple) devices found within a specified user
     * @param sharedPlanUser
     * @param subscriberId
     * @param start
     * @param end
     * @param iCallback
     * @throws RemoteException
     */
    void fetchUsageForSharedPlanUser(String subscriberId, SharedPlanUser sharedPlanUser, long start, long end, ICallback iCallback) throws RemoteException;

    /**
     * Fetch a usage total for a specific device
     * @param sharedPlanDevice
     * @param subscriberId
     * @param start
     * @param end
     * @param iCallback
     * @throws RemoteException
     */
    void fetchUsageForSharedPlanDevice(String subscriberId, SharedPlanDevice sharedPlanDevice, long start, long end, ICallback iCallback) throws RemoteException;

    /**
     * Fetch usage for a group (possibly containing multiple users)
     * @param sharedPlanGroup
     * @param subscriberId
     * @param start
     * @param end
     * @param iCallback
     * @throws RemoteException
     */
    void fetchUsageForSharedPlanGroup(String subscriberId, SharedPlanGroup sharedPlanGroup, long start, long end, ICallback iCallback) throws RemoteException;

    /**
     * Gets a list of all active triggered alerts on any device in the shared plan.
     *
     * @param iCallback     Callback will receive a List<{@link TriggeredAlert}> via 'onSuccess`
     * @throws RemoteException
     */
    void fetchAllSharedPlanTriggeredAlerts(ICallback iCallback) throws RemoteException;

    /**
     * Creates a fake stream of usage data
     * @param spanStart start date (today if 0)
     * @param spanEnd end date (today if 0)
     * @param intervalCount
     * @param intervalType
     * @param deviceNamePrefix common name prefix for these devices
     * @param randomChance change of baseline. Set to greater than 0-1.0 to add randomness
     * @param createLocal
     * @param iCallback
     * @throws RemoteException
     */
    void debugGenerateData(long spanStart, long spanEnd, int intervalCount, int intervalType, String[] deviceNamePrefix, int randomChance, boolean createLocal, ICallback iCallback) throws RemoteException;
    /**
     * The arguments here match the prefix array and randomChance of debugGenerateData, followed
     * only by the callback.
     */
    void debugCreateInstallationEvent(String[] deviceNamePrefix, int randomChance, ICallback iCallback) throws RemoteException;
    /**
     * The results array is expected to line up with permissionList, though the shown code reads
     * the two arrays independently.
     */
    void handlePermissionStateChange(String[] permissionList, int[] permissionResult) throws RemoteException;
    /**
     * The callback is the only argument.
     */
    void checkNewVersionNotification(ICallback iCallback) throws RemoteException;

    /**
     * This is the service-side base class. A concrete service extends it, implements the interface
     * methods, and returns it from its binder. The incoming calls run on a binder thread, so
     * implementations do their own hand-off to background work.
     */
    static abstract class Stub extends Binder implements IAsyncService {

        /**
         * The descriptor is both the interface token checked on every call and the key for
         * queryLocalInterface. Changing it breaks every client built with the old value, and it
         * must stay identical to the token the proxy writes.
         */
        private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IAsyncService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAsyncService interface, generating
         * a proxy if needed.
         */
        public static IAsyncService asInterface(IBinder obj) {
            // This initial value is overwritten on every path below.
            IAsyncService intf = null;
            // A null binder, for example from a service that is not bound, gives a null interface,
            // not a proxy. Callers must check for null before use.
            if (obj == null) {
                intf = null;
            } else {
                // A local result means the caller shares the process with the service. In that
                // case methods are called directly, with no parceling, and arguments are passed by
                // reference rather than copied.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof check stops a local interface registered under the same
                // descriptor but of another type from being cast to IAsyncService. Such an object
                // falls back to a proxy.
                if (iin != null && iin instanceof IAsyncService) {
                    intf = (IAsyncService) iin;
                } else {
                    // In any other case the binder belongs to another process, and every call goes
                    // through a proxy that parcels its arguments.
                    intf = new AsyncServiceProxy(obj);
                }
            }
            // The result is null only when obj is null.
            return intf;
        }

        /**
         * Binder already provides this method, but IInterface requires it too. Overriding it here
         * satisfies both.
         */
        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so asBinder returns this object instead of a wrapped
            // one.
            return this;
        }

        /**
         * Every call returns true once it is dispatched, even if the method only schedules work.
         * Completion and errors are reported through the callback, not the return value.
         */
        @Override
        public boolean onTransact(int code,
                                  Parcel data,
                                  Parcel reply,
                                  int flags) throws RemoteException {

            // The case labels are the TRANSACTION_ constants below. Two methods sharing a code, or
            // a proxy using a different numbering, would route calls to the wrong method without
            // any error.
            switch (code) {

                // The framework sends INTERFACE_TRANSACTION to ask which interface this binder
                // implements. It is the only case that writes to reply. Every other case leaves
                // reply empty, so callers get neither a return value nor a written exception
                // through it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                // CHECK DATABASE
                case TRANSACTION_checkDatabaseConnection: {
                    // enforceInterface checks the interface token the proxy wrote first. It throws
                    // if the token does not equal DESCRIPTOR, which rejects parcels meant for a
                    // different interface before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback is read last in every method that has one. A null binder yields
                    // a null callback, because asInterface returns null for a null IBinder.
                    // Implementations receiving a null callback have nowhere to report their
                    // result.
                    this.checkDatabaseConnection(ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH ALL TRIGGERED ALERTS
                case TRANSACTION_fetchAllTriggeredAlerts: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchAllTriggeredAlerts(ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH TRIGGERED ALERTS FOR PLAN
                case TRANSACTION_fetchTriggeredAlertsForPlan: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchTriggeredAlertsForPlan(
                            data.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(data) : null,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH RAW USAGE
                case TRANSACTION_fetchRawUsage: {
                    // Each argument is read in exactly the order the proxy writes it. Parcel holds
                    // no field names or type tags, so swapping, adding or removing one read here
                    // without the same change in the proxy shifts every later value. Longs would
                    // then be read as ints, and the callback binder would be read from the wrong
                    // offset.
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchRawUsage(
                            data.readString(),
                            data.readLong(),
                            data.readLong(),
                            data.createTypedArrayList(PlanConfig.CREATOR),
                            data.readInt() != 0 ? UsageCategoryEnum.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0 ? UsageFilterEnum.CREATOR.createFromParcel(data) : null,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH USAGE
                case TRANSACTION_fetchUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchUsage(
                            data.readString(),
                            data.readLong(),
                            data.readLong(),
                            data.createTypedArrayList(PlanConfig.CREATOR),
                            data.readInt() != 0 ? UsageCategoryEnum.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0 ? UsageFilterEnum.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0,
                            data.readInt() != 0,
                            data.readInt() != 0 ? IntervalTypeEnum.CREATOR.createFromParcel(data) : null,
                            data.readInt(),
                            data.readInt() != 0 ? MdmDate.CREATOR.createFromParcel(data) : null,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH USAGE IN REGION
                case TRANSACTION_fetchUsageInRegion: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchUsageInRegion(
                            data.readString(),
                            data.readLong(),
                            data.readLong(),
                            data.readInt() != 0 ? GeoRegion.CREATOR.createFromParcel(data) : null,
                            data.createTypedArrayList(PlanConfig.CREATOR),
                            data.readInt() != 0 ? UsageCategoryEnum.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0 ? UsageFilterEnum.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH TOTAL USAGE
                case TRANSACTION_fetchTotalUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchTotalUsage(
                            data.readString(),
                            data.readLong(),
                            data.readLong(),
                            data.createTypedArrayList(PlanConfig.CREATOR),
                            data.readInt() != 0 ? UsageCategoryEnum.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0 ? UsageFilterEnum.CREATOR.createFromParcel(data) : null,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH EARLIEST USAGE DATE
                case TRANSACTION_fetchEarliestUsageDate: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchEarliestUsageDate(
                            data.readString(),
                            data.createTypedArrayList(PlanConfig.CREATOR),
                            data.readInt() != 0 ? UsageCategoryEnum.CREATOR.createFromParcel(data) : null,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH EARLIEST LOCATION USAGE DATE
                case TRANSACTION_fetchEarliestLocationUsageDate: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchEarliestLocationUsageDate(
                            data.readString(),
                            data.createTypedArrayList(PlanConfig.CREATOR),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH DATABASE EXTRACT
                case TRANSACTION_fetchDatabaseExtract: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchDatabaseExtract(
                            data.readLong(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // EXPORT DATABASE
                case TRANSACTION_exportDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    this.exportDatabase(
                            data.readString(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH DEBUG PACKAGE
                case TRANSACTION_fetchDebugPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchDebugPackage(
                            data.readLong(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // IMPORT DATABASE
                case TRANSACTION_importDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    this.importDatabase(
                            data.readString(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GENERIC SYNC REQUEST
                case TRANSACTION_sendGenericSyncRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    // This is the only transaction with no callback argument apart from
                    // handlePermissionStateChange. The caller gets no result except the monitored
                    // status.
                    this.sendGenericSyncRequest(data.readInt() != 0);
                    return true;
                }

                // SEND GROUP SYNC REQUEST
                case TRANSACTION_sendGroupSyncRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupSyncRequest(
                            data.readString(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP FETCH REQUEST WITH PIN
                case TRANSACTION_sendGroupFetchRequestWithPin: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupFetchRequestWithPin(
                            data.readString(),
                            data.readString(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP FETCH SERVERID ONLY REQUEST WITH PIN
                case TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupFetchServerIdOnlyRequestWithPin(
                            data.readString(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP UPDATE REQUEST
                case TRANSACTION_sendGroupUpdateRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupUpdateRequest(
                            data.readString(),
                            data.readString(),
                            data.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0,
                            data.createTypedArrayList(SharedPlanDevice.CREATOR),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP UPDATE REQUEST WITH LOCAL DEVICES
                case TRANSACTION_sendGroupUpdateRequestWithLocalDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupUpdateRequestWithLocalDevices(
                            data.readString(),
                            data.readString(),
                            data.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0,
                            data.readInt() != 0,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP DELETE REQUEST
                case TRANSACTION_sendGroupDeleteRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupDeleteRequest(
                            data.readString(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP CREATE REQUEST
                case TRANSACTION_sendGroupCreateRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupCreateRequest(
                            data.readString(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP PIN UPDATE REQUEST
                case TRANSACTION_sendGroupPinUpdateRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupPinUpdateRequest(
                            data.readString(),
                            data.readInt() != 0 ? SharedPlanPinRequestTypeEnum.CREATOR.createFromParcel(data) : null,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP JOIN REQUEST
                case TRANSACTION_sendGroupJoinRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupJoinRequest(
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND DEVICE REGISTER REQUEST
                case TRANSACTION_sendDeviceRegisterRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendDeviceRegisterRequest(
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND DEVICE DELETION REQUEST
                case TRANSACTION_sendDeviceDeletionRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendDeviceDeletionRequest(
                            data.readString(),
                            data.readInt() != 0 ? SharedPlanDevice.CREATOR.createFromParcel(data) : null,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND COMBINED JOIN AND REGISTER REQUEST
                case TRANSACTION_sendCombinedJoinAndRegisterRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendCombinedJoinAndRegisterRequest(
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND GROUP LEAVE REQUEST
                case TRANSACTION_sendGroupLeaveRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendGroupLeaveRequest(
                            data.readString(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND STATS FETCH REQUEST
                case TRANSACTION_sendStatsFetchRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendStatsFetchRequest(
                            data.readLong(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND STATS DETAIL FETCH REQUEST
                case TRANSACTION_sendStatsDetailFetchRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendStatsDetailFetchRequest(
                            data.readInt() != 0 ? SharedPlanDevice.CREATOR.createFromParcel(data) : null,
                            data.readLong(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // SEND STATS REPORT REQUEST
                case TRANSACTION_sendStatsReportRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendStatsReportRequest(
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH USAGE FOR SHARED PLAN USER
                case TRANSACTION_fetchUsageForSharedPlanUser: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchUsageForSharedPlanUser(
                            data.readString(),
                            data.readInt() != 0 ? SharedPlanUser.CREATOR.createFromParcel(data) : null,
                            data.readLong(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH USAGE FOR SHARED PLAN DEVICE
                case TRANSACTION_fetchUsageForSharedPlanDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchUsageForSharedPlanDevice(
                            data.readString(),
                            data.readInt() != 0 ? SharedPlanDevice.CREATOR.createFromParcel(data) : null,
                            data.readLong(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // FETCH USAGE FOR SHARED PLAN GROUP
                case TRANSACTION_fetchUsageForSharedPlanGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchUsageForSharedPlanGroup(
                            data.readString(),
                            data.readInt() != 0 ? SharedPlanGroup.CREATOR.createFromParcel(data) : null,
                            data.readLong(),
                            data.readLong(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }


                // FETCH ALL SHARED PLAN TRIGGERED ALERTS
                case TRANSACTION_fetchAllSharedPlanTriggeredAlerts: {
                    data.enforceInterface(DESCRIPTOR);
                    this.fetchAllSharedPlanTriggeredAlerts(ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // DEBUG: DEBUG GENERATE DATA
                case TRANSACTION_debugGenerateData: {
                    data.enforceInterface(DESCRIPTOR);
                    this.debugGenerateData(
                            data.readLong(),
                            data.readLong(),
                            data.readInt(),
                            data.readInt(),
                            data.createStringArray(),
                            data.readInt(),
                            data.readInt() != 0,
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // DEBUG: DEBUG CREATE INSTALLATION EVENT
                case TRANSACTION_debugCreateInstallationEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    this.debugCreateInstallationEvent(
                            data.createStringArray(),
                            data.readInt(),
                            ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

                // GENERIC :: PERMISSION STATE CHANGE
                case TRANSACTION_handlePermissionStateChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // The string array and the int array are read independently, each with its own
                    // length. Nothing here checks that the two lengths match, so an implementation
                    // must not assume they pair up index for index.
                    this.handlePermissionStateChange(data.createStringArray(), data.createIntArray());
                    return true;
                }

                // GENERIC :: CHECK NEW VERSION NOTIFICATION
                case TRANSACTION_checkNewVersionNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    this.checkNewVersionNotification(ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }

            }

            // Unknown codes go to Binder's default handling. That handling answers the platform's
            // own reserved codes and returns false for anything else, so a client built against a
            // newer interface gets false back rather than a crash.
            return super.onTransact(code, data, reply, flags);
        }

        // CHECK DATABASE
        static final int TRANSACTION_checkDatabaseConnection = IBinder.FIRST_CALL_TRANSACTION;

        // FETCH ALL TRIGGERED ALERTS
        static final int TRANSACTION_fetchAllTriggeredAlerts = IBinder.FIRST_CALL_TRANSACTION + 1;

        // FETCH TRIGGERED ALERTS FOR PLAN
        static final int TRANSACTION_fetchTriggeredAlertsForPlan = IBinder.FIRST_CALL_TRANSACTION + 2;

        // FETCH RAW USAGE
        static final int TRANSACTION_fetchRawUsage = IBinder.FIRST_CALL_TRANSACTION + 3;

        // FETCH USAGE
        static final int TRANSACTION_fetchUsage = IBinder.FIRST_CALL_TRANSACTION + 4;

        // FETCH USAGE IN REGION
        static final int TRANSACTION_fetchUsageInRegion = IBinder.FIRST_CALL_TRANSACTION + 5;

        // FETCH TOTAL USAGE
        static final int TRANSACTION_fetchTotalUsage = IBinder.FIRST_CALL_TRANSACTION + 6;

        // FETCH EARLIEST USAGE DATE
        static final int TRANSACTION_fetchEarliestUsageDate = IBinder.FIRST_CALL_TRANSACTION + 7;

        // FETCH EARLIEST LOCATION USAGE DATE
        static final int TRANSACTION_fetchEarliestLocationUsageDate = IBinder.FIRST_CALL_TRANSACTION + 8;

        // FETCH DATABASE EXTRACT
        static final int TRANSACTION_fetchDatabaseExtract = IBinder.FIRST_CALL_TRANSACTION + 9;

        // EXPORT DATABASE
        static final int TRANSACTION_exportDatabase = IBinder.FIRST_CALL_TRANSACTION + 10;

        // FETCH DEBUG PACKAGE
        static final int TRANSACTION_fetchDebugPackage = IBinder.FIRST_CALL_TRANSACTION + 11;

        // IMPORT DATABASE
        static final int TRANSACTION_importDatabase = IBinder.FIRST_CALL_TRANSACTION + 12;

        // FORCE A SYNCHRONIZE (REGISTRATION, JOIN, SHARED PLAN CHECK, ETC...)
        static final int TRANSACTION_sendGenericSyncRequest = IBinder.FIRST_CALL_TRANSACTION + 13;

        // SEND GROUP SYNC REQUEST
        static final int TRANSACTION_sendGroupSyncRequest = IBinder.FIRST_CALL_TRANSACTION + 14;

        // FETCH GROUP BY AUTH PIN
        static final int TRANSACTION_sendGroupFetchRequestWithPin = IBinder.FIRST_CALL_TRANSACTION + 15;

        // FETCH GROUP SERVERID BY AUTH PIN
        static final int TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin = IBinder.FIRST_CALL_TRANSACTION + 16;

        // SEND GROUP UPDATE REQUEST
        static final int TRANSACTION_sendGroupUpdateRequest = IBinder.FIRST_CALL_TRANSACTION + 17;

        // SEND GROUP UPDATE REQUEST WITH NONSYNCED SERVER DEVICES
        static final int TRANSACTION_sendGroupUpdateRequestWithLocalDevices = IBinder.FIRST_CALL_TRANSACTION + 18;

        // SEND GROUP DELETE REQUEST
        static final int TRANSACTION_sendGroupDeleteRequest = IBinder.FIRST_CALL_TRANSACTION + 19;

        // SEND GROUP CREATE REQUEST
        static final int TRANSACTION_sendGroupCreateRequest = IBinder.FIRST_CALL_TRANSACTION + 20;

        // SEND GROUP PIN UPDATE REQUEST
        static final int TRANSACTION_sendGroupPinUpdateRequest = IBinder.FIRST_CALL_TRANSACTION + 21;

        // SEND GROUP JOIN REQUEST
        static final int TRANSACTION_sendGroupJoinRequest = IBinder.FIRST_CALL_TRANSACTION + 22;

        // SEND DEVICE REGISTER REQUEST
        static final int TRANSACTION_sendDeviceRegisterRequest = IBinder.FIRST_CALL_TRANSACTION + 23;

        // SEND DEVICE DELETION REQUEST
        static final int TRANSACTION_sendDeviceDeletionRequest = IBinder.FIRST_CALL_TRANSACTION + 24;

        // SEND COMBINED JOIN AND REGISTER REQUEST
        static final int TRANSACTION_sendCombinedJoinAndRegisterRequest = IBinder.FIRST_CALL_TRANSACTION + 25;

        // SEND GROUP LEAVE REQUEST
        static final int TRANSACTION_sendGroupLeaveRequest = IBinder.FIRST_CALL_TRANSACTION + 26;

        // SEND STATS FETCH REQUEST
        static final int TRANSACTION_sendStatsFetchRequest = IBinder.FIRST_CALL_TRANSACTION + 27;

        // SEND STATS DETAIL FETCH REQUEST
        static final int TRANSACTION_sendStatsDetailFetchRequest = IBinder.FIRST_CALL_TRANSACTION + 28;

        // SEND STATS REPORT REQUEST
        static final int TRANSACTION_sendStatsReportRequest = IBinder.FIRST_CALL_TRANSACTION + 29;

        // FETCH USAGE FOR SHARED PLAN USER
        static final int TRANSACTION_fetchUsageForSharedPlanUser = IBinder.FIRST_CALL_TRANSACTION + 30;

        // FETCH USAGE FOR SHARED PLAN DEVICE
        static final int TRANSACTION_fetchUsageForSharedPlanDevice = IBinder.FIRST_CALL_TRANSACTION + 31;

        // FETCH USAGE FOR SHARED PLAN GROUP
        static final int TRANSACTION_fetchUsageForSharedPlanGroup = IBinder.FIRST_CALL_TRANSACTION + 32;

        // FETCH ALL SHARED PLAN TRIGGERED ALERTS
        static final int TRANSACTION_fetchAllSharedPlanTriggeredAlerts = IBinder.FIRST_CALL_TRANSACTION + 33;

        // DEBUG: DEBUG GENERATE DATA
        static final int TRANSACTION_debugGenerateData = IBinder.FIRST_CALL_TRANSACTION + 34;

        // DEBUG: DEBUG CREATE INSTALLATION EVENT
        static final int TRANSACTION_debugCreateInstallationEvent = IBinder.FIRST_CALL_TRANSACTION + 35;

        // GENERIC :: PERMISSION STATE CHANGE
        static final int TRANSACTION_handlePermissionStateChange = IBinder.FIRST_CALL_TRANSACTION + 36;

        // GENERIC :: CHECK NEW VERSION NOTIFICATION
        static final int TRANSACTION_checkNewVersionNotification = IBinder.FIRST_CALL_TRANSACTION + 37;

    }

}

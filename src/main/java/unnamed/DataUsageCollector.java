package unnamed;

import android.os.Message;
import android.os.SystemClock;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * There is one instance per engine run: getInstance creates it lazily and stop clears it, so a
 * getInstance after a stop yields a fresh collector with empty state.
 */
public class DataUsageCollector extends BaseCollectingEngine {

    private static final String TAG = "DataUsageCollector";

    /**
     * Period of the repeating timer while the screen state is 1, in milliseconds: 1000 * 15 =
     * 15000, i.e. 15 seconds.
     */
    private static final long REGULAR_UPDATE_PERIOD = 1000 * 15;
    /**
     * Initial delay before the first timer tick, 1000 ms, shared by the short and the hourly
     * schedule.
     */
    private static final long REGULAR_UPDATE_DELAY = 1000;
    /**
     * Setting keys in the entity store; the health check time written under the second key is read
     * back by isValidStoredSnapshot when it judges a stored snapshot.
     */
    private static final String SETTING_ENGINE_START_TIME = "engine_start_time";
    private static final String SETTING_ENGINE_HEALTH_CHECK_TIME = "engine_health_check_time";

    /**
     * Message ids handled in handleEngineMessage; an id not listed there falls to the default
     * branch and is reported as unhandled.
     */
    private static final int MESSAGE_REGULAR_UPDATE = 1;
    private static final int MESSAGE_PLAN_CONFIG_CHANGED = 2;
    private static final int MESSAGE_NETWORK_CHANGED = 3;
    private static final int MESSAGE_CONTEXT_CHANGED = 4;
    private static final int MESSAGE_NETWORK_STATE_CHANGED = 5;
    private static final int MESSAGE_TETHERING_STATE_CHANGED = 6;
    private static final int MESSAGE_DATE_TIME_CHANGED = 7;
    private static final int MESSAGE_TIMEZONE_CHANGED = 8;
    private static final int MESSAGE_COLLECT_USAGE = 1337;
    private static final int MSG_DEBUG_FORCE_STATS_POLLING = 2006;

    /**
     * Counter source types as returned by DataUsageSummary.getSourceType; each has a matching
     * install tag below, and getProviderType and updateLastKnownProviderType map between the two.
     */
    private static final int SOURCE_APP_TRAFFIC_SERVICE_ATTRIBUTION = 2;
    private static final int SOURCE_NETWORK_STATS_ATTRIBUTION = 3;
    private static final int SOURCE_PHOENIX_NETSTATS_ATTRIBUTION = 4;

    /**
     * Install tag values persisted through the entity store, so the last provider type is known
     * again after a restart.
     */
    private static final String TAG_PHOENIX_APP_STATS_ATTR = "PhoenixAppStatsAttribution";
    private static final String TAG_PRE_PHOENIX_APP_STATS_ATTR = "PrePhoenixAppStatsAttribution";
    private static final String TAG_NETWORK_STATS_ATTR = "NetworkStatsAttribution";

    /**
     * Interface type names compared against counter interface types and plan mode types; only
     * counters of these two types are checked for resets and turned into Usage records.
     */
    private static final String INTERFACETYPE_WIFI = "Wifi";
    private static final String INTERFACETYPE_MOBILE = "Mobile";

    private static DataUsageCollector instance;

    /**
     * Timer to control regular updates of the data usage.
     */
    private Timer regularUpdateTimer;

    /**
     * Built with the engine handler and MESSAGE_REGULAR_UPDATE and passed to every timer that
     * createRegularUpdateTimer makes, so it must be set before a timer is created.
     */
    private MessageTask timerHandler;

    /**
     * False until the first pass after start; while false, performUsageUpdateIfNecessary takes the
     * initial-update path. start sets it back to false.
     */
    private boolean initialized;

    /**
     * Last usage snapshot stored in memory.
     */
    private UsageSnapshot lastSnapshot = new UsageSnapshot();

    /**
     * Snapshot store to persist and to load usage snapshots to/from file.
     */
    private UsageSnapshotPersister snapshotStore;

    /**
     * Facade to get data usage counters
     */
    private UsageProvider counterProvider;

    /**
     * Elapsed time, in ms since the device was booted, when counters were updated last
     * in order to find missed counter resets.
     */
    private long lastUpdateTime;

    /**
     * Usage records created or updated since the last saved snapshot, keyed by buildCacheKey;
     * repeated deltas for the same counter key and flags add to one record instead of creating new
     * ones.
     */
    private Map<String, Usage> appUsageCache = new HashMap<String, Usage>();

    /**
     * Screen state the current timer was built for; resetRegularUpdateTimerIfNecessary rebuilds
     * the timer only when getScreenState differs from it.
     */
    private int lastScreenState;

    /**
     * Filled lazily from monitor 2 by getAppVersionStore.
     */
    private AppVersionFinder appVersionStore;

    /**
     * Cached counter source type; it stays -1 until getProviderType resolves it from the install
     * tag or updateLastKnownProviderType sets it.
     */
    private int providerType = -1;

    private DataUsageCollector()
    {
        // No manual instantiation allowed!
    }

    /**
     * Synchronized on the class object, the same lock stop takes when it clears instance.
     */
    public synchronized static DataUsageCollector getInstance()
    {
        if (instance == null)
        {
            TbirdLogger.logDebug(TAG, "<--> getInstance(++ CREATED ++)");
            instance = new DataUsageCollector();
        }

        return instance;
    }

    /**
     * Builds a separate DataUsageProvider and returns the interface name of every counter from the
     * same query that queryInterfaceCounters runs; an empty summary gives an empty list.
     */
    public static List<String> getInterfaceNames(ComponentRegistry components)
    {
        List<String> result = new ArrayList<String>();

        DataUsageProvider counterProvider = new DataUsageProvider(components);

        DataUsageSummary summary = counterProvider.queryUsageByType(1, 0, 0);
        for(DataUsageCounter c : summary.getCounters())
        {
            result.add(c.getInterfaceName());
        }

        return result;
    }

    /**
     * Runs the base start, then drops the counter provider and snapshot store so
     * getCounterProvider and getSnapshotStore rebuild them for this run. It also empties the usage
     * cache and clears initialized, so the next pass is an initial update. The timer and listeners
     * are not set up here; collectUsage does that.
     */
    @Override
    public synchronized void start(ComponentRegistry components) throws EngineCancelledException
    {
        TbirdLogger.logDebug(TAG,  "--> start()");
        super.start(components);

        counterProvider = null;
        appUsageCache = new HashMap<String, Usage>();
        // The screen state is taken at start so the first timer reset sees a change only once it
        // moves.
        lastScreenState = ((ScreenSessionProvider) getMonitor(0)).getScreenState();

        snapshotStore = null;

        initialized = false;
        TbirdLogger.logDebug(TAG,  "<-- start()");
    }

    /**
     * Removing the listeners, saving the health check time and dropping the timer references
     * happen only while started and under the instance lock. The base stop runs after that lock is
     * released, and the singleton is cleared last so a later getInstance builds a new collector.
     */
    @Override
    public void stop()
    {
        TbirdLogger.logDebug(TAG, "--> stop()");
        synchronized (this) {
            if (this.isStarted()) {
                unregisterListeners();

                // Gives isValidStoredSnapshot a reference time to compare with snapshot times on
                // the next start.
                saveHealthCheckTime();

                // Reset timer
                regularUpdateTimer = null;
                timerHandler = null;
            }
        }
        super.stop();

        synchronized (DataUsageCollector.class) {
            instance = null;
        }
        TbirdLogger.logDebug(TAG, "<-- stop()");
    }

    /**
     * Lets the base engine handle its own messages first; only messages it leaves unhandled reach
     * the switch. The four network and context messages share one path that forces a stored
     * update, and both date and time messages go to onDateOrTimeChanged.
     */
    @Override
    protected boolean handleEngineMessage(Message msg)
    {
        boolean handled = super.handleEngineMessage(msg);
        if (!handled)
        {
            handled = true;
            switch (msg.what)
            {
                case MESSAGE_COLLECT_USAGE:
                    collectUsage();
                    break;

                case MESSAGE_REGULAR_UPDATE:
                    onTimerRegularUpdate();
                    break;

                case MESSAGE_PLAN_CONFIG_CHANGED:
                    resetRegularUpdateTimerIfNecessary();
                    break;

                case MESSAGE_NETWORK_CHANGED:
                case MESSAGE_CONTEXT_CHANGED:
                case MESSAGE_NETWORK_STATE_CHANGED:
                case MESSAGE_TETHERING_STATE_CHANGED:
                    onNetworkContextChanged();
                    break;
                case MESSAGE_DATE_TIME_CHANGED:
                case MESSAGE_TIMEZONE_CHANGED:
                    onDateOrTimeChanged();
                    break;

                case MSG_DEBUG_FORCE_STATS_POLLING:
                    updateForceStatsPolling();
                    break;

                // Unknown ids return false, so the caller sees them as unhandled.
                default:
                    handled = false;
                    TbirdLogger.logError(TAG, "We shouldn't be here! Unexpected message: " + msg.what);
                    break;
            }
        }

        return handled;
    }

    /**
     * Called when regular timer update occurs.
     */
    private void onTimerRegularUpdate()
    {
        TbirdLogger.logDebug(TAG, "onTimerRegularUpdate");
        performUsageUpdateIfNecessary(false);

        notifyTimerUpdate();

        saveHealthCheckTime();
    }

    /**
     * Called when network context change occurs. Context changes include network type changes,
     * tethering changes and so on.
     */
    private void onNetworkContextChanged()
    {
        TbirdLogger.logDebug(TAG, "onNetworkContextChanged");
        performUsageUpdateIfNecessary(true);
    }

    /**
     * Example: a last snapshot at 10:59 and a current one at 11:02 truncate to 10:00 and 11:00, so
     * this returns true; 11:02 against 11:40 returns false.
     */
    private boolean isNewHour(UsageSnapshot currentSnapshot)
    {
        // Compares hour-truncated times, so it returns true whenever the current snapshot falls in
        // a different clock hour than the last snapshot. With no last snapshot the comparison uses
        // now.
        return TimeUtils.truncateToHour(currentSnapshot.getDate()).getTime() != TimeUtils.truncateToHour(new Date(getLastSnapshotTime())).getTime();
    }

    /**
     * Performs data usage update, based on available counters for the current network.
     */
    private void performUsageUpdateIfNecessary(boolean forceUpdate)
    {
        TbirdLogger.logInfo(TAG, "--> performUsageUpdateIfNecessary()");
        long startTime = System.currentTimeMillis();

        // The plan config check runs before the snapshot so that a missing config triggers a
        // network refresh; the snapshot then looks up the config again on its own.
        boolean currPlanConfigIsNull = updateNetworkStatesIfNecessary();
        UsageSnapshot currentSnapshot = generateUsageSnapshot();
        // A null last snapshot or a different source type sends the pass down the initial path, so
        // no delta is taken across a change of counter source.
        if (!initialized || isPlanConfigChanged(currentSnapshot))
        {
            performInitialUsageUpdate(currentSnapshot);
            initialized = true;
        } else {
            // Runs before any delta is computed because it may rewrite the last snapshot's
            // interface counters or add missing counters to the current ones, and both change the
            // interface deltas used for scaling.
            boolean countersWereReset = adjustInterfaceCountersIfResetDetected(currentSnapshot.getInterfaceCounters());

            boolean hourRolloverFound = isNewHour(currentSnapshot);

            // Only these three conditions persist the new snapshot; otherwise it replaces the last
            // snapshot only in memory, if at all.
            boolean doStore = forceUpdate || countersWereReset || hourRolloverFound;

            // if current planConfig is not null we'll do a usage update
            if (doStore || !currPlanConfigIsNull) {
                if (countersWereReset) {
                    TbirdLogger.logDebug(TAG, "Possible interface reset detected and processed.");
                }
                // Reached when a store is due or a plan config is present; with neither, the last
                // snapshot stays in place and the skipped usage is counted against it on a later
                // pass.
                performUsageUpdate(currentSnapshot, doStore);
                if (hourRolloverFound) {
                    TbirdLogger.logDebug(TAG, "Hour rollover happened.");
                    // Notified only after performUsageUpdate has written this pass's records.
                    notifyHourRollover();
                }
            }
        }
        TbirdLogger.logInfo(TAG, TbirdLogger.format("<-- performUsageUpdateIfNecessary(%d ms)", System.currentTimeMillis() - startTime));
    }


    /**
     * Returns possible theoretical maximum values for data usage counters, for the given
     * time interval.
     *
     * @param usageTime Timestamp for which we need a theoretical max total usage counters.
     * @return Theoretical maximum total counters.
     */
    private long getTheoreticalMaxTotalBytes(long usageTime, long lastSnapshotTime)
    {
        // Both times are elapsed-realtime values from adjustInterfaceCountersIfResetDetected; a
        // negative gap is clamped to 0, which gives a maximum of 0.
        long secondsSinceLastSnapshot = Math.max(0, (usageTime - lastSnapshotTime));

        // Integer division drops partial seconds, so a gap under 1000 ms also yields 0.
        secondsSinceLastSnapshot /= 1000;

        // Allows 100 MiB per second: for a 30000 ms gap, 30 * 104857600 = 3145728000 bytes.
        final long x =  /* theoretical data transmission rate (bytes / second) */
                100 * 1024 * 1024 * secondsSinceLastSnapshot;

        TbirdLogger.logDebug(TAG,
                FormatUtil.format("getTheoreticalMaxTotalBytes - secondsSinceLastSnapshot: %d. Theoretical maximum data transmission: %d.",
                        secondsSinceLastSnapshot, x));

        return x;
    }

    /**
     * @return True if there is no last snapshot or its source type differs from the current one.
     */
    private boolean isPlanConfigChanged(UsageSnapshot currentSnapshot)
    {
        // Treating a null last snapshot as a change routes the pass through
        // performInitialUsageUpdate.
        UsageSnapshot snapshot = getLastSnapshot();
        return (snapshot == null) || (snapshot.getSourceType() != currentSnapshot.getSourceType());
    }

    /**
     * Returns true when no plan config matches the current connection and, in that case, asks the
     * network monitor to refresh so a later pass may find one.
     */
    private boolean updateNetworkStatesIfNecessary()
    {
        NetworkState state = (NetworkState) getMonitor(1);

        // If for any reason the current network state is uninitialized, we'll update it
        PlanConfig currPlanConfig = getPlanConfig(state);
        boolean currPlanConfigIsNull = currPlanConfig == null;

        if (currPlanConfigIsNull)
        {
            state.requestNetworkRefresh();
        }

        TbirdLogger.logDebug(TAG, "updateNetworkStatesIfNecessary. currPlanConfigIsNull: " + currPlanConfigIsNull);

        return currPlanConfigIsNull;
    }

    /**
     * Called when current date/time has been changed.
     */
    private void onDateOrTimeChanged()
    {
        TbirdLogger.logDebug(TAG, "onDateOrTimeChanged");
        // Only the network stats source replaces the last snapshot here: counters as of now become
        // the new baseline, and usage since the old snapshot is not recorded. The timer is then
        // rebuilt only if the screen state has also changed.
        int providerType = getProviderType();
        if (providerType == SOURCE_NETWORK_STATS_ATTRIBUTION)
            resetLastUsageSnapshot();
        resetRegularUpdateTimerIfNecessary();
    }

    /**
     * Resets timer to regularly perform data usage updates, depending on the active network.
     */
    private void resetRegularUpdateTimerIfNecessary()
    {
        TbirdLogger.logDebug(TAG, "resetRegularUpdateTimerIfNecessary");
        // Does nothing without a timer manager and leaves lastScreenState unchanged, so a later
        // call tries again.
        TimerManager timerManager = getTimerManager();
        if (timerManager != null)
        {
            final int screenState = getScreenState();
            // The timer is rebuilt only when the state differs from the last one, so repeated
            // notifications for the same state keep the existing schedule.
            if (screenState != lastScreenState)
            {
                // The old timer is cancelled before the field is overwritten; once the field is
                // replaced, that timer can no longer be reached for cancelling.
                if (regularUpdateTimer != null)
                    timerManager.cancelTimer(regularUpdateTimer);

                regularUpdateTimer = createRegularUpdateTimer(screenState);
                if (regularUpdateTimer != null)
                    timerManager.scheduleTimerWithDelay(regularUpdateTimer, true);

                lastScreenState = screenState;
            }
        }
    }

    /**
     * Reset lastSnapshot so that app usage deltas can be produced
     */
    private void resetLastUsageSnapshot()
    {
        TbirdLogger.logDebug(TAG, "<-> resetLastUsageSnapshot()");
        // Cleared before the new snapshot is generated, so the query start that queryAppCounters
        // takes from getLastSnapshotTime falls back to TimeUtils.now() instead of the old
        // snapshot's time.
        lastSnapshot = null;
        setLastSnapshot(generateUsageSnapshot());
        // Emptying the cache makes the next deltas start new Usage records instead of adding to
        // records tied to the old baseline.
        clearAppUsageCache();
    }

    /**
     * Any non-zero value of the debug setting turns forced polling on; a missing setting reads as
     * 0 and turns it off.
     */
    private void updateForceStatsPolling()
    {
        int setting = getEntityStore().getIntSetting("debug_force_network_stats_polling", 0);
        getCounterProvider().setForcePolling(setting != 0);
    }

    /**
     * Called from collectUsage. The handler target is created first because
     * createRegularUpdateTimer passes it to the new timer; a null timer, from a missing timer
     * manager, leaves nothing scheduled.
     */
    private void initRegularUpdateTimer()
    {
        timerHandler = new MessageTask(getHandler(), MESSAGE_REGULAR_UPDATE);

        regularUpdateTimer = createRegularUpdateTimer(getScreenState());
        if (regularUpdateTimer != null)
        {
            TimerManager timerManager = getTimerManager();
            timerManager.scheduleTimerWithDelay(regularUpdateTimer, true);
        }
    }

    /**
     * Returns null without a timer manager. Both schedules start after REGULAR_UPDATE_DELAY, and
     * only the period depends on screenState.
     */
    private Timer createRegularUpdateTimer(int screenState)
    {
        TimerManager timerManager = getTimerManager();
        if (timerManager == null)
        {
            return null;
        }

        // screen state 1 (on) gets the short interval, anything else is hourly
        final long period = (screenState == 1) ? REGULAR_UPDATE_PERIOD : 3600000L;

        TbirdLogger.logDebug(TAG,"createRegularUpdateTimer with interval: " + period);
        return timerManager.createTimer(timerHandler, REGULAR_UPDATE_DELAY, period);
    }

    /**
     * Monitors 0, 1 and 3 are cast to the screen, network and time-change types; a monitor that is
     * null is skipped, and the collector then runs without its events.
     */
    private void registerListeners()
    {
        ScreenSessionProvider screenSessionProvider = (ScreenSessionProvider) getMonitor(0);
        NetworkState state = (NetworkState) getMonitor(1);
        TimeChangeMonitor timeChangeMonitor = (TimeChangeMonitor) getMonitor(3);

        if (screenSessionProvider != null) {
            screenSessionProvider.addListener(mPlanChangeListener);
        }

        if(state != null)
        {
            state.addListener(networkListener);
        }

        if(timeChangeMonitor != null) {
            timeChangeMonitor.addListener(contextListener);
        }
    }

    /**
     * Removes the same three listeners that registerListeners adds, each only if its monitor is
     * present.
     */
    private void unregisterListeners()
    {
        ScreenSessionProvider screenSessionProvider = (ScreenSessionProvider) getMonitor(0);
        NetworkState state = (NetworkState) getMonitor(1);
        TimeChangeMonitor timeChangeMonitor = (TimeChangeMonitor) getMonitor(3);

        if (timeChangeMonitor != null) {
            timeChangeMonitor.removeListener(contextListener);
        }

        if (screenSessionProvider != null) {
            screenSessionProvider.removeListener(mPlanChangeListener);
        }

        if(state != null)
        {
            state.removeListener(networkListener);
        }
    }

    /**
     * Both callbacks post MESSAGE_PLAN_CONFIG_CHANGED only when the screen state differs from the
     * one the timer was built for. resetRegularUpdateTimerIfNecessary checks again when it handles
     * the message, so two such messages for one change rebuild the timer once.
     */
    private final BaseReportRequest mPlanChangeListener = new BaseReportRequest() {
        @Override
        public void onPreparePayload() {
            if(getScreenState() != lastScreenState)
            {
                sendEmptyMessage(MESSAGE_PLAN_CONFIG_CHANGED);
            }
        }

        @Override
        public void onPayloadSent() {
            if(getScreenState() != lastScreenState)
            {
                sendEmptyMessage(MESSAGE_PLAN_CONFIG_CHANGED);
            }
        }
    };

    /**
     * Each callback only posts a message; handleEngineMessage routes all three to
     * onNetworkContextChanged, which forces a stored update.
     */
    private final ConnectivityListener networkListener = new ConnectivityListener()
    {
        @Override
        public void onNetworkChanged()
        {
            DataUsageCollector.this.sendEmptyMessage(MESSAGE_NETWORK_CHANGED);
        }

        @Override
        public void onConnectionStateChanged(boolean isConnecting)
        {
            DataUsageCollector.this.sendEmptyMessage(MESSAGE_NETWORK_STATE_CHANGED);
        }

        @Override
        public void onTetherStateChanged()
        {
            TbirdLogger.logDebug("DUCNetworkListener", "onTetherStateChanged");
            DataUsageCollector.this.sendEmptyMessage(MESSAGE_TETHERING_STATE_CHANGED);

            // The state read here only feeds the verbose log lines below; generateUsageSnapshot
            // reads tethering from monitor 1 on its own.
            NetworkState state = (NetworkState) DataUsageCollector.this.getEngineRequest().getCounter(1);
            TbirdLogger.logVerbose("DUCNetworkListener", "USB tether enabled: " + state.isUsbTethered() + ". Interface: " + state.getUsbTetherInterface());
            TbirdLogger.logVerbose("DUCNetworkListener", "Wifi tether enabled: " + state.isWifiTethered() + ". Interface: " + state.getWifiTetherInterface());
        }
    };

    /**
     * Time changes post MESSAGE_DATE_TIME_CHANGED, which handleEngineMessage passes to
     * onDateOrTimeChanged.
     */
    private final TimeChangeListener contextListener = new TimeChangeListener() {

        @Override
        public void onTimeChanged() {
            DataUsageCollector.this.sendEmptyMessage(MESSAGE_DATE_TIME_CHANGED);
        }

        @Override
        public void onTimezoneChanged() {
        }
    };

    /**
     * Returns 0 when the screen monitor is absent; createRegularUpdateTimer treats 0 like any
     * state other than 1 and gives it the hourly period.
     */
    private int getScreenState() {
        int retVal = 0;
        ScreenSessionProvider provider = (ScreenSessionProvider) getMonitor(0);
        if (provider!=null){
            retVal = provider.getScreenState();
        }
        return retVal;
    }

    /**
     * The snapshot, cache and update-time accessors lock the instance, the same lock that start
     * and the guarded block in stop take.
     */
    private synchronized UsageSnapshot getLastSnapshot()
    {
        return lastSnapshot;
    }

    private synchronized void setLastSnapshot(UsageSnapshot aValue)
    {
        lastSnapshot = aValue;
    }

    private synchronized void clearAppUsageCache()
    {
        appUsageCache.clear();
    }

    /**
     * With no last snapshot, the query window in queryAppCounters starts at the current time;
     * resetLastUsageSnapshot relies on this.
     */
    private synchronized long getLastSnapshotTime()
    {
        return lastSnapshot == null ? TimeUtils.now() : lastSnapshot.getTime();
    }

    /**
     * Queries app counters from the last snapshot time up to currentTime, then records the
     * reported source type, which may persist a new install tag.
     */
    private DataUsageSummary queryAppCounters(long currentTime)
    {
        // we check if the type of provider used to produce app data usage changed
        DataUsageSummary appDataUsageCounters = getCounterProvider().queryUsage(getLastSnapshotTime(), currentTime);
        updateLastKnownProviderType(appDataUsageCounters.getSourceType());

        TbirdLogger.logDebug(TAG, "queryAppCounters. appDataUsageCounters: " + appDataUsageCounters);

        return appDataUsageCounters;
    }

    /**
     * Resolves the type from the stored install tag on first use; a null or unrecognised tag
     * leaves it at -1, so the lookup is repeated on later calls.
     */
    private int getProviderType()
    {
        if(providerType == -1)
        {
            String appTag = getEntityStore().getInstallTag();
            if(appTag != null)
            {
                switch(appTag)
                {
                    case TAG_PHOENIX_APP_STATS_ATTR:
                        setProviderType(SOURCE_PHOENIX_NETSTATS_ATTRIBUTION);
                        break;
                    case TAG_PRE_PHOENIX_APP_STATS_ATTR:
                        setProviderType(SOURCE_APP_TRAFFIC_SERVICE_ATTRIBUTION);
                        break;
                    case TAG_NETWORK_STATS_ATTR:
                        setProviderType(SOURCE_NETWORK_STATS_ATTRIBUTION);
                        break;
                }
            }
        }

        return providerType;
    }

    private void setProviderType(int type)
    {
        providerType = type;
    }

    /**
     * When the snapshot's source type differs from the known one, the matching install tag is
     * saved for the primary entity before the cached type changes. An unrecognised type saves no
     * tag but is still cached.
     */
    private void updateLastKnownProviderType(int forSnapshotType)
    {
        int lastKnownProviderType = getProviderType();
        if(lastKnownProviderType != forSnapshotType)
        {
            TbirdLogger.logInfo(TAG, TbirdLogger.format("<--> updateLastKnownDataUsageProviderTypeIfNecessary(lastKnown [%s], snapshot [%s]", lastKnownProviderType, forSnapshotType));
            switch(forSnapshotType)
            {
                case SOURCE_PHOENIX_NETSTATS_ATTRIBUTION:
                    getEntityStore().saveInstallTag(getEngineRequest().getPrimaryEntity(), TAG_PHOENIX_APP_STATS_ATTR);
                    break;
                case SOURCE_APP_TRAFFIC_SERVICE_ATTRIBUTION:
                    getEntityStore().saveInstallTag(getEngineRequest().getPrimaryEntity(), TAG_PRE_PHOENIX_APP_STATS_ATTR);
                    break;
                case SOURCE_NETWORK_STATS_ATTRIBUTION:
                    getEntityStore().saveInstallTag(getEngineRequest().getPrimaryEntity(), TAG_NETWORK_STATS_ATTR);
                    break;
            }

            setProviderType(forSnapshotType);
        }
    }

    /**
     * Same query as getInterfaceNames, made through the shared counter provider.
     */
    private DataUsageSummary queryInterfaceCounters()
    {
        DataUsageSummary interfaceDataUsageCounters = getCounterProvider().queryUsageByType(1, 0, 0);
        TbirdLogger.logDebug(TAG, "queryInterfaceCounters. interfaceDataUsageCounters: " + interfaceDataUsageCounters);

        return interfaceDataUsageCounters;
    }

    /**
     * Compares each Mobile or Wifi interface counter of the last snapshot with the current counter
     * of the same key. A lower current total means a reset. If the current total fits within the
     * theoretical maximum since lastUpdateTime, the last counter is zeroed so the whole current
     * value counts as new usage. If it exceeds that maximum, the last counter takes the current
     * values so the delta is 0. Returns true only in these two cases.
     */
    private boolean adjustInterfaceCountersIfResetDetected(final DataUsageSummary currentInterfaceDataUsageCounters)
    {
        TbirdLogger.logDebug(TAG, "adjustInterfaceCountersIfResetDetected");
        long maxTotal;

        final UsageSnapshot lastSnapshot = getLastSnapshot();
        final DataUsageSummary lastInterfaceDataUsageCounters =
                (lastSnapshot == null ? null : lastSnapshot.getInterfaceCounters());

        boolean lastDataUsageCountersAdjusted = false;
        long currentTime = SystemClock.elapsedRealtime();
        long lastSnapshotTime = getLastUpdateTime();

        // lastUpdateTime stays 0 until performUsageUpdate first writes deltas, so without a time
        // reference every non-zero current total is within bounds.
        if (lastSnapshotTime == 0)
        {
            maxTotal = Long.MAX_VALUE;
        }
        else
        {
            // how far in time (since last value) we attempt to calculate
            // the loose end remainders from the last counters
            maxTotal = getTheoreticalMaxTotalBytes(currentTime, lastSnapshotTime);
        }

        // Make sure to check for nulls, especially if this is first update
        // after registering listeners etc.
        if ((lastInterfaceDataUsageCounters != null) &&
                (currentInterfaceDataUsageCounters != null) &&
                lastInterfaceDataUsageCounters.getCounters() != null)
        {
            for (final DataUsageCounter lc : lastInterfaceDataUsageCounters.getCounters())
            {
                // Cancelling stops the scan; counters already changed stay changed.
                if(isCancelled())
                    break;

                String interfaceType = getCounterProvider().interfaceType(lc.getInterfaceName());
                if(interfaceType.equals(INTERFACETYPE_MOBILE) || interfaceType.equals(INTERFACETYPE_WIFI))
                {
                    final long previous = lc.getTotalBytes();
                    final DataUsageCounter iStat = currentInterfaceDataUsageCounters.findByKey(lc.getKey());
                    // A counter missing from the current summary counts as 0 and takes the copy
                    // branch below.
                    long current = iStat == null ? 0 : iStat.getTotalBytes();

                    // Example: previous 5000 bytes, current 1200 and 30 s since the last update
                    // give a maximum of 3145728000, so the last counter is zeroed and the next
                    // delta for that interface is 1200.
                    if (previous > current)
                    {
                        // The current total dropped below the previous one: the counters were reset.
                        if(current != 0)
                        {
                            if (current <= maxTotal)
                            {
                                lc.setRxBytes(0);
                                lc.setTxBytes(0);
                                TbirdLogger.logDebug(TAG,"Current total is less than the theoretical max total. Set last usage counters to 0.");
                            }
                            else
                            {
                                lc.setRxBytes(iStat.getRxBytes());
                                lc.setTxBytes(iStat.getTxBytes());
                                TbirdLogger.logDebug(TAG, "Current total is greater than the theoretical max total. Set last usage counter to the current usage counter's values.");
                            }
                            lastDataUsageCountersAdjusted = true;
                        }
                        else
                        {
                            // missing in the current counters, we add it and work as is.
                            TbirdLogger.logDebug(TAG,"Current total is 0 or missing. Set current usage counter to the last usage counter's values.");
                            // With the last values in the current summary, computeCounterDelta
                            // later sees equal values and yields 0 for that interface; this case
                            // does not set the return flag.
                            currentInterfaceDataUsageCounters.putCounter(new DataUsageCounter(lc));
                        }
                    }
                }
            }
        }

        TbirdLogger.logDebug(TAG, "adjustInterfaceCountersIfResetDetected(). lastInterfaceDataUsageCountersAdjusted: " + lastDataUsageCountersAdjusted);
        return lastDataUsageCountersAdjusted;
    }

    /**
     * Runs only when the last snapshot has the same source type. rebased is the same object as
     * current, so every mergeCounter call acts on the current snapshot's app counters, which
     * computeAppUsageDelta reads next. A true result is logged as a warning with the previous
     * counter's uid and total.
     */
    private void logUnexpectedCounterAdjustments(DataUsageSummary current)
    {
        UsageSnapshot snapshot = getLastSnapshot();
        if(snapshot != null && current.getSourceType() == snapshot.getSourceType())
        {
            DataUsageSummary snapshotUsages = snapshot.getAppCounters();
            DataUsageSummary rebased = current;
            for(DataUsageCounter counter: snapshotUsages.getCounters())
            {
                if(rebased.mergeCounter(counter))
                {
                    TbirdLogger.logWarning(TAG,
                            TbirdLogger.format("Unexpected DataUsageCounter adjustment. Higher value in previous snapshot detected for %d: %d", counter.getUid(), counter.getTotalBytes()));
                }
            }
        }
    }

    /**
     * Builds the per-app byte deltas since the last snapshot. App deltas are matched by key.
     * Interface deltas are matched by name: tethered interfaces become tethering app counters, and
     * the rest are summed for the plan's interface type. Unless the provider type is network
     * stats, app plus tethering totals are scaled down to the interface total, and any surplus
     * interface usage is added as an OS services counter. The last snapshot must not be null.
     */
    private DataUsageSummary computeAppUsageDelta(UsageSnapshot currentSnapshot)
    {
        UsageSnapshot lastSnapshot = getLastSnapshot();
        DataUsageSummary currentAppDataUsageCounters = currentSnapshot.getAppCounters();
        DataUsageSummary lastAppDataUsageCounters = lastSnapshot.getAppCounters();
        DataUsageSummary delta = new DataUsageSummary(currentAppDataUsageCounters.getSourceType());

        // get the total sums of interface usages to know how far off the sums of apps are
        DataUsageSummary currentInterfaceDataUsageCounters = currentSnapshot.getInterfaceCounters();
        DataUsageSummary lastInterfaceDataUsageCounters = lastSnapshot.getInterfaceCounters();

        // without a plan config in the last snapshot there is nothing to attribute
        if (lastSnapshot.getPlanConfig() == null)
            return delta;

        // Any plan mode type other than Wifi is treated as Mobile. This name becomes the interface
        // type of untyped app counters and tethering deltas, and interface deltas must match it to
        // be summed.
        String interfaceName = lastSnapshot.getPlanConfig().getPlanModeType().equals(INTERFACETYPE_WIFI) ? INTERFACETYPE_WIFI : INTERFACETYPE_MOBILE;

        long totalAppDataUsageDeltaRx = 0;
        long totalAppDataUsageDeltaTx = 0;

        for (DataUsageCounter appDataUsageCounter : currentAppDataUsageCounters.getCounters()) {
            // plan mode type is the interface type
            if (appDataUsageCounter.getInterfaceName() == null)
                appDataUsageCounter.setInterfaceType(interfaceName);

            // Counters absent from the last snapshot, or every counter when the last snapshot has
            // no app summary, yield their full current values as delta.
            DataUsageCounter lastDataUsageCount = (lastAppDataUsageCounters == null ? null : lastAppDataUsageCounters.findByKey(appDataUsageCounter.getKey()));
            DataUsageCounter delDataUsageCount = computeCounterDelta(appDataUsageCounter, lastDataUsageCount);
            // Zero deltas are dropped, so an app with no new traffic adds no counter.
            if (delDataUsageCount.getRxBytes() > 0 || delDataUsageCount.getTxBytes() > 0) {
                delta.addCounter(delDataUsageCount);

                totalAppDataUsageDeltaRx += delDataUsageCount.getRxBytes();
                totalAppDataUsageDeltaTx += delDataUsageCount.getTxBytes();

                TbirdLogger.logDebug(TAG, "appDataUsageCounterDelta: " +
                        "interfaceName: " + delDataUsageCount.getInterfaceName() + ". " +
                        "interfacetype: " + delDataUsageCount.getInterfaceType() + ". " +
                        "Rx: " + delDataUsageCount.getRxBytes() + ". " +
                        "Tx: " + delDataUsageCount.getTxBytes());
            }
        }

        long totalTetheredDataUsageDeltaRx = 0;
        long totalTetheredDataUsageDeltaTx = 0;

        long totalInterfaceDataUsageDeltaRx = 0;
        long totalInterfaceDataUsageDeltaTx = 0;

        // interface delta
        if (currentInterfaceDataUsageCounters != null && lastInterfaceDataUsageCounters != null)
        {
            // Tethering is judged by the last snapshot's flags and interface names, not by the
            // current ones.
            String tetheredIfaceUsb = lastSnapshot.getUsbTetherInterface();
            String tetheredIfaceWiFi = lastSnapshot.getWifiTetherInterface();

            boolean hasUsbTethering = lastSnapshot.hasUsbTethering();
            boolean hasWifiTethering = lastSnapshot.hasWifiTethering();

            for(DataUsageCounter currentInterfaceDataUsageCounter : currentInterfaceDataUsageCounters.getCounters()) {
                DataUsageCounter lastInterfaceDataUsageCounter = lastInterfaceDataUsageCounters.findByInterfaceName(currentInterfaceDataUsageCounter.getInterfaceName());
                // A new interface with no previous counter contributes its full current values.
                DataUsageCounter delInterfaceDataUsageCounter = computeCounterDelta(currentInterfaceDataUsageCounter, lastInterfaceDataUsageCounter);

                TbirdLogger.logVerbose(TAG, "interfaceName: " + currentInterfaceDataUsageCounter.getInterfaceName() + ". " +
                        "interfacetype: " + currentInterfaceDataUsageCounter.getInterfaceType());

                TbirdLogger.logVerbose(TAG, (lastInterfaceDataUsageCounter == null ? "lastInterfaceDataUsageCounter = null" :
                        ("lastInterfaceDataUsageCounter: " +
                        "Rx: " + lastInterfaceDataUsageCounter.getRxBytes() + ". " +
                        "Tx: " + lastInterfaceDataUsageCounter.getTxBytes())));

                TbirdLogger.logVerbose(TAG, ("interfaceDataUsageCounter: " +
                        "Rx: " + currentInterfaceDataUsageCounter.getRxBytes() + ". " +
                        "Tx: " + currentInterfaceDataUsageCounter.getTxBytes()));

                if (delInterfaceDataUsageCounter != null)
                {
                    if((hasUsbTethering) && currentInterfaceDataUsageCounter.getInterfaceName().equals(tetheredIfaceUsb))
                    {
                        delInterfaceDataUsageCounter.setUid(AppRegistry.AppEntry.usbTethering.getUid());
                    }
                    else if((hasWifiTethering) &&currentInterfaceDataUsageCounter.getInterfaceName().equals(tetheredIfaceWiFi))
                    {
                        delInterfaceDataUsageCounter.setUid(AppRegistry.AppEntry.wifiTethering.getUid());
                    }

                    // Any interface delta whose uid is not -1 at this point, including the
                    // tethering uids just set, is treated as tethered app usage; all other deltas
                    // only feed the interface totals.
                    if(delInterfaceDataUsageCounter.getUid() != -1)
                    {
                        // interface for tethered app counter is reversed.
                        long del = delInterfaceDataUsageCounter.getRxBytes();
                        delInterfaceDataUsageCounter.setRxBytes(delInterfaceDataUsageCounter.getTxBytes());
                        delInterfaceDataUsageCounter.setTxBytes(del);
                        delInterfaceDataUsageCounter.setInterfaceType(interfaceName);

                        TbirdLogger.logVerbose(TAG, "hasTethering. " +
                                "Rx: " + delInterfaceDataUsageCounter.getRxBytes() + ". " +
                                "Tx: " + delInterfaceDataUsageCounter.getTxBytes());

                        if(delInterfaceDataUsageCounter.getRxBytes() > 0 || delInterfaceDataUsageCounter.getTxBytes() > 0) {
                            // Tethering usage enters delta and the tethered totals, which join the
                            // app totals for scaling.
                            delta.mergeCounter(delInterfaceDataUsageCounter);

                            totalTetheredDataUsageDeltaRx += delInterfaceDataUsageCounter.getRxBytes();
                            totalTetheredDataUsageDeltaTx += delInterfaceDataUsageCounter.getTxBytes();
                        }
                    }
                    else
                    {
                        // Only interfaces of the plan's type count toward the interface total, so
                        // traffic of the other type is not compared with the app usage.
                        if (delInterfaceDataUsageCounter.getInterfaceType().equals(interfaceName)) {
                            if(delInterfaceDataUsageCounter.getRxBytes() > 0 || delInterfaceDataUsageCounter.getTxBytes() > 0) {

                                totalInterfaceDataUsageDeltaRx += delInterfaceDataUsageCounter.getRxBytes();
                                totalInterfaceDataUsageDeltaTx += delInterfaceDataUsageCounter.getTxBytes();
                            }
                        }
                    }
                }
            }
        }

        TbirdLogger.logDebug(TAG, "totalAppDataUsageDeltaRx: " + totalAppDataUsageDeltaRx + ". totalAppDataUsageDeltaTx:" + totalAppDataUsageDeltaTx);
        TbirdLogger.logDebug(TAG, "totalTetheredDataUsageDeltaRx: " + totalTetheredDataUsageDeltaRx + ". totalTetheredDataUsageDeltaTx:" + totalTetheredDataUsageDeltaTx);
        TbirdLogger.logDebug(TAG, "totalInterfaceDataUsageDeltaRx: " + totalInterfaceDataUsageDeltaRx + ". totalInterfaceDataUsageDeltaTx:" + totalInterfaceDataUsageDeltaTx);

        int providerType = getProviderType();
        // Example: an interface Rx delta of 800 against app plus tethering Rx of 1000 scales each
        // matching counter by 0.8 and adds no extra counter. An interface Rx of 1200 against app
        // Rx of 1000 keeps the scale at 1.0 and adds a 200-byte OS services counter.
        if(providerType != SOURCE_NETWORK_STATS_ATTRIBUTION)
        {
            long totalDataDeltaRx = totalAppDataUsageDeltaRx + totalTetheredDataUsageDeltaRx;
            long totalDataDeltaTx = totalAppDataUsageDeltaTx + totalTetheredDataUsageDeltaTx;

            delta = scaleUsageToInterfaceDelta(delta,
                    totalInterfaceDataUsageDeltaRx,
                    totalInterfaceDataUsageDeltaTx,
                    totalDataDeltaRx,
                    totalDataDeltaTx,
                    interfaceName);

            // addUnaccountedUsage gets the pre-scaling totals, so after scaling down, the offset
            // is negative and no counter is added.
            delta = addUnaccountedUsage(delta,
                    totalInterfaceDataUsageDeltaRx,
                    totalInterfaceDataUsageDeltaTx,
                    totalDataDeltaRx,
                    totalDataDeltaTx,
                    interfaceName);
        }

        return delta;
    }

    /**
     * Ratios are computed per direction and are only ever below 1.0: when app plus tethering usage
     * is 0 or does not exceed the interface usage, the ratio stays 1.0. Counters of other
     * interface types are left unchanged, and the long cast drops fractions, e.g. 1001 * 0.8 =
     * 800.8 becomes 800.
     */
    private DataUsageSummary scaleUsageToInterfaceDelta(DataUsageSummary usageSummary,
                                                       long interfaceDeltaRx,
                                                       long interfaceDeltaTx,
                                                       long appPlusTetheringDeltaRx,
                                                       long appPlusTetheringDeltaTx,
                                                       String interfaceType)
    {
        double scaleRx = (appPlusTetheringDeltaRx > 0 && appPlusTetheringDeltaRx > interfaceDeltaRx) ? (double) interfaceDeltaRx / (double) appPlusTetheringDeltaRx : 1.0;
        double scaleTx = (appPlusTetheringDeltaTx > 0 && appPlusTetheringDeltaTx > interfaceDeltaTx) ? (double) interfaceDeltaTx / (double) appPlusTetheringDeltaTx : 1.0;

        TbirdLogger.logDebug(TAG, "scale - interfaceDelta [Rx: " + interfaceDeltaRx + ", Tx: " + interfaceDeltaTx +
                "]");
        TbirdLogger.logDebug(TAG, "scale - appPlusTetheringDelta [Rx: " + appPlusTetheringDeltaRx + ", Tx: " + appPlusTetheringDeltaTx +
                "]");
        TbirdLogger.logDebug(TAG, "scale - scaleRx: " + scaleRx + ", scaleTx: " + scaleTx);

        if (scaleRx < 1.0 || scaleTx < 1.0) {
            for (DataUsageCounter counter : usageSummary.getCounters()) {
                if (counter.getInterfaceType().equals(interfaceType)) {
                    counter.setRxBytes((long) (counter.getRxBytes() * scaleRx));
                    counter.setTxBytes((long) (counter.getTxBytes() * scaleTx));
                }
            }
        }

        return usageSummary;
    }

    /**
     * Adds the interface bytes not covered by app and tethering usage as one OS services counter
     * of the given type. A negative direction is recorded as 0, and nothing is added when both
     * offsets are 0 or less.
     */
    private DataUsageSummary addUnaccountedUsage(DataUsageSummary usageSummary,
                                                 long interfaceDeltaRx,
                                                 long interfaceDeltaTx,
                                                 long appPlusTetheringDeltaRx,
                                                 long appPlusTetheringDeltaTx,
                                                 String interfaceType)
    {
        long rxOffset = interfaceDeltaRx - appPlusTetheringDeltaRx;
        long txOffset = interfaceDeltaTx - appPlusTetheringDeltaTx;
        // A summary from the network stats source gets the current day; any other source uses day
        // 0.
        int day = usageSummary.getSourceType() == SOURCE_NETWORK_STATS_ATTRIBUTION ? TimeUtils.getCurrentDay() : 0;

        TbirdLogger.logDebug(TAG, "rxOffset: " + rxOffset + ". txOffset:" + txOffset);
        if(rxOffset > 0 || txOffset > 0)
        {
            DataUsageCounter deltaCounter = new DataUsageCounter(day);
            deltaCounter.setInterfaceType(interfaceType);
            deltaCounter.setUid(AppRegistry.AppEntry.osServices.getUid());
            deltaCounter.setTxBytes(txOffset > 0 ? txOffset : 0);
            deltaCounter.setRxBytes(rxOffset > 0 ? rxOffset : 0);

            usageSummary.addCounter(deltaCounter);
        }

        return usageSummary;
    }

    /**
     * Copies day, interface name, network type, tag, uid and interface type from current, then
     * sets the bytes. Without a last counter these are the full current values; otherwise each
     * direction is current minus last, clamped to 0, e.g. last Rx 500 and current Rx 300 gives 0.
     * Never returns null.
     */
    private DataUsageCounter computeCounterDelta(DataUsageCounter current, DataUsageCounter last)
    {
        final DataUsageCounter deltau = new DataUsageCounter(current.getDay());
        deltau.setInterfaceName(current.getInterfaceName());
        deltau.setNetworkType(current.getNetworkType());
        deltau.setTag(current.getTag());
        deltau.setUid(current.getUid());
        deltau.setInterfaceType(current.getInterfaceType());

        if (last == null)
        {
            deltau.setRxBytes(current.getRxBytes());
            deltau.setTxBytes(current.getTxBytes());
        }
        else
        {
            long rxDelta = current.getRxBytes() - last.getRxBytes();
            long txDelta = current.getTxBytes() - last.getTxBytes();

            deltau.setRxBytes(rxDelta > 0 ? rxDelta:0);
            deltau.setTxBytes((txDelta > 0 ? txDelta:0));

            if(rxDelta < 0)
                TbirdLogger.logWarning(TAG, "Calculated delta rx is lower than 0 bytes! Reset it to 0. ");

            if(txDelta < 0)
                TbirdLogger.logWarning(TAG, "Calculated delta tx is lower than 0 bytes! Reset it to 0. ");
        }

        return deltau;
    }

    /**
     * Turns the app deltas into Usage records, then moves the baseline. With doStore the snapshot
     * is persisted and the cache cleared; otherwise the snapshot only replaces the last one in
     * memory, so the same cached records keep growing. With no plan config in the last snapshot,
     * or no deltas, nothing is recorded and the baseline moves only when doStore is set.
     */
    private void performUsageUpdate(final UsageSnapshot currentSnapshot, final boolean doStore)
    {
        TbirdLogger.logDebug(TAG, "--> performUsageUpdate()");

        final UsageSnapshot lastSnapshot = getLastSnapshot();

        final DataUsageSummary currAppUsageCounters = currentSnapshot.getAppCounters();
        // Must run before the delta is computed, since any merge it does changes the current app
        // counters the delta reads.
        logUnexpectedCounterAdjustments(currAppUsageCounters);

        final DataUsageSummary appUsageDeltaCounters = computeAppUsageDelta(currentSnapshot);

        // update memory db objects if initialized
        if (lastSnapshot.getPlanConfig() != null && appUsageDeltaCounters.getCounters().size() != 0)
        {

            // update usage
            final Date startDate = computeRecordDate(currentSnapshot);
            // computeRecordDate, called just above, stores the date comparison result as the last
            // snapshot's backfill period, so the read below depends on that order. Subtracting 2
            // turns results of 2 or more into a backfill: 2 gives period 0, and 1 gives -1 and no
            // backfill.
            final EntityStore storeService = getEntityStore();
            final int backfillPeriod = lastSnapshot.getBackfillPeriod() - 2;
            final boolean isBackfillPeriod = backfillPeriod >= 0;

            for(final DataUsageCounter auc : appUsageDeltaCounters.getCounters())
            {
                final long rxDeltaBytes = auc.getRxBytes();
                final long txDeltaBytes = auc.getTxBytes();

                // Counters scaled down to 0 bytes are skipped here.
                if(rxDeltaBytes + txDeltaBytes > 0)
                {
                    final String interfaceName = auc.getInterfaceType();
                    if(interfaceName.equals(INTERFACETYPE_WIFI) || interfaceName.equals(INTERFACETYPE_MOBILE)) {
                        int uid = auc.getUid();
                        // A uid with no app version falls back to a tethering or OS services
                        // entry; a null result drops this counter with a log line.
                        AppVersion appVersion = getAppVersion(uid);
                        if (appVersion != null) {
                            // The plan config of the counter's interface type wins; the last
                            // snapshot's config is used only when none is found.
                            PlanConfig planConfig = getPlanConfigForInterface(auc.getInterfaceType());
                            if (planConfig == null)
                                planConfig = lastSnapshot.getPlanConfig();

                            long usageFlags = computeUsageFlags(auc.getNetworkType(), isBackfillPeriod);

                            // The flags are part of the key, so backfill and non-backfill usage of
                            // the same counter go to separate records.
                            final String key = buildCacheKey(auc.getKey(), usageFlags);

                            Usage usage = appUsageCache.get(key);
                            TbirdLogger.logDebug(TAG, "uid: " + uid + ". " + "key: " + auc.getKey());
                            if (usage == null) {
                                usage = new Usage();
                                usage.setUsageCategory(UsageCategory.Data);
                                usage.setFlags(usageFlags);

                                appUsageCache.put(key, usage);
                            }

                            // Bytes accumulate on a cached record, while the context fields are
                            // overwritten with the last snapshot's values on every pass.
                            usage.addIngressUsage(rxDeltaBytes);
                            usage.addEgressUsage(txDeltaBytes);
                            usage.setMobileNetwork(lastSnapshot.getMobileNetwork());
                            usage.setRadioAccessTechnology(lastSnapshot.getRadioAccessTechnology());
                            usage.setWifiNetwork(lastSnapshot.getWifiNetwork());
                            usage.setTimestamp(startDate);
                            usage.setPlanConfig(planConfig);
                            usage.setTimeZoneOffset(lastSnapshot.getTimeZoneOffset());
                            usage.setScreenSession(lastSnapshot.getScreenSession());
                            usage.setAppVersion(appVersion);
                            if (isBackfillPeriod)
                                usage.setBackfillPeriod(backfillPeriod);

                            // An id of 0 is taken as not yet stored, so the first delta inserts
                            // the record and later deltas update it.
                            if (usage.getId() == 0) {
                                storeService.saveRecord(usage);
                                TbirdLogger.logDebug(TAG, TbirdLogger.format("Created a new record. Usage("
                                                + "app: %s, "
                                                + "tx: %d, "
                                                + "rx: %d, "
                                                + "at: %s)",
                                        usage.getAppVersion().getApp().getPackageName(),
                                        usage.getEgressUsage(),
                                        usage.getIngressUsage(),
                                        usage.getTimestamp()));
                            } else {
                                storeService.updateRecord(usage);
                                TbirdLogger.logDebug(TAG, TbirdLogger.format("Found an existing record. Usage("
                                                + "app: %s, "
                                                + "tx: %d, "
                                                + "rx: %d, "
                                                + "at: %s)",
                                        usage.getAppVersion().getApp().getPackageName(),
                                        usage.getEgressUsage(),
                                        usage.getIngressUsage(),
                                        usage.getTimestamp()));
                            }
                        } else {
                            TbirdLogger.logDebug(TAG, FormatUtil.format("No app version record found for uid %d", uid));
                        }
                    }
                    else
                    {
                        TbirdLogger.logDebug(TAG, "Unused InterfaceType: " + interfaceName);
                    }
                }
            }

            // Update new lastUpdateTime
            setLastUpdateTime(SystemClock.elapsedRealtime());

            // Pruning happens before the snapshot is kept, so app counters older than the
            // snapshot's day do not carry into the next baseline.
            if(currentSnapshot.getSourceType() == SOURCE_NETWORK_STATS_ATTRIBUTION)
            {
                pruneOldCounters(currentSnapshot);
            }

            if (doStore) {
                saveSnapshot(currentSnapshot);
            }  else {
                setLastSnapshot(currentSnapshot);
            }

            TbirdLogger.logDebug(TAG, "<-- performUsageUpdate()");
        }
        else
        {
            // With no records to write, a forced store still moves the baseline; when the plan
            // config is missing, a warning logs that the usage of this interval is ignored.
            if(doStore) {
                if(lastSnapshot.getPlanConfig() == null)
                {
                    TbirdLogger.logWarning(TAG, "<-- performUsageUpdate(No PlanConfig detected.. ignoring usages)");
                }
                saveSnapshot(currentSnapshot);
            }
        }
    }

    /**
     * pruneDay is whole days since the epoch: a time of 172800000 ms gives day 2, so counters of
     * days 0 and 1 are removed through the iterator.
     */
    private void pruneOldCounters(UsageSnapshot snapshot)
    {
        DataUsageSummary summary = snapshot.getAppCounters();
        Iterator<DataUsageCounter> iterator = summary.getCounters().iterator();
        long pruneDay = (snapshot.getTime() / 86400000L);
        while(iterator.hasNext())
        {
            DataUsageCounter counter = iterator.next();
            if( counter.getDay() < pruneDay)
            {
                iterator.remove();
            }
        }
    }

    /**
     * Tries the uid itself, then exactly one fallback: the USB, Wi-Fi or any-tethering entry for a
     * matching uid, otherwise the OS services entry. It can still return null if that fallback has
     * no record.
     */
    private AppVersion getAppVersion(int uid)
    {
        AppVersionFinder store = getAppVersionStore();
        AppVersion result = store.findById(uid);
        if(result == null)
        {
            if(AppRegistry.isUsbTethering(uid))
            {
                result = store.findById(AppRegistry.AppEntry.usbTethering.getUid());
            }
            else if(AppRegistry.isWifiTethering(uid))
            {

                result = store.findById(AppRegistry.AppEntry.wifiTethering.getUid());
            }
            else if(AppRegistry.isAnyTethering(uid))
            {
                result = store.findById(AppRegistry.AppEntry.anyTethering.getUid());
            }
            else
            {
                result = store.findById(AppRegistry.AppEntry.osServices.getUid());
            }
        }

        return result;
    }

    /**
     * Replaces the in-memory baseline with the persisted one; collectUsage calls this before its
     * first pass.
     */
    private void reloadSnapshotFromStore()
    {
        UsageSnapshot result = getSnapshotStore().loadSnapshot(getEntityStore());
        setLastSnapshot(result);
    }

    /**
     * The cache is cleared after persisting, so the next deltas create new Usage records against
     * the new baseline.
     */
    private void saveSnapshot(UsageSnapshot snapshot)
    {
        setLastSnapshot(snapshot);
        getSnapshotStore().saveSnapshot(snapshot);
        clearAppUsageCache();
    }

    private synchronized long getLastUpdateTime() {
        return lastUpdateTime;
    }

    private synchronized void setLastUpdateTime(final long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Example: key abc and flags 132 give abc|132.
     */
    private String buildCacheKey(String key, long flags)
    {
        return FormatUtil.format("%s|%d", key, flags);
    }

    /**
     * Same entity lookup as getPlanConfig but chosen by interface type instead of the current
     * connection. Wifi passes the roaming flag through, Mobile switches to the Roaming entity when
     * roaming, and any other type returns null.
     */
    private PlanConfig getPlanConfigForInterface(String interfaceName)
    {
        PlanConfig result = null;
        final NetworkState networkState = (NetworkState) getMonitor(1);
        String guid = null;
        switch (interfaceName) {
            case INTERFACETYPE_WIFI:
                if (networkState.isMobileRoaming()) {
                    guid = "Wifi";
                    result = getEngineRequest().findEntity(guid, true);
                } else {
                    guid = "Wifi";
                    result = getEngineRequest().findEntity(guid,false);
                }
                break;
            case INTERFACETYPE_MOBILE:
                if (networkState.isMobileRoaming()) {
                    guid = "Roaming";
                    result = getEngineRequest().findEntity(guid, true);
                } else {
                    guid = "Mobile";
                    result = getEngineRequest().findEntity(guid, false);
                }
                break;
        }

        return result;
    }

    /**
     * Used as the snapshot timestamp and as the end of the app counter query window.
     */
    public long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * App counters are queried first, while the last snapshot time still marks the start of the
     * window. The remaining fields record the network, screen and tethering context that is read
     * when this snapshot later serves as the baseline.
     */
    private UsageSnapshot generateUsageSnapshot()
    {
        TbirdLogger.logDebug(TAG, "generateUsageSnapshot");

        final long currTS = getCurrentTimeMillis();

        final NetworkState networkState = (NetworkState) getMonitor(1);
        final ScreenSessionProvider screenSessionProvider = (ScreenSessionProvider) getMonitor(0);

        final String tetheredIfaceUsb = networkState.getUsbTetherInterface();
        final String tetheredIfaceWifi = networkState.getWifiTetherInterface();

        // A tether counts only with a non-empty interface name, since computeAppUsageDelta matches
        // tethered traffic by that name.
        final boolean hasUsbTethering = networkState.isUsbTethered() && (tetheredIfaceUsb != null && !tetheredIfaceUsb.isEmpty());
        final boolean hasWiFiTethering = networkState.isWifiTethered() && (tetheredIfaceWifi != null && !tetheredIfaceWifi.isEmpty());

        // new current snapshot
        UsageSnapshot currentSnapshot = new UsageSnapshot();
        currentSnapshot.setAppCounters(queryAppCounters(currTS));
        currentSnapshot.setInterfaceCounters(queryInterfaceCounters());
        currentSnapshot.setMobileNetwork(networkState.getLastNetwork());
        currentSnapshot.setRadioAccessTechnology(networkState.getNetworkType());
        currentSnapshot.setTime(currTS);
        currentSnapshot.setWifiNetwork(networkState.getLastWifiNetwork());
        currentSnapshot.setTimeZoneOffset(TimeUtils.getTimeZoneOffset());
        currentSnapshot.setScreenSession(screenSessionProvider.getScreenSession());
        currentSnapshot.setRoaming(networkState.isMobileRoaming());
        currentSnapshot.setNetworkInfo(networkState.getNetworkInfo());
        currentSnapshot.setUsbTethering(hasUsbTethering);
        currentSnapshot.setWifiTethering(hasWiFiTethering);
        currentSnapshot.setUsbTetherInterface(tetheredIfaceUsb);
        currentSnapshot.setWifiTetherInterface(tetheredIfaceWifi);
        PlanConfig planConfig = getPlanConfig(networkState);
        currentSnapshot.setPlanConfig(planConfig);

        TbirdLogger.logDebug(TAG, "snapshot.PlanConfig: " + currentSnapshot.getPlanConfig());

        return currentSnapshot;
    }

    /**
     * Wi-Fi takes precedence over mobile; with neither connected the result is null and a warning
     * is logged.
     */
    private PlanConfig getPlanConfig(NetworkState networkState)
    {
        PlanConfig planConfig = null;
        if (networkState.isWifiConnected()) {
            if (networkState.isMobileRoaming()) {
                planConfig = getEngineRequest().findEntity("Wifi", true);
            } else {
                planConfig = getEngineRequest().findEntity("Wifi", false);
            }
        } else if (networkState.isMobileConnected()) {
            if (networkState.isMobileRoaming()) {
                planConfig = getEngineRequest().findEntity("Roaming", true);
            } else {
                planConfig = getEngineRequest().findEntity("Mobile", false);
            }
        }

        if (planConfig == null) {
            TbirdLogger.logWarning(TAG, "planConfig == null. " + "getIsWifiConnected: " + networkState.isWifiConnected() + ". getIsMobileConnected: " + networkState.isMobileConnected());
        }

        return planConfig;
    }

    /**
     * Calls onStart on each component in items while holding the items lock.
     */
    private void notifyHourRollover()
    {
        synchronized (items)
        {
            for (Component collector : items)
            {
                ((AbstractComponent) collector).onStart();
            }
        }
    }

    /**
     * Calls onStop on each component in items while holding the items lock.
     */
    private void notifyTimerUpdate()
    {
        synchronized (items)
        {
            for (Component collector : items)
            {
                ((AbstractComponent) collector).onStop();
            }
        }
    }

    /**
     * True if any previous interface counter is missing from the initial counters or has a higher
     * Rx or Tx, e.g. previous Rx 900 against initial Rx 400. False with no last snapshot or no
     * interface summary.
     */
    private boolean hasCounterDecrease(DataUsageSummary dailyTotalsInitial)
    {
        boolean result = false;
        UsageSnapshot snapshot = getLastSnapshot();
        if(snapshot != null)
        {
            DataUsageSummary dailyTotalsPrevious = snapshot.getInterfaceCounters();
            if(dailyTotalsPrevious != null)
            {
                for(DataUsageCounter previous : dailyTotalsPrevious.getCounters())
                {
                    DataUsageCounter initial = dailyTotalsInitial.findByKey(previous.getKey());
                    if(initial == null
                            || initial.getRxBytes() < previous.getRxBytes()
                            || initial.getTxBytes() < previous.getTxBytes())
                    {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Accepts the stored snapshot as a baseline only when it has interface and app counters and
     * the current source type, the health check time is not later than the current snapshot, and
     * either the health check is earlier than now or no counter decrease was found. A health check
     * of 0, never saved, passes both time tests.
     */
    private boolean isValidStoredSnapshot(boolean counterDecreaseDetected, UsageSnapshot initialSnapshot)
    {
        UsageSnapshot snapshot = getLastSnapshot();
        long snapshotTimestamp = initialSnapshot.getTime();
        long healthCheckTime = getHealthCheckTime();
        boolean timeDifference = healthCheckTime<TimeUtils.now();
        boolean timeRollBack  = healthCheckTime> snapshotTimestamp;

        boolean result = snapshot != null && snapshot.getInterfaceCounters() != null;
        result = result && snapshot.getAppCounters() != null;
        result = result && (snapshot.getSourceType() == initialSnapshot.getSourceType());
        result = result && !timeRollBack;
        result = result && (timeDifference || !counterDecreaseDetected);

        return result;
    }

    /**
     * On a valid stored snapshot, a counter decrease empties its interface counters, and, except
     * for network stats, its app counters with the time set to now, so current values count as
     * fresh usage; a full stored update follows. Otherwise the current snapshot just becomes the
     * saved baseline and nothing is recorded.
     */
    private void performInitialUsageUpdate(UsageSnapshot currentSnapshot)
    {
        TbirdLogger.logDebug(TAG, "--> performInitialUsageUpdate()");
        final boolean counterDecreaseDetected = hasCounterDecrease(currentSnapshot.getInterfaceCounters());
        final boolean isValidStoredSnapshot = isValidStoredSnapshot(counterDecreaseDetected, currentSnapshot);
        if (isValidStoredSnapshot)
        {
            TbirdLogger.logDebug(TAG, "--- performInitialUsageUpdate(Valid stored snapshot found)");

            NetworkState networkState = (NetworkState) getMonitor(1);
            // A null config returns early only when isEngineStopped is also true; the caller marks
            // the collector initialized either way.
            PlanConfig planConfig = getPlanConfig(networkState);

            // during initial load, current PlanConfig should be found, otherwise wait
            if(planConfig == null && isEngineStopped())
            {
                TbirdLogger.logDebug(TAG, "<-- performInitialUsageUpdate(No current PlanConfig - ignoring this snapshot)");
                return;
            }

            UsageSnapshot lastSnapshot = getLastSnapshot();
            if (counterDecreaseDetected)
            {
                TbirdLogger.logDebug(TAG, "--- performInitialUsageUpdate(InterfaceCounters reset detected)");

                if (lastSnapshot.getSourceType() != SOURCE_NETWORK_STATS_ATTRIBUTION) {
                    lastSnapshot.setAppCounters(new DataUsageSummary(lastSnapshot.getSourceType()));
                    lastSnapshot.setTime(TimeUtils.now());
                }

                lastSnapshot.setInterfaceCounters(new DataUsageSummary(1));
            }

            // The current plan config replaces the stored one so the deltas are recorded under it,
            // and the network type is set to UNKNOWN.
            lastSnapshot.setPlanConfig(planConfig);
            lastSnapshot.setNetworkType(NetworkType.UNKNOWN);

            performUsageUpdate(currentSnapshot, true);

        }
        else
        {
            saveSnapshot(currentSnapshot);
        }
        TbirdLogger.logDebug(TAG, "<--- performInitialUsageUpdate()");
    }

    /**
     * Picks the record timestamp from how the current and last snapshot dates compare in the
     * default time zone, stores that result as the last snapshot's backfill period, and truncates
     * the chosen start to the hour. For a result other than 1 or 2, a current time of 14:37 yields
     * midnight at the start of the previous day.
     */
    private Date computeRecordDate(final UsageSnapshot currentSnapshot)
    {
        UsageSnapshot lastSnapshot = getLastSnapshot();
        Date start = TimeUtils.truncateToDay(currentSnapshot.getDate());
        int diff = TimeUtils.compareDates(currentSnapshot.getDate(), lastSnapshot.getDate(), TimeZone.getDefault());

        switch(diff)
        {
            case 1:
                start = currentSnapshot.getDate();
                break;
            case 2:
                start = TimeUtils.resolveDate(currentSnapshot.getDate(), lastSnapshot.getDate(), start);
                break;
            default:
                // one second before the start of the current snapshot's day
                start = TimeUtils.truncateToDay(new Date(start.getTime()-1000));
        }

        lastSnapshot.setBackfillPeriod(diff);
        return TimeUtils.truncateToHour(start);
    }

    private AppVersionFinder getAppVersionStore()
    {
        if (appVersionStore == null)
        {
            appVersionStore = (AppVersionFinder) getMonitor(2);
        }
        return appVersionStore;
    }

    /**
     * Steps run in this order: the persisted snapshot is loaded; a forced pass runs, which is the
     * initial update since start cleared initialized; the start time is saved. The timer and
     * listeners are set up only if the engine is still running, while the mode is set in either
     * case.
     */
    private void collectUsage()
    {
        TbirdLogger.logInfo(TAG, "--> collectUsage()");
        final long startTime = System.currentTimeMillis();

        // reload snapshot before updating
        reloadSnapshotFromStore();

        performUsageUpdateIfNecessary(true);

        // save time we started monitoring
        saveEngineStartTime();

        if(!isEngineStopped())
        {
            // initialize regular update timer
            initRegularUpdateTimer();

            registerListeners();
        }

        getEngineRequest().setMode((byte) 4);

        TbirdLogger.logInfo(TAG, TbirdLogger.format("<-- collectUsage(%d ms)", System.currentTimeMillis() - startTime));
    }

    private void saveEngineStartTime()
    {
        getEntityStore().setSetting(SETTING_ENGINE_START_TIME, String.valueOf(getEngineRequest().getTimestamp()));
    }

    /**
     * Skipped when there is no entity store.
     */
    private void saveHealthCheckTime()
    {
        EntityStore store = getEntityStore();
        if(store != null)
        {
            store.setSetting(SETTING_ENGINE_HEALTH_CHECK_TIME, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Returns 0 when no health check time has been saved.
     */
    private long getHealthCheckTime()
    {
        return getEntityStore().getLongSetting(SETTING_ENGINE_HEALTH_CHECK_TIME, 0L);
    }

    /**
     * Persists the in-memory baseline as it is, without clearing the usage cache.
     */
    public void persistSnapshot()
    {
        getSnapshotStore().saveSnapshot(getLastSnapshot());
    }

    public void reloadSnapshot()
    {
        getSnapshotStore().loadSnapshot(getEntityStore());
    }

    /**
     * Built lazily from the engine request; start sets it to null, so each run gets a new
     * provider.
     */
    public UsageProvider getCounterProvider()
    {
        if(counterProvider == null)
        {
            counterProvider = new DataUsageProvider(getEngineRequest());
        }
        return counterProvider;
    }

    /**
     * Built lazily; start sets it to null, so each run gets a new store.
     */
    public UsageSnapshotPersister getSnapshotStore()
    {
        if(snapshotStore == null)
        {
            snapshotStore = new UsageSnapshotPersister(this);
        }

        return snapshotStore;
    }

    /**
     * ORs in 4 for network type 1 and 128 for backfill; both together give 132, neither gives 0.
     */
    private long computeUsageFlags(int networkType, boolean isBackfill)
    {
        long result = 0;

        if(networkType == 1)
        {
            result |= 4L;
        }

        if(isBackfill)
        {
            result |= 128L;
        }

        return result;
    }
}

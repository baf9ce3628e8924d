/*
 * Singleton collection engine driven by the job services. schedule starts one run and stop tears
 * it down. In between, the engine acts as the ComponentRegistry that monitors and the collector
 * query for context, store, settings and run state. Monitors sit in a SparseArray under fixed ids,
 * and handleIntent routes system broadcasts to them by action. When the collector sets mode 4, the
 * engine posts a check-in report to the reporting server and tells the starting JobHost whether it
 * succeeded.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.lorsatia.tbird.core.JobHost;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;

import java.util.Date;
import java.util.Locale;

/**
 * The collection engine that the job services drive through DefaultTaskController. One run
 * (schedule) starts the monitors (0 screen, 1 network, 2 app versions, 3 system time) and the data
 * usage collector, lets the collector take one usage update, then sends the pending check-ins to
 * the reporting server and tells the job host it is done; stop tears everything down.
 */
public class Engine implements ComponentRegistry, ReportSerializerContext {
    private static final String TAG = "Engine";

    /**
     * Mode the collector sets once its usage update is done.
     */
    private static final byte MODE_COLLECTED = 4;

    /**
     * Created lazily by getInstance, which synchronizes on the class, so there is one engine per
     * process and it is reused across runs.
     */
    private static Engine instance;

    /**
     * Keys are the fixed ids from schedule: 0 screen, 1 network, 2 app versions, 3 system time.
     * getCounter, handleIntent and the network getters look monitors up by these numbers.
     */
    private final SparseArray<BaseMonitor> monitors = new SparseArray<>();
    private Collector collector;
    private TimerManager timerManager;
    private JobHost host;
    private Context context;
    private EngineConfig settings;
    private BroadcastReceiver systemReceiver;
    /**
     * Both flags are volatile so that isDisabled, isActive and isCancelled, which take no lock,
     * see the latest values from other threads.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    /**
     * Wall-clock start time of the current run, read through getTimestamp.
     */
    private long timestamp;
    /**
     * Reset to 0 at each schedule; only setMode changes it, and the value 4 ends the collecting
     * phase.
     */
    private byte mode;

    private Engine() {
    }

    public static synchronized Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    /**
     * Starts one collection run for the host.
     *
     * @param periodic     true for the periodic collection job, false for a debug command
     * @param debugCommand the debug command id, or -1
     * @return false when the run could not start (another run is active, or it was cancelled)
     */
    public synchronized boolean schedule(JobHost host, EngineConfig config, boolean periodic, int debugCommand) {
        TbirdLogger.logInfo(TAG, TbirdLogger.format("--> schedule(periodic: %b, command: %d)", periodic, debugCommand));
        // A second call during a run returns early, leaving the running run's host, settings and
        // timers untouched.
        if (running) {
            TbirdLogger.logInfo(TAG, "<-- schedule(Already running)");
            return false;
        }
        this.host = host;
        // The application context is kept instead of the host's context, because the engine
        // outlives the schedule call.
        this.context = host.getContext().getApplicationContext();
        this.settings = config;
        // A fresh TimerManager per run; stop shuts it down.
        this.timerManager = new TimerManager();
        this.timestamp = System.currentTimeMillis();
        this.mode = 0;
        this.cancelled = false;
        // running is set before anything starts. If a start throws, stop still sees a run to tear
        // down, because stop returns at once when running is false.
        this.running = true;

        try {
            // Monitors are registered before the collector starts, so lookups through getCounter
            // or getPrimaryEntity during its start already find them.
            startMonitor(0, ScreenStateMonitor.getInstance());
            startMonitor(1, NetworkContextMonitor.getInstance());
            startMonitor(2, new AppVersionFinder());
            startMonitor(3, SystemTimeMonitor.getInstance());
            registerSystemReceiver();

            DataUsageCollector usageCollector = DataUsageCollector.getInstance();
            usageCollector.start(this);
            // Assigned only after start returns. If start throws, stop finds collector null and
            // doesn't stop it.
            collector = usageCollector;
            // the collector takes its usage update on its own thread and then sets MODE_COLLECTED
            usageCollector.sendEmptyMessage(1337);
        } catch (EngineCancelledException e) {
            TbirdLogger.logWarning(TAG, "<-- schedule(" + e.getMessage() + ")");
            // stop undoes only the monitors already in the map; a monitor whose own start threw
            // was never put there.
            stop();
            return false;
        }
        TbirdLogger.logInfo(TAG, "<-- schedule()");
        return true;
    }

    private void startMonitor(int id, BaseMonitor monitor) throws EngineCancelledException {
        monitor.start(this);
        // Put after start succeeds, so a failed start leaves no entry behind.
        monitors.put(id, monitor);
    }

    /**
     * Time, date, time zone, connectivity and SIM broadcasts reach the monitors through
     * handleIntent; screen and tether broadcasts have receivers of their own.
     */
    private void registerSystemReceiver() {
        systemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        context.registerReceiver(systemReceiver, filter);
    }

    public void stop() {
        Collector runningCollector;
        // Cancelled is raised, and the collector and receiver are detached under the lock. The
        // collector is then stopped outside the lock, so the engine's lock is not held while the
        // collector stops.
        synchronized (this) {
            if (!running) {
                return;
            }
            TbirdLogger.logInfo(TAG, "--> stop()");
            cancelled = true;
            runningCollector = collector;
            collector = null;
            if (systemReceiver != null) {
                context.unregisterReceiver(systemReceiver);
                systemReceiver = null;
            }
        }
        if (runningCollector != null) {
            runningCollector.stop();
        }
        synchronized (this) {
            // Monitors are stopped from the highest id down, the reverse of the order schedule
            // started them.
            for (int i = monitors.size() - 1; i >= 0; i--) {
                monitors.valueAt(i).stop();
            }
            monitors.clear();
            if (timerManager != null) {
                timerManager.shutdown();
            }
            // running drops only at the very end, so a schedule call during teardown still returns
            // false.
            running = false;
            // Clearing host makes finish ignore any response that arrives later for this run.
            host = null;
        }
        TbirdLogger.logInfo(TAG, "<-- stop()");
    }

    public boolean isEnabled() {
        return running;
    }

    @Override
    public void setMode(byte mode) {
        this.mode = mode;
        // onCollected runs on whichever thread calls setMode with 4.
        if (mode == MODE_COLLECTED) {
            onCollected();
        }
    }

    /**
     * After the usage update: a daily heartbeat check-in when due, then the pending check-ins go to
     * the reporting server; the job ends with the result.
     */
    private void onCollected() {
        // The host is captured now, so finish can compare it with the host current when the
        // response arrives. If stop or a new schedule has replaced it meanwhile, the result is
        // dropped.
        final JobHost jobHost = host;
        EntityStore store = getEntityStore();
        ReportScheduler scheduler = new ReportScheduler(this);
        // The heartbeat tag and time are written before buildReport, so whatever buildReport reads
        // from the store already includes them.
        if (scheduler.isDailyHeartbeatDue()) {
            store.saveInstallTag(getPrimaryEntity(), "Heartbeat");
            store.setSetting("last_daily_heartbeat_time", TimeUtils.format(new Date()));
        }

        final Report report = ReportFactory.buildReport(0, this, store, scheduler.getLastCheckinReportTime(), TimeUtils.currentTime());
        if (report == null) {
            // A null report means there is nothing to send, and the job ends as a success.
            finish(jobHost, true);
            return;
        }
        // The attempt is recorded before sending, so it counts even when the request fails.
        scheduler.recordCheckinAttempt();
        report.onStart();
        UrlRequests.sendRequestWithBody(HttpUrlTask.httpsScheme, settings.getReportingServer(), ServerConfig.xmlPostPath,
                settings.getReportingHttpsPort(), settings.getReportingHttpsPort(), null,
                report.openInputStream(), (int) report.getContentLength(), ServerConfig.apiKey, null, report.getHeaders(),
                new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, byte[] responseBody) {
                        super.onSuccess(statusCode, responseBody);
                        // Whether the job succeeded is decided by the report from the parsed
                        // server response, not by the status code alone.
                        finish(jobHost, report.onSuccess(parse(statusCode, responseBody)));
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] responseBody) {
                        super.onFailure(statusCode, responseBody);
                        report.onFailure(parse(statusCode, responseBody));
                        // Any failure ends the job unsuccessfully after the report has handled the
                        // response.
                        finish(jobHost, false);
                    }
                });
    }

    private static ServerResponseParser parse(int statusCode, byte[] body) {
        try {
            // A null body becomes an empty array. The checked encoding exception is rethrown
            // unchecked, because the response callbacks declare no exceptions.
            return new ServerResponseParser(statusCode, null, body == null ? new byte[0] : body);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(JobHost jobHost, boolean success) {
        // Compared by identity with the current host, so only the host that started this run is
        // told it is done.
        if (jobHost != null && jobHost == host) {
            jobHost.onJobDone(success);
        }
    }

    // ComponentRegistry

    @Override
    public Collector getSession(int type) {
        // Only type 0 has a session, and it is null before the collector starts and after stop.
        return type == 0 ? collector : null;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Broadcasts that arrive after stop, or null intents, are dropped.
        if (intent == null || !running) {
            return;
        }
        String action = BroadcastActions.filterBroadcastAction(intent.getAction());
        int monitor;
        // Each action goes to one monitor id. TIMEZONE_CHANGED reaches monitor 3, SCREEN_OFF
        // monitor 0, and TETHER_STATE_CHANGED monitor 1. Any other action is logged and ignored.
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
            case Intent.ACTION_SCREEN_OFF:
                monitor = 0;
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case "android.intent.action.ANY_DATA_STATE":
            case "android.net.conn.TETHER_STATE_CHANGED":
            case "android.intent.action.SIM_STATE_CHANGED":
                monitor = 1;
                break;
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_DATE_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
                monitor = 3;
                break;
            default:
                TbirdLogger.logDebug(TAG, "handleIntent(ignored: " + intent.getAction() + ")");
                return;
        }
        BaseMonitor target = monitors.get(monitor);
        // A missing target means that monitor is not in the map, for example after stop.
        if (target != null) {
            target.getEventSink().deliver(intent);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    /**
     * The plan of the current mobile subscriber for a plan mode ("Wifi", "Mobile", "Roaming").
     */
    @Override
    public PlanConfig findEntity(String userId, boolean force) {
        MobileSubscriber subscriber = getPrimaryEntity();
        if (subscriber == null) {
            return null;
        }
        for (PlanConfig plan : getEntityStore().findKeys(subscriber)) {
            // userId is matched against the plan mode type and force against the plan's roaming
            // flag. findEntity("Roaming", true) therefore needs a plan of mode "Roaming" marked
            // roaming, and userId must not be null.
            if (userId.equals(plan.getPlanModeType()) && plan.isRoaming() == force) {
                return plan;
            }
        }
        return null;
    }

    @Override
    public void resetCounter(int period) {
        BaseMonitor monitor = monitors.get(period);
        // Only a NetworkState monitor can be refreshed; any other id, or an empty slot, does
        // nothing.
        if (monitor instanceof NetworkState) {
            ((NetworkState) monitor).requestNetworkRefresh();
        }
    }

    @Override
    public boolean isDebugCommand() {
        // host is read once into a local, so a concurrent stop that clears it can't cause a null
        // dereference between the check and the call.
        JobHost jobHost = host;
        return jobHost != null && jobHost.isDebugCommand();
    }

    @Override
    public TimerManager getTimerManager() {
        return timerManager;
    }

    @Override
    public EntityStore getEntityStore() {
        // The store is a process-wide singleton, shared by every run.
        return PersistentStoreManager.getInstance();
    }

    @Override
    public EventMonitor getCounter(int period) {
        return monitors.get(period);
    }

    @Override
    public boolean isDisabled() {
        return !running;
    }

    @Override
    public boolean isReportingSuspended() {
        String consent = getEntityStore().getSetting("data_consent_local", "");
        // Reporting is suspended whenever DataConsentHelper does not grant intelligence for the
        // stored consent.
        return !DataConsentHelper.isIntelligenceGranted(new DataConsentState(consent));
    }

    @Override
    public boolean isOffline() {
        NetworkState network = (NetworkState) monitors.get(1);
        // With no network monitor, the engine counts as offline.
        return network == null || !network.isConnected();
    }

    @Override
    public boolean isActive() {
        // True only between schedule and the collector setting mode 4.
        return running && mode != MODE_COLLECTED;
    }

    @Override
    public MobileSubscriber getPrimaryEntity() {
        // Casts rely on id 1 always holding the network monitor, as schedule puts it.
        NetworkState network = (NetworkState) monitors.get(1);
        return network == null ? null : network.getLastMobileSubscriber();
    }

    /**
     * The plan that traffic is counted under right now.
     */
    @Override
    public PlanConfig getSecondaryEntity() {
        NetworkState network = (NetworkState) monitors.get(1);
        if (network == null) {
            return null;
        }
        // On Wi-Fi the Wifi plan is picked, matched by the mobile roaming flag. Otherwise roaming
        // on mobile picks the "Roaming" plan marked roaming, and plain mobile picks the "Mobile"
        // plan marked not roaming.
        if (network.isWifiConnected()) {
            return findEntity("Wifi", network.isMobileRoaming());
        }
        return network.isRoamingOnMobile() ? findEntity("Roaming", true) : findEntity("Mobile", false);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void refresh() {
        // A refresh is a network refresh, id 1 being the network monitor.
        resetCounter(1);
    }

    @Override
    public EngineConfig getSettings() {
        return settings;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    // ReportSerializerContext

    @Override
    public String getElementValue(String element) {
        // Each element name of the report serializer maps to one device value, and unknown names
        // give an empty string.
        switch (element) {
            case "guid":
                // the guid is the store's "guid" setting
                return getEntityStore().getSetting("guid", "");
            case "osversion":
                return Build.VERSION.RELEASE;
            case "mdmversion":
                // Before the first schedule there are no settings, and the SDK version is empty.
                return settings == null ? "" : settings.getSdkVersion();
            case "brandedversion":
                try {
                    // The branded version is this app's own versionName, or empty when the package
                    // lookup fails.
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    return info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return "";
                }
            case "ostypeid":
                return "Android";
            case "manufacturer":
                return Build.MANUFACTURER;
            case "model":
                return Build.MODEL;
            case "screen_size":
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Locale.US keeps the digits ASCII whatever the device locale, giving for example
                // "1080x2400".
                return String.format(Locale.US, "%dx%d", metrics.widthPixels, metrics.heightPixels);
            default:
                // imei, deviceid, hardwareid, mac_addr, advertisingid: not collected
                return "";
        }
    }
}

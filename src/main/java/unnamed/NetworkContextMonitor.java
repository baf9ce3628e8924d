/*
 * Tracks the device's SIM, mobile network, Wi-Fi and tethering state for the engine through a
 * single shared monitor that listeners subscribe to. start() takes the telephony, connectivity and
 * Wi-Fi system services, reads the tetherable interface patterns, fills in the first tether, SIM,
 * mobile and Wi-Fi state, and registers a tether receiver unless the engine is disabled. Broadcast
 * intents and refresh requests arrive as engine messages and go to the update methods. Those
 * methods write into one NetworkContextState, store network, subscriber and Wi-Fi records in the
 * entity store, and report whether anything changed, so ConnectivityListener entries in the
 * inherited items collection are told only when needed. Network MCC, MNC, country and roaming fall
 * back to stored "last known" settings when the live state holds nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds its state only between start() and stop(). stop() clears the fields and the shared
 * instance, so the next getInstance() builds a fresh monitor.
 */
public final class NetworkContextMonitor
        extends BaseMonitor
        implements NetworkState {
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    /**
     * Live snapshot written by the update methods, which synchronize on this object. It is
     * non-null only between start() and stop(), and every getter below reads through it.
     */
    private NetworkContextState networkState;
    /**
     * Mobile network record last matched from the serving network's MCC and MNC.
     * updateNetworkEntity compares against it to detect a change.
     */
    private MobileNetwork lastNetwork;
    /**
     * Record resolved from the SIM's own MCC and MNC rather than the serving network's. It is also
     * attached to newly created MobileSubscriber records.
     */
    private MobileNetwork lastSubscriber;
    /**
     * Subscriber record last resolved by storeMobileSubscriber. Its change drives that method's
     * return value.
     */
    private MobileSubscriber lastMobileSubscriber;
    /**
     * Wi-Fi record for the current BSSID, or null while no BSSID is reported.
     */
    private WifiNetwork lastWifiNetwork;
    /**
     * Static lock for pendingWifiTest, shared by testPublicWifi and the asynchronous probe
     * callbacks that clear it.
     */
    private static final Object stateLock = new Object();
    /**
     * Network whose public-access probe is running. A second probe for the same BSSID is skipped
     * while this is set.
     */
    private WifiNetwork pendingWifiTest;
    private TetherBroadcastReceiver tetherReceiver;
    /**
     * Interface-name patterns read from the connectivity manager by reflection and matched with
     * String.matches.
     */
    private String[] usbRegexes;
    private String[] wifiRegexes;
    private static NetworkContextMonitor instance;

    private NetworkContextMonitor() {
    }

    /**
     * Creates the instance on first use. It synchronizes on the class, the same lock stop() takes
     * when it clears the instance.
     */
    public static synchronized NetworkContextMonitor getInstance() {
        if (instance == null) {
            TbirdLogger.logDebug("NetworkContextMonitor", "<--> getInstance(++ CREATED ++)");
            instance = new NetworkContextMonitor();
        }
        return instance;
    }

    @Override
    public synchronized void start(ComponentRegistry engine) throws EngineCancelledException {
        TbirdLogger.logDebug("NetworkContextMonitor", "--> start()");
        super.start(engine);
        telephonyManager = (TelephonyManager) engine.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        TbirdLogger.logInfo("NetworkContextMonitor", "getSystemService() -> TELEPHONY_SERVICE");
        connectivityManager = (ConnectivityManager) engine.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        TbirdLogger.logInfo("NetworkContextMonitor", "getSystemService() -> CONNECTIVITY_SERVICE");
        wifiManager = (WifiManager) engine.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        TbirdLogger.logInfo("NetworkContextMonitor", "getSystemService() -> WIFI_SERVICE");
        networkState = new NetworkContextState();
        lastNetwork = null;
        lastSubscriber = null;
        lastMobileSubscriber = null;
        lastWifiNetwork = null;
        initTetherableRegexes();
        initTetherState();
        // A null argument is enough here: updateMobileState queries the active network itself, and
        // the SIM and Wi-Fi updates never read it. SIM state goes first because the roaming check
        // in updateMobileState compares against the SIM country and MCC.
        updateSimState((NetworkInfo) null);
        updateMobileState((NetworkInfo) null);
        updateWifiState((NetworkInfo) null);
        // A disabled engine gets no tether receiver, so tether broadcasts are only handled while
        // it is enabled.
        updateTetherRegistration(!engine.isDisabled());
        TbirdLogger.logDebug("NetworkContextMonitor", "<-- start()");
    }

    @Override
    public void stop() {
        TbirdLogger.logDebug("NetworkContextMonitor", "--> stop()");
        // Clears state and unregisters the receiver only if the monitor was started. The shared
        // instance is dropped in every case after super.stop().
        synchronized (this) {
            if (isStarted()) {
                lastWifiNetwork = null;
                lastMobileSubscriber = null;
                lastNetwork = null;
                lastSubscriber = null;
                networkState = null;
                wifiManager = null;
                connectivityManager = null;
                telephonyManager = null;
                updateTetherRegistration(false);
            }
        }
        super.stop();
        synchronized (NetworkContextMonitor.class) {
            NetworkContextMonitor.instance = null;
        }
        TbirdLogger.logDebug("NetworkContextMonitor", "<-- stop()");
    }

    /**
     * Any existing receiver is always unregistered first, so repeated calls never leave two
     * registered. Passing false only unregisters.
     */
    private void updateTetherRegistration(boolean shouldReceive) {
        if (tetherReceiver != null) {
            tetherReceiver.unregister();
            tetherReceiver = null;
        }
        if (shouldReceive) {
            tetherReceiver = new TetherBroadcastReceiver(getEngineRequest());
        }
    }

    @Override
    protected boolean handleEngineMessage(Message msg) {
        // Handles messages the base class leaves alone: 1 is the refresh posted by
        // requestNetworkRefresh, and 1001 delivers a queued broadcast intent. It returns true for
        // every message, including unknown codes.
        if (!super.handleEngineMessage(msg)) {
            switch (msg.what) {
                case 1:
                    // A refresh passes true, so listeners hear about it only when one of the
                    // updates reports a change.
                    updateAllNetworkStates((NetworkInfo) null, true);
                    break;
                case 1001:
                    processReceiverIntent(pollReceiverIntent());
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void processReceiverIntent(Intent intent) {
        TbirdLogger.logDebug("NetworkContextMonitor", "processReceiverIntent. intent: " + intent);
        // The action is normalized by filterBroadcastAction before matching. Actions that match no
        // case are only logged.
        String intentType = StringUtils.filterBroadcastAction(intent.getAction());
        switch (intentType) {
            case "android.net.conn.CONNECTIVITY_CHANGE":
            case "android.intent.action.ANY_DATA_STATE":
                // These broadcasts use the one-argument overload, which passes false, so listeners
                // are notified even when nothing changed.
                updateAllNetworkStates(connectivityManager.getActiveNetworkInfo());
                break;
            case "android.net.conn.TETHER_STATE_CHANGED":
                updateTetherState(intent);
                break;
            case "android.intent.action.SIM_STATE_CHANGED":
                onSimStateChanged();
                break;
            default:
                TbirdLogger.logWarning("NetworkContextMonitor", TbirdLogger.format("Unexpected intent type: %s", intentType));
                break;
        }
    }

    @Override
    public void requestNetworkRefresh() {
        sendEmptyMessage(1);
    }

    private void updateAllNetworkStates(NetworkInfo activeNetworkInfo) {
        updateAllNetworkStates(activeNetworkInfo, false);
    }

    /**
     * Runs the SIM, mobile and Wi-Fi updates in that order, since the mobile roaming check reads
     * the SIM fields just written. |= is used instead of || so every update runs even after an
     * earlier one reported a change. For example, if SIM is unchanged and mobile changed, the
     * Wi-Fi state is still refreshed, and listeners are notified.
     */
    private void updateAllNetworkStates(NetworkInfo activeNetworkInfo, boolean onlyNotifyListenersWhenStateChanged) {
        TbirdLogger.logDebug("NetworkContextMonitor", "updateAllNetworkStates. onlyNotifyListenersWhenStateChanged: " + onlyNotifyListenersWhenStateChanged);
        boolean sthHasBeenUpdated = updateSimState(activeNetworkInfo);
        TbirdLogger.logDebug("NetworkContextMonitor", "After updateSimState, sthHasBeenUpdated is now: " + sthHasBeenUpdated);
        sthHasBeenUpdated |= updateMobileState(activeNetworkInfo);
        TbirdLogger.logDebug("NetworkContextMonitor", "After updateMobileState, sthHasBeenUpdated is now: " + sthHasBeenUpdated);
        sthHasBeenUpdated |= updateWifiState(activeNetworkInfo);
        TbirdLogger.logDebug("NetworkContextMonitor", "After updateWifiState, sthHasBeenUpdated is now: " + sthHasBeenUpdated);
        if (sthHasBeenUpdated || (!onlyNotifyListenersWhenStateChanged)) {
            notifyConnectivityChanged();
        }
        TbirdLogger.logDebug("NetworkContextMonitor", "Current ActiveNetworkContextState - " + networkState);
    }

    /**
     * Only the SIM state is refreshed here and connectivity listeners are not called. A subscriber
     * change can still reach listeners through storeMobileSubscriber.
     */
    private void onSimStateChanged() {
        updateSimState((NetworkInfo) null);
        TbirdLogger.logDebug("NetworkContextMonitor", "Current ActiveNetworkContextState - " + networkState);
    }

    /**
     * Reads the list of tethered interfaces from the "activeArray" extra; a missing list counts as
     * empty and clears both flags. USB and Wi-Fi are matched independently, each taking the first
     * interface that matches any of its patterns. For example, interfaces A and B, where only A
     * matches a USB pattern and only B a Wi-Fi pattern, mark both kinds as tethered with those
     * names. Listeners are told after every such broadcast, changed or not.
     */
    private void updateTetherState(Intent intent) {
        ArrayList<String> activeArray = intent.getStringArrayListExtra("activeArray");
        if (activeArray == null) {
            activeArray = new ArrayList<>();
        }
        TbirdLogger.logDebug("NetworkContextMonitor", "activeArray: " + activeArray);
        String usbInterface = null;
        boolean usbTethered = false;
        for (String iface : activeArray) {
            for (String regex : usbRegexes) {
                if (iface.matches(regex)) {
                    usbInterface = iface;
                    usbTethered = true;
                    break;
                }
            }
            if (usbTethered) {
                break;
            }
        }
        String wifiInterface = null;
        boolean wifiTethered = false;
        for (String iface : activeArray) {
            for (String regex : wifiRegexes) {
                if (iface.matches(regex)) {
                    wifiInterface = iface;
                    wifiTethered = true;
                    break;
                }
            }
            if (wifiTethered) {
                break;
            }
        }
        networkState.setUsbTethered(usbTethered);
        networkState.setUsbTetherInterface(usbInterface);
        networkState.setWifiTethered(wifiTethered);
        networkState.setWifiTetherInterface(wifiInterface);
        notifyTetherStateChanged();
    }

    /**
     * Detects only Wi-Fi tethering at startup; the USB flags keep their defaults until a tether
     * broadcast arrives. Without ACCESS_WIFI_STATE, or if the reflective isWifiApEnabled lookup or
     * call fails, it returns without touching the state.
     */
    private void initTetherState() {
        TbirdLogger.logDebug("NetworkContextMonitor", "initTetherState");
        // checkPermission reports a granted permission as 1
        if (PermissionsUtil.checkPermission(getContext(), "android.permission.ACCESS_WIFI_STATE") != 1) {
            return;
        }
        Method method;
        try {
            method = wifiManager.getClass().getMethod("isWifiApEnabled");
        } catch (NoSuchMethodException e) {
            TbirdLogger.logError("NetworkContextMonitor", "isWifiApEnabled NoSuchMethodException: " + e.getMessage());
            return;
        }
        Boolean enabled;
        try {
            enabled = (Boolean) method.invoke(wifiManager);
        } catch (IllegalArgumentException e) {
            TbirdLogger.logError("NetworkContextMonitor", "isWifiApEnabled IllegalArgumentException: " + e.getMessage());
            return;
        } catch (IllegalAccessException e) {
            TbirdLogger.logError("NetworkContextMonitor", "isWifiApEnabled IllegalAccessException: " + e.getMessage());
            return;
        } catch (InvocationTargetException e) {
            TbirdLogger.logError("NetworkContextMonitor", "isWifiApEnabled InvocationTargetException: " + e.getMessage());
            return;
        }
        // Only an explicit false stops here. A null result still lets the interface scan run.
        if ((enabled != null) && (!enabled)) {
            return;
        }
        String wifiTetheringInterface = null;
        // The first interface name that matches a Wi-Fi pattern marks tethering as active. If no
        // name matches, or the list is null, the flags stay as they were.
        List<String> iflist = DataUsageCollector.getInterfaceNames(getEngineRequest());
        if (iflist != null) {
            for (String iface : iflist) {
                for (String pattern : wifiRegexes) {
                    if (iface.matches(pattern)) {
                        wifiTetheringInterface = iface;
                        break;
                    }
                }
                if (wifiTetheringInterface != null) {
                    TbirdLogger.logDebug("NetworkContextMonitor", "Found wifiTetheringInterface: " + wifiTetheringInterface);
                    networkState.setWifiTethered(true);
                    networkState.setWifiTetherInterface(wifiTetheringInterface);
                    return;
                }
            }
        }
    }

    private void initTetherableRegexes() {
        usbRegexes = getTetherableRegexes("getTetherableUsbRegexs");
        wifiRegexes = getTetherableRegexes("getTetherableWifiRegexs");
        if (usbRegexes != null) {
            for (String regex : usbRegexes) {
                TbirdLogger.logDebug("NetworkContextMonitor", "mUsbTetherableInterfaces: " + regex);
            }
        }
        if (wifiRegexes != null) {
            for (String regex : wifiRegexes) {
                TbirdLogger.logDebug("NetworkContextMonitor", "mWifiTetherableInterfaces: " + regex);
            }
        }
    }

    /**
     * Looks up a public no-argument method by name on the connectivity manager's class and invokes
     * it. If the lookup or the call fails, the empty array is returned, so callers see zero
     * patterns and match nothing.
     */
    private String[] getTetherableRegexes(String methodName) {
        Method method = null;
        String[] interfaces = new String[0];
        try {
            method = connectivityManager.getClass().getMethod(methodName);
        } catch (NoSuchMethodException e) {
            TbirdLogger.logError("NetworkContextMonitor", methodName + " NoSuchMethodException: " + e.getMessage());
        }
        if (method != null) {
            try {
                interfaces = (String[]) method.invoke(connectivityManager);
            } catch (IllegalArgumentException e) {
                TbirdLogger.logError("NetworkContextMonitor", methodName + " IllegalArgumentException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                TbirdLogger.logError("NetworkContextMonitor", methodName + " IllegalAccessException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                TbirdLogger.logError("NetworkContextMonitor", methodName + " InvocationTargetException: " + e.getMessage());
            } catch (Exception e) {
                TbirdLogger.logError("NetworkContextMonitor", methodName + " Exception: " + e.getMessage());
            }
        }
        return interfaces;
    }

    @SuppressLint("MissingPermission")
    private boolean updateMobileState(NetworkInfo activeNetworkInfo) {
        synchronized (networkState) {
            boolean ratChanged = false;
            boolean connectionStateChanged = false;
            boolean roamingStateChanged = false;
            boolean isMobileRoaming;
            boolean isMobileConnected = false;
            NetworkType newNetworkType = NetworkType.fromType(telephonyManager.getNetworkType());
            String newOperatorName = telephonyManager.getNetworkOperatorName();
            String properCountryCode = telephonyManager.getNetworkCountryIso();
            String networkOperator = telephonyManager.getNetworkOperator().trim();
            // Starts from the current or stored MCC and MNC. They are replaced only when the
            // operator string below can be split.
            String properMcc = getNetworkMcc();
            String properMnc = getNetworkMnc();
            isMobileRoaming = isMobileRoaming();
            NetworkType currentNetworkType = networkState.getNetworkType();
            if (newNetworkType != currentNetworkType) {
                ratChanged = true;
            }
            // An all-digit operator string of 4 to 6 characters splits into a three-digit MCC and
            // the rest as MNC. For example, "310260" gives MCC "310" and MNC "260", and "31026"
            // gives "310" and "26". A string of 3 or 7 digits keeps the earlier values.
            if (!TextUtils.isEmpty(networkOperator) && TextUtils.isDigitsOnly(networkOperator)) {
                int length = networkOperator.length();
                if ((length > 3) && (length < 7)) {
                    properMcc = networkOperator.substring(0, 3);
                    properMnc = networkOperator.substring(3, length);
                }
            }
            // The argument is replaced by a fresh query, so callers passing null still get the
            // current active network.
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // The stored default "-1" gives false here, marking the MCC as unusable for the
            // roaming comparison.
            final boolean isMccValid = Integer.parseInt(properMcc) > 0;
            if (activeNetworkInfo == null) {
                TbirdLogger.logDebug("NetworkContextMonitor", "activeNetworkInfo was null");
            } else {
                // Any mobile sub-type, and WiMAX, counts as a mobile connection; any other type,
                // such as Wi-Fi, does not. With no active network the flag stays false.
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_WIMAX:
                        isMobileConnected = true;
                        break;
                    default:
                        isMobileConnected = false;
                        break;
                }
                TbirdLogger.logDebug("NetworkContextMonitor", TbirdLogger.format("isMobileRoaming = %s, isMobileConnected = %s", String.valueOf(isMobileRoaming),
                        String.valueOf(isMobileConnected)));
                TbirdLogger.logDebug("NetworkContextMonitor", TbirdLogger.format("activeNetworkInfo.getType() = %s, activeNetworkInfo = %s", activeNetworkInfo.getTypeName(),
                        activeNetworkInfo.toString()));
            }
            // If the active network does not itself report roaming, roaming is derived. Differing
            // network and SIM countries mean roaming, compared case-insensitively, so "de" against
            // "DE" is not roaming. With no country, a usable MCC is compared numerically with the
            // SIM MCC. With neither, the earlier value from isMobileRoaming() is kept.
            if ((activeNetworkInfo == null) || (!activeNetworkInfo.isRoaming())) {
                if (TextUtils.isEmpty(properCountryCode)) {
                    // An empty country from telephony falls back to the stored last-known country.
                    properCountryCode = getNetworkCountryIso();
                }
                if (!TextUtils.isEmpty(properCountryCode)) {
                    isMobileRoaming = !properCountryCode.equalsIgnoreCase(networkState.getSimCountryIso());
                } else if (isMccValid) {
                    // no country code known: compare the network MCC with the SIM MCC
                    isMobileRoaming = Integer.parseInt(properMcc) != Integer.parseInt(networkState.getSimMcc());
                }
            } else {
                isMobileRoaming = true;
            }
            if (networkState.isMobileConnected() != isMobileConnected) {
                connectionStateChanged = true;
            }
            // This reads the old roaming value before setMobileRoaming stores the new one below.
            // Moving the setter above it would hide every roaming change.
            if (isMobileRoaming() != isMobileRoaming) {
                roamingStateChanged = true;
            }
            networkState.setNetworkType(newNetworkType);
            networkState.setNetworkOperatorName(newOperatorName);
            networkState.setMobileConnected(isMobileConnected);
            setMobileRoaming(isMobileRoaming);
            // These setters change the state and the stored setting only when the value differs
            // from the current effective one.
            setNetworkMcc(properMcc);
            setNetworkMnc(properMnc);
            setNetworkCountryIso(properCountryCode);
            TbirdLogger.logDebug("NetworkContextMonitor", TbirdLogger.format("ratChanged: %s, connectionStateChanged: %s, roamingStateChanged: %s", String.valueOf(ratChanged),
                    String.valueOf(connectionStateChanged), String.valueOf(roamingStateChanged)));
            // updateNetworkEntity is the first operand, so it always runs and resolves the network
            // record before the other flags are combined.
            return (updateNetworkEntity() || ratChanged || connectionStateChanged) || roamingStateChanged;
        }
    }

    @SuppressLint("MissingPermission")
    private boolean updateWifiState(NetworkInfo activeNetworkInfo) {
        synchronized (networkState) {
            boolean isWifiConnected = false;
            String wifiBSSID = null;
            String wifiSSID = null;
            if (PermissionsUtil.checkPermission(getContext(), "android.permission.ACCESS_WIFI_STATE") == 1) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    wifiBSSID = wifiInfo.getBSSID();
                    wifiSSID = wifiInfo.getSSID();
                }
            }
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null) {
                isWifiConnected = wifiNetwork.isConnected();
            } else {
                TbirdLogger.logDebug("NetworkContextMonitor", "Wifi connection is not active.");
            }
            networkState.setWifiBssid(wifiBSSID);
            networkState.setWifiSsid(wifiSSID);
            networkState.setWifiHotspot(false);
            networkState.setWifiConnected(isWifiConnected);
            return storeWifiNetwork();
        }
    }

    @SuppressLint("MissingPermission")
    private boolean updateSimState(NetworkInfo activeNetworkInfo) {
        synchronized (networkState) {
            String mcc = null;
            String mnc = null;
            String subscriberId = null;
            String phoneNumber = null;
            String operatorName = null;
            String countryIso = null;
            boolean simAvailable = false;
            boolean changed = false;
            int simState = telephonyManager.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
                operatorName = telephonyManager.getSimOperator();
                if ((!TextUtils.isEmpty(operatorName)) && ((operatorName.length()) >= 5)) {
                    mcc = SimOperatorUtil.getSimMcc(getContext());
                    mnc = SimOperatorUtil.getSimMnc(getContext());
                    // operatorName first held the numeric operator code for the length check and
                    // now takes the display name.
                    operatorName = telephonyManager.getSimOperatorName();
                    countryIso = telephonyManager.getSimCountryIso();
                    try {
                        if (PermissionsUtil.checkPermission(getContext(), "android.permission.READ_PHONE_STATE") == 1) {
                            subscriberId = telephonyManager.getSubscriberId();
                        }
                    } catch (java.lang.SecurityException se) {
                        TbirdLogger.logWarning("NetworkContextMonitor", "No permission. ex: " + se.getMessage());
                    }
                    if ((subscriberId == null) || subscriberId.isEmpty()) {
                        subscriberId = mcc + mnc;
                    }
                    try {
                        if (PermissionsUtil.checkPermission(getContext(), "android.permission.READ_PHONE_STATE") == 1) {
                            phoneNumber = telephonyManager.getLine1Number();
                        }
                    } catch (java.lang.SecurityException se) {
                        TbirdLogger.logWarning("NetworkContextMonitor", "No permission. ex: " + se.getMessage());
                        phoneNumber = "";
                    }
                    simAvailable = true;
                }
            }
            networkState.setSimAvailable(simAvailable);
            if (simAvailable) {
                networkState.setSubscriberId(subscriberId);
                networkState.setPhoneNumber(phoneNumber);
                networkState.setSimMcc(mcc);
                networkState.setSimMnc(mnc);
                networkState.setSimOperatorName(operatorName);
                networkState.setSimCountryIso(countryIso);
                networkState.setSimAvailable(simAvailable);
                // updateSimSubscriber runs only with a usable SIM. With no SIM, the change can
                // come only from the subscriber step below.
                changed = updateSimSubscriber();
            }
            // The subscriber is resolved even without a SIM, from the stored last-known id. It is
            // evaluated before the || so it runs regardless of the SIM result.
            boolean mobileSubscriberStored = storeMobileSubscriber();
            changed = changed || mobileSubscriberStored;
            return changed;
        }
    }

    /**
     * A network record is looked up only when a subscriber id is known and the network MCC is
     * numeric and positive. A non-numeric MNC is stored as "-1". It returns true only for a record
     * different from lastNetwork; when no record is looked up, lastNetwork is left unchanged.
     */
    private boolean updateNetworkEntity() {
        boolean changed = false;
        String mcc = getNetworkMcc();
        String mnc = getNetworkMnc();
        String countryCode = getNetworkCountryIso();
        MobileNetwork network = null;
        if ((networkState.getSubscriberId() != null) && (StringUtils.isNumeric(mcc)) && (Integer.valueOf(mcc) > 0)) {
            mnc = (!StringUtils.isNumeric(mnc)) ? ("-1") : (mnc);
            network = findOrCreateNetwork(mcc, mnc, countryCode);
        }
        if ((network != null) && (!network.equals(lastNetwork))) {
            setLastNetwork(network);
            changed = true;
        }
        return changed;
    }

    /**
     * The SIM network counts as changed unless it both equals the last subscriber network and
     * isSameNetwork confirms it. Only a change replaces the held record.
     */
    private boolean updateSimSubscriber() {
        boolean changed = true;
        MobileNetwork subscriber = findOrCreateNetwork(networkState.getSimMcc(), networkState.getSimMnc(), networkState.getSimCountryIso());
        if (subscriber.equals(getLastSubscriber()) && subscriber.isSameNetwork(getLastSubscriber())) {
            changed = false;
        }
        if (changed) {
            setLastSubscriber(subscriber);
        }
        return changed;
    }

    /**
     * Returns the stored record for this MCC and MNC, inserting a new one with the given country
     * when none exists. An existing record's country is rewritten only by a non-null value that
     * differs, so a null country never erases a stored one.
     */
    private MobileNetwork findOrCreateNetwork(String mcc, String mnc, String isoCountryCode) {
        EntityStore store = getEntityStore();
        MobileNetwork network = store.findHistory(mcc, mnc);
        if (network == null) {
            network = new MobileNetwork();
            network.setMcc(mcc);
            network.setMnc(mnc);
            network.setIsoCountryCode(isoCountryCode);
            store.insertHistory(network);
        } else {
            if ((isoCountryCode != null) && (!isoCountryCode.equals(network.getIsoCountryCode()))) {
                network.setIsoCountryCode(isoCountryCode);
                store.updateHistory(network);
            }
        }
        return network;
    }

    /**
     * The subscriber is keyed by the SHA-256 hash of the subscriber id. The string "-1" marks an
     * unknown hash, phone number or MD5 value. A new record counts as a new subscriber only when
     * its key is a real hash. For an existing record, an id change is flagged when the key differs
     * from the stored "subscriber_id" setting or the MD5 differs from the record, and a differing
     * MD5 is written back. The method returns true when the resolved record differs from the one
     * held before.
     */
    private boolean storeMobileSubscriber() {
        TbirdLogger.logDebug("NetworkContextMonitor", "storeMobileSubscriber");
        EntityStore store = getEntityStore();
        String subscriberId = null;
        String hashedPhoneNumber;
        String md5ImsiHash;
        String imsiHash;
        String phoneNumber = null;
        boolean changed = false;
        boolean createdNewSubscriber = false;
        boolean subscriberIdChanged = false;
        if ((networkState.getSubscriberId() != null)) {
            subscriberId = networkState.getSubscriberId();
            phoneNumber = networkState.getPhoneNumber();
        }
        if (subscriberId == null) {
            // Without a subscriber id, the last stored key is reused, so a failed SIM read keeps
            // the same record. The key is "-1" only if none was ever stored.
            imsiHash = store.getSetting("last_known_subscriber_id", "-1");
        } else {
            imsiHash = HashUtils.sha256(subscriberId);
        }
        hashedPhoneNumber = (phoneNumber == null) ? ("-1") : (HashUtils.sha256(phoneNumber));
        md5ImsiHash = (subscriberId == null) ? ("-1") : (HashUtils.md5(subscriberId));
        MobileSubscriber subscriber = store.findInstall(imsiHash);
        if (subscriber == null) {
            subscriber = new MobileSubscriber();
            subscriber.setHashedImsi(imsiHash);
            subscriber.setHashedPhoneNumber(hashedPhoneNumber);
            subscriber.setMobileNetwork(getLastSubscriber());
            subscriber.setMd5HashedImsi(md5ImsiHash);
            store.insertInstall(subscriber, true);
            createdNewSubscriber = !imsiHash.equals("-1");
        } else {
            String cachedSubscriberId = store.getSetting("subscriber_id", null);
            if ((!imsiHash.equals("-1")) && (!imsiHash.equals(cachedSubscriberId))) {
                subscriberIdChanged = true;
            }
            if ((!md5ImsiHash.equals("-1")) && (!md5ImsiHash.equals(subscriber.getMd5HashedImsi()))) {
                subscriber.setMd5HashedImsi(md5ImsiHash);
                store.updateInstall(subscriber);
                subscriberIdChanged = true;
            }
        }
        if (!subscriber.equals(getLastMobileSubscriber())) {
            setLastMobileSubscriber(subscriber);
            changed = true;
        }
        // Only a new or changed subscriber updates the stored keys and reaches
        // notifyMobileSubscriberChanged, which tags the record and informs listeners.
        if ((createdNewSubscriber) || (subscriberIdChanged)) {
            store.setSetting("subscriber_id", imsiHash);
            if (!imsiHash.equals("-1")) {
                store.setSetting("last_known_subscriber_id", imsiHash);
                notifyMobileSubscriberChanged(createdNewSubscriber);
            }
        }
        return changed;
    }

    /**
     * With a BSSID, the record is looked up by BSSID and SSID, with a null SSID treated as "", and
     * created in memory if missing. Records already marked public are not saved again here. Other
     * records are probed while connected and saved as they are otherwise. Without a BSSID, the
     * result is a change only if a network was held before, and the held network becomes null.
     */
    private boolean storeWifiNetwork() {
        TbirdLogger.logDebug("NetworkContextMonitor", "storeWifiNetwork");
        boolean changed;
        EntityStore store = getEntityStore();
        String bssid = networkState.getWifiBssid();
        String ssid = networkState.getWifiSsid();
        boolean isWifiConnected = networkState.isWifiConnected();
        WifiNetwork network = null;
        if (!StringUtils.isEmpty(bssid)) {
            if (ssid == null) {
                ssid = "";
            }
            network = store.findItemByKey(bssid, ssid);
            if (network == null) {
                network = new WifiNetwork();
                network.setBssid(bssid);
                network.setSsid(ssid);
            }
            if (!network.isPublic()) {
                if (isWifiConnected) {
                    testPublicWifi(store, network);
                } else {
                    saveWifiNetwork(store, network);
                }
            }
            changed = !network.equals(getLastWifiNetwork());
        } else {
            changed = (getLastWifiNetwork() != null);
        }
        setLastWifiNetwork(network);
        return changed;
    }

    /**
     * An id of 0 marks a record that is not stored yet, so it is inserted instead of updated.
     */
    private void saveWifiNetwork(EntityStore store, WifiNetwork network) {
        if ((network.getId()) == 0) {
            store.insertItem(network);
        } else {
            store.updateItem(network);
        }
    }

    /**
     * If any stored record with the same SSID is public, this one is marked public without a
     * request. Otherwise it is saved as non-public at once, and one HTTP request is sent whose
     * callbacks store the outcome. Only one pending probe is tracked: the same BSSID is skipped,
     * and a different BSSID replaces the tracked one.
     */
    private void testPublicWifi(final EntityStore store, final WifiNetwork network) {
        WifiNetwork existing = store.findItem((network.getSsid() == null) ? ("") : (network.getSsid()));
        if ((existing != null) && existing.isPublic()) {
            network.setPublic(true);
            saveWifiNetwork(store, network);
            return;
        }
        synchronized (stateLock) {
            // a probe for this access point is already running
            if ((pendingWifiTest != null) && (StringUtils.equals(pendingWifiTest.getBssid(), network.getBssid()))) {
                return;
            }
            pendingWifiTest = network;
        }
        network.setPublic(false);
        saveWifiNetwork(store, network);
        UrlRequests.sendRequest(ServerConfig.httpScheme, "probe.example", "invalid_url_for_testing_public_wifi_access_points", 80, 80, null, ServerConfig.apiKey, null, null, new ResponseHandler() {
            // a response other than the expected one means the request was intercepted
            private boolean isPublicWifiResponse(byte[] bytes) {
                boolean isPublic = false;
                try {
                    String resp = (bytes != null) ? (new String(bytes, "UTF-8")) : (null);
                    // A null, empty or mismatching body counts as public. If decoding throws, the
                    // result stays false.
                    if ((resp == null) || (resp.isEmpty()) || (!resp.equals(ServerConfig.expectedWifiTestResponse))) {
                        isPublic = true;
                        TbirdLogger.logDebug("NetworkContextMonitor", "Public wifi.");
                    } else {
                        TbirdLogger.logDebug("NetworkContextMonitor", "Private wifi.");
                    }
                } catch (UnsupportedEncodingException ex) {
                    TbirdLogger.logError("NetworkContextMonitor", "Caught an exception. ex: " + ex.getMessage());
                }
                return isPublic;
            }

            @Override
            public void onSuccess(int statusCode, byte[] body) {
                network.setPublic(isPublicWifiResponse(body));
                saveWifiNetwork(store, network);
                TbirdLogger.logDebug("NetworkContextMonitor", "onSuccess. statusCode: " + statusCode);
                TbirdLogger.logDebug("NetworkContextMonitor", "onSuccess. responseString: " + Arrays.toString(body));
                // Clearing the pending probe lets a later connected update probe this access point
                // again.
                clearPendingWifiTest();
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                // For a 3xx status the body is judged the same way as on success. Any other
                // failure marks the network as not public.
                if ((statusCode >= 300) && (statusCode < 400)) {
                    network.setPublic(isPublicWifiResponse(errorResponse));
                    saveWifiNetwork(store, network);
                } else {
                    network.setPublic(false);
                    saveWifiNetwork(store, network);
                }
                TbirdLogger.logDebug("NetworkContextMonitor", "onFailure. statusCode: " + statusCode);
                TbirdLogger.logDebug("NetworkContextMonitor", "onFailure. responseString: " + Arrays.toString(errorResponse));
                clearPendingWifiTest();
            }
        });
    }

    private void clearPendingWifiTest() {
        synchronized (stateLock) {
            pendingWifiTest = null;
        }
    }

    /**
     * Iterates under the items lock and casts each entry to ConnectivityListener, so every
     * registered listener must implement that interface.
     */
    private void notifyConnectivityChanged() {
        TbirdLogger.logDebug("NetworkContextMonitor", "notifyConnectivityChanged");
        synchronized (items) {
            if (items.iterator().hasNext()) {
                Iterator<MonitorListener> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ConnectivityListener listener = (ConnectivityListener) iterator.next();
                    listener.onNetworkChanged();
                }
            }
        }
    }

    /**
     * Unless reporting is suspended, the held subscriber record is tagged "NewSim" for a new
     * subscriber or "SimChange" otherwise. Listeners are then called with the same flag whether or
     * not reporting is suspended.
     */
    private void notifyMobileSubscriberChanged(boolean newSubscriber) {
        if (!getEngineRequest().isReportingSuspended()) {
            String reason = (newSubscriber) ? ("NewSim") : ("SimChange");
            getEntityStore().saveInstallTag(getLastMobileSubscriber(), reason);
        }
        TbirdLogger.logDebug("NetworkContextMonitor", "notifyMobileSubscriberChanged");
        synchronized (items) {
            if (items.iterator().hasNext()) {
                Iterator<MonitorListener> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ConnectivityListener listener = (ConnectivityListener) iterator.next();
                    listener.onConnectionStateChanged(newSubscriber);
                }
            }
        }
    }

    /**
     * Sent after every tether broadcast, even when the flags came out the same.
     */
    private void notifyTetherStateChanged() {
        TbirdLogger.logDebug("NetworkContextMonitor", "notifyTetherStateChanged");
        synchronized (items) {
            if (items.iterator().hasNext()) {
                Iterator<MonitorListener> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ConnectivityListener listener = (ConnectivityListener) iterator.next();
                    listener.onTetherStateChanged();
                }
            }
        }
    }

    @Override
    public MobileNetwork getLastNetwork() {
        return lastNetwork;
    }

    private void setLastNetwork(MobileNetwork network) {
        lastNetwork = network;
    }

    @Override
    public MobileNetwork getLastSubscriber() {
        return lastSubscriber;
    }

    private void setLastSubscriber(MobileNetwork subscriber) {
        lastSubscriber = subscriber;
    }

    @Override
    public MobileSubscriber getLastMobileSubscriber() {
        return lastMobileSubscriber;
    }

    private void setLastMobileSubscriber(MobileSubscriber subscriber) {
        lastMobileSubscriber = subscriber;
    }

    @Override
    public WifiNetwork getLastWifiNetwork() {
        return lastWifiNetwork;
    }

    private void setLastWifiNetwork(WifiNetwork network) {
        lastWifiNetwork = network;
    }

    /**
     * The getters below read networkState, which is null once stop() has run.
     */
    @Override
    public NetworkType getNetworkType() {
        return networkState.getNetworkType();
    }

    public String getSubscriberId() {
        return networkState.getSubscriberId();
    }

    @Override
    public boolean isWifiConnected() {
        return networkState.isWifiConnected();
    }

    @Override
    public boolean isMobileConnected() {
        return networkState.isMobileConnected();
    }

    @Override
    public boolean isConnected() {
        return isMobileConnected() || isWifiConnected();
    }

    @Override
    public boolean isUsbTethered() {
        return networkState.isUsbTethered();
    }

    @Override
    public boolean isWifiTethered() {
        return networkState.isWifiTethered();
    }

    @Override
    public String getSimOperator() {
        return networkState.getSimOperator();
    }

    @Override
    public String getSimOperatorName() {
        return networkState.getSimOperatorName();
    }

    /**
     * Roaming counts only while Wi-Fi is not connected. For example, roaming with Wi-Fi up gives
     * false.
     */
    @Override
    public boolean isRoamingOnMobile() {
        return (isMobileRoaming()) && (!isWifiConnected());
    }

    /**
     * A null value means roaming was never set since start(), so the stored last-known state is
     * used, with false as the default.
     */
    @Override
    public boolean isMobileRoaming() {
        Boolean networkRoaming = networkState.getRoaming();
        return networkRoaming == null ? getEntityStore().getBooleanSetting("last_known_roaming_state", false) : networkRoaming;
    }

    /**
     * Compares against the effective value, including the stored fallback. For example, stored
     * true with no live value and a new true writes nothing, and reading still returns true
     * through the fallback.
     */
    private void setMobileRoaming(boolean roaming) {
        if ((isMobileRoaming()) != roaming) {
            networkState.setRoaming(roaming);
            getEntityStore().setSetting("last_known_roaming_state", String.valueOf(roaming));
        }
    }

    /**
     * An empty live country falls back to the stored one, which defaults to "".
     */
    public String getNetworkCountryIso() {
        String countryIso = networkState.getNetworkCountryIso();
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = getEntityStore().getSetting("last_known_network_country_iso", "");
        }
        return countryIso;
    }

    /**
     * The check uses the effective value, so setting the same country as the stored one writes
     * nothing.
     */
    private void setNetworkCountryIso(String countryIso) {
        if (!TextUtils.equals(countryIso, getNetworkCountryIso())) {
            networkState.setNetworkCountryIso(countryIso);
            getEntityStore().setSetting("last_known_network_country_iso", countryIso);
        }
    }

    /**
     * Defaults to "-1", which updateMobileState and updateNetworkEntity treat as an unusable MCC.
     */
    private String getNetworkMcc() {
        String mcc = networkState.getNetworkMcc();
        if (TextUtils.isEmpty(mcc)) {
            mcc = getEntityStore().getSetting("last_known_network_mcc", "-1");
        }
        return mcc;
    }

    private void setNetworkMcc(String mcc) {
        if (!TextUtils.equals(mcc, getNetworkMcc())) {
            networkState.setNetworkMcc(mcc);
            getEntityStore().setSetting("last_known_network_mcc", mcc);
        }
    }

    /**
     * Defaults to "-1" when neither a live nor a stored MNC exists.
     */
    private String getNetworkMnc() {
        String mnc = networkState.getNetworkMnc();
        if (TextUtils.isEmpty(mnc)) {
            mnc = getEntityStore().getSetting("last_known_network_mnc", "-1");
        }
        return mnc;
    }

    private void setNetworkMnc(String mnc) {
        if (!TextUtils.equals(mnc, getNetworkMnc())) {
            networkState.setNetworkMnc(mnc);
            getEntityStore().setSetting("last_known_network_mnc", mnc);
        }
    }

    /**
     * Returns null after stop() instead of touching the cleared connectivity manager.
     */
    @Override
    public NetworkInfo getNetworkInfo() {
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public String getUsbTetherInterface() {
        return networkState.getUsbTetherInterface();
    }

    @Override
    public String getWifiTetherInterface() {
        return networkState.getWifiTetherInterface();
    }

    /**
     * Reports are held back while there is no connection.
     */
    @Override
    public boolean isBusy() {
        // Counts as busy whenever neither mobile nor Wi-Fi is connected; tethering alone does not
        // count as connected.
        return !isConnected();
    }
}

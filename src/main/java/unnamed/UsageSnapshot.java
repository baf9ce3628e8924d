/*
 * Passes one snapshot's counters and network context between the code that builds it and the code
 * that reads it. Only getDate and getSourceType derive anything; every other member stores or
 * returns a field as is.
 */
package unnamed;

import android.net.NetworkInfo;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.util.Date;

/**
 * Mutable holder for one usage snapshot of DataUsageCollector: app and interface counters, the
 * network context they were taken in, and the tethering state. Setters store the given references
 * without copying.
 */
public class UsageSnapshot {
    /**
     * Per-app counters since boot (or since the last query, by source type).
     */
    private DataUsageSummary appCounters;
    /**
     * Per-interface counters.
     */
    private DataUsageSummary interfaceCounters;
    /**
     * Time of the snapshot, in ms since the epoch.
     */
    private long time;
    /**
     * Every context reference below may be null until its setter is called.
     */
    private PlanConfig planConfig;
    private MobileNetwork mobileNetwork;
    /**
     * Written by both setRadioAccessTechnology and setNetworkType, so the last call of either
     * wins.
     */
    private NetworkType radioAccessTechnology;
    private WifiNetwork wifiNetwork;
    private int timeZoneOffset;
    private ScreenSession screenSession;
    private boolean roaming;
    private NetworkInfo networkInfo;
    /**
     * The tethering flags and the interface names are set independently; setting a flag does not
     * fill in its interface name.
     */
    private boolean usbTethering;
    private boolean wifiTethering;
    private String usbTetherInterface;
    private String wifiTetherInterface;
    /**
     * Date comparison code of the last record date computation (see
     * DataUsageCollector.computeRecordDate); 2 and above mark a backfill.
     */
    private int backfillPeriod;

    public DataUsageSummary getAppCounters() {
        return appCounters;
    }

    public void setAppCounters(DataUsageSummary appCounters) {
        this.appCounters = appCounters;
    }

    public DataUsageSummary getInterfaceCounters() {
        return interfaceCounters;
    }

    public void setInterfaceCounters(DataUsageSummary interfaceCounters) {
        this.interfaceCounters = interfaceCounters;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public PlanConfig getPlanConfig() {
        return planConfig;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        this.planConfig = planConfig;
    }

    public MobileNetwork getMobileNetwork() {
        return mobileNetwork;
    }

    public void setMobileNetwork(MobileNetwork mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    public NetworkType getRadioAccessTechnology() {
        return radioAccessTechnology;
    }

    public void setRadioAccessTechnology(NetworkType radioAccessTechnology) {
        this.radioAccessTechnology = radioAccessTechnology;
    }

    public WifiNetwork getWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(WifiNetwork wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public ScreenSession getScreenSession() {
        return screenSession;
    }

    public void setScreenSession(ScreenSession screenSession) {
        this.screenSession = screenSession;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public boolean hasUsbTethering() {
        return usbTethering;
    }

    public void setUsbTethering(boolean usbTethering) {
        this.usbTethering = usbTethering;
    }

    public boolean hasWifiTethering() {
        return wifiTethering;
    }

    public void setWifiTethering(boolean wifiTethering) {
        this.wifiTethering = wifiTethering;
    }

    public String getUsbTetherInterface() {
        return usbTetherInterface;
    }

    public void setUsbTetherInterface(String usbTetherInterface) {
        this.usbTetherInterface = usbTetherInterface;
    }

    public String getWifiTetherInterface() {
        return wifiTetherInterface;
    }

    public void setWifiTetherInterface(String wifiTetherInterface) {
        this.wifiTetherInterface = wifiTetherInterface;
    }

    /**
     * Another setter for radioAccessTechnology; there is no separate network type field.
     */
    public void setNetworkType(NetworkType networkType) {
        this.radioAccessTechnology = networkType;
    }

    /**
     * Returns a new Date on each call, built from time. A time of 0 gives the epoch start, so an
     * unset snapshot reads as that date.
     */
    public Date getDate() {
        return new Date(this.time);
    }

    /**
     * Source type of the app counters, or -1 when there are none.
     */
    public int getSourceType() {
        // Returns -1 when no app counters are set; otherwise returns the id the summary was built
        // with, for example 3 for a summary created with template id 3.
        return appCounters == null ? -1 : appCounters.getSourceType();
    }

    public int getBackfillPeriod() {
        return backfillPeriod;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setBackfillPeriod(int backfillPeriod) {
        this.backfillPeriod = backfillPeriod;
    }
}

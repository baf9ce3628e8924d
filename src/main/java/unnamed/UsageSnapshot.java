package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.util.Date;

/**
 * Mutable holder for one usage snapshot: current and previous stats, related entities and network
 * flags. Setters store the given references without copying.
 */
public class UsageSnapshot {

    private MobileSubscriber deviceEntity;
    private int profileId;
    private ScreenSession profileEntity;
    private MobileNetwork subscriberEntity;
    private WifiNetwork appEntity;
    private NetworkType trafficEntity;

    private PlanConfig counterEntity;
    private DataUsageSummary currentStats;
    /**
     * Kept apart from currentStats, and either may be null until set. getStatsTemplateId reads
     * only currentStats.
     */
    private DataUsageSummary previousStats;

    private long timestamp; //Time for the snapshot
    private String mcc;
    private String mnc;

    /**
     * These flags start false and state starts at 0 until set.
     */
    private boolean roaming;
    private boolean wifiOnly;

    private boolean active;
    private int state;

    /**
     * Get the current TemplateId
     *
     * @return the template id of the current stats, or -1 if there are none
     */
    public int getStatsTemplateId() {
        if (this.currentStats == null) return -1;
        return this.currentStats.getTemplateId();
    }

    public DataUsageSummary getCurrentStats() {
        return currentStats;
    }

    public void setCurrentStats(DataUsageSummary currentStats) {
        this.currentStats = currentStats;
    }

    public MobileNetwork getSubscriberEntity() {
        return subscriberEntity;
    }

    public void setSubscriberEntity(MobileNetwork subscriberEntity) {
        this.subscriberEntity = subscriberEntity;
    }

    public MobileSubscriber getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(MobileSubscriber deviceEntity) {
        this.deviceEntity = deviceEntity;
    }

    public WifiNetwork getAppEntity() {
        return appEntity;
    }

    public void setAppEntity(WifiNetwork appEntity) {
        this.appEntity = appEntity;
    }

    NetworkType getTrafficEntity() {
        return trafficEntity;
    }

    void setTrafficEntity(NetworkType trafficEntity) {
        this.trafficEntity = trafficEntity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Builds a new Date on each call, reading timestamp as milliseconds since the epoch. Changing
     * the returned Date does not change the snapshot.
     */
    public Date getDate() {
        return new Date(this.timestamp);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PlanConfig getCounterEntity() {
        return counterEntity;
    }

    public void setCounterEntity(PlanConfig counterEntity) {
        this.counterEntity = counterEntity;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public ScreenSession getProfileEntity() {
        return profileEntity;
    }

    public void setProfileEntity(ScreenSession profileEntity) {
        this.profileEntity = profileEntity;
    }

    public DataUsageSummary getPreviousStats() {
        return previousStats;
    }

    public void setPreviousStats(DataUsageSummary previousStats) {
        this.previousStats = previousStats;
    }

    String getMcc() {
        return mcc;
    }

    void setMcc(String mcc) {
        this.mcc = mcc;
    }

    String getMnc() {
        return mnc;
    }

    void setMnc(String mnc) {
        this.mnc = mnc;
    }

    boolean isRoaming() {
        return roaming;
    }

    void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    boolean isWifiOnly() {
        return wifiOnly;
    }

    void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}

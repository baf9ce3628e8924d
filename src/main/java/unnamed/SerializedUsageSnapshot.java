/*
 * Serializable record pairing a current and a previous usage summary with a profile id, timestamp,
 * mcc, mnc, imsi and roaming flag. All setters store values as given, with no checks or copies.
 * Unset fields stay null, 0 or false, so readers must handle missing summaries.
 */
package unnamed;

import java.io.Serializable;

class SerializedUsageSnapshot implements Serializable {

    private int profileId;
    /**
     * The current and previous summaries are independent references and may be the same object if
     * the caller sets them so.
     */
    private DataUsageSummary currentStats;
    private DataUsageSummary previousStats;
    private long timeStamp;
    private String mcc;
    private String mnc;
    private String imsi;
    private boolean roaming;

    boolean isRoaming() {
        return roaming;
    }

    void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    String getImsi() {
        return imsi;
    }

    void setImsi(String imsi) {
        this.imsi = imsi;
    }

    long getTimeStamp() {
        return timeStamp;
    }

    void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    DataUsageSummary getCurrentStats() {
        return currentStats;
    }

    void setCurrentStats(DataUsageSummary currentStats) {
        this.currentStats = currentStats;
    }

    DataUsageSummary getPreviousStats() {
        return previousStats;
    }

    void setPreviousStats(DataUsageSummary previousStats) {
        this.previousStats = previousStats;
    }
}

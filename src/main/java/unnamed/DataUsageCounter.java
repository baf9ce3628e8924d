package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One usage record for an interface, day, uid, set and tag, holding byte and packet counters. The
 * counters are plain longs and are added without overflow checks.
 */
public class DataUsageCounter implements Serializable {

    static final String EMPTY_KEY = null;

    private String interfaceName;
    private int daysSinceEpoch;

    private int uid;
    private int set;
    private int mTag = 0;
    private long rxBytes;
    private long rxPackets;
    private long txBytes;
    private long txPackets;
    private long operations;
    private long tcpRxBytes;
    private long tcpRxPackets;
    private long tcpTxBytes;
    private long tcpTxPackets;
    private long rxBackgroundBytes;
    private long rxBackgroundPackets;
    private long txBackgroundBytes;
    private long txBackgroundPackets;
    private long rxForegroundBytes;
    private long rxForegroundPackets;
    private long txForegroundBytes;
    private String interfaceType;

    DataUsageCounter() {
    }

    DataUsageCounter(int daysSinceEpoch) {
        this.daysSinceEpoch = daysSinceEpoch;
    }

    /**
     * Copies every field one by one, so a field added to the class must also be added here or
     * copies lose it. String fields are shared rather than duplicated, which is harmless because
     * strings are immutable.
     */
    DataUsageCounter(DataUsageCounter obj) {
        this.setDaysSinceEpoch(obj.getDaysSinceEpoch());
        this.setInterfaceName(obj.getInterfaceName());
        this.setTag(obj.getTag());
        this.setUid(obj.getUid());
        this.setSet(obj.getSet());
        this.setRxBytes(obj.getRxBytes());
        this.setRxPackets(obj.getRxPackets());
        this.setTxBytes(obj.getTxBytes());
        this.setTxPackets(obj.getTxPackets());
        this.setOperations(obj.getOperations());
        this.setTcpRxBytes(obj.getTcpRxBytes());
        this.setTcpRxPackets(obj.getTcpRxPackets());
        this.setTcpTxBytes(obj.getTcpTxBytes());
        this.setTcpTxPackets(obj.getTcpTxPackets());
        this.setRxBackgroundBytes(obj.getRxBackgroundBytes());
        this.setRxBackgroundPackets(obj.getRxBackgroundPackets());
        this.setTxBackgroundBytes(obj.getTxBackgroundBytes());
        this.setTxBackgroundPackets(obj.getTxBackgroundPackets());
        this.setRxForegroundBytes(obj.getRxForegroundBytes());
        this.setRxForegroundPackets(obj.getRxForegroundPackets());
        this.setTxForegroundBytes(obj.getTxForegroundBytes());
        this.setInterfaceType(obj.getInterfaceType());
    }

    int getDaysSinceEpoch() {
        return daysSinceEpoch;
    }

    private void setDaysSinceEpoch(int daysSinceEpoch) {
        this.daysSinceEpoch = daysSinceEpoch;
    }

    String getInterfaceName() {
        return interfaceName;
    }

    void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSet() {
        return set;
    }

    public void setSet(int set) {
        this.set = set;
    }

    long getRxBytes() {
        return rxBytes;
    }

    void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    /**
     * Sum of received and sent bytes, which DataUsageSummary.putIfNewer compares. Example: rx 1200
     * and tx 300 give 1500.
     */
    long getTotalBytes() {
        return rxBytes + txBytes;
    }

    void setRxPackets(long rxPackets) {
        this.rxPackets = rxPackets;
    }

    private long getRxPackets() {
        return rxPackets;
    }

    long getTxBytes() {
        return txBytes;
    }

    void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    private long getTxPackets() {
        return txPackets;
    }

    void setTxPackets(long txPackets) {
        this.txPackets = txPackets;
    }

    private long getOperations() {
        return operations;
    }

    void setOperations(long operations) {
        this.operations = operations;
    }

    private long getTcpRxBytes() {
        return tcpRxBytes;
    }

    void setTcpRxBytes(long tcpRxBytes) {
        this.tcpRxBytes = tcpRxBytes;
    }

    private long getTcpRxPackets() {
        return tcpRxPackets;
    }

    void setTcpRxPackets(long tcpRxPackets) {
        this.tcpRxPackets = tcpRxPackets;
    }

    private long getTcpTxBytes() {
        return tcpTxBytes;
    }

    void setTcpTxBytes(long tcpTxBytes) {
        this.tcpTxBytes = tcpTxBytes;
    }

    private long getTcpTxPackets() {
        return tcpTxPackets;
    }

    void setTcpTxPackets(long tcpTxPackets) {
        this.tcpTxPackets = tcpTxPackets;
    }


    private long getRxBackgroundBytes() {
        return rxBackgroundBytes;
    }

    void setRxBackgroundBytes(long rxBackgroundBytes) {
        this.rxBackgroundBytes = rxBackgroundBytes;
    }

    private long getRxBackgroundPackets() {
        return rxBackgroundPackets;
    }

    void setRxBackgroundPackets(long rxBackgroundPackets) {
        this.rxBackgroundPackets = rxBackgroundPackets;
    }

    private long getTxBackgroundBytes() {
        return txBackgroundBytes;
    }

    void setTxBackgroundBytes(long txBackgroundBytes) {
        this.txBackgroundBytes = txBackgroundBytes;
    }

    private long getTxBackgroundPackets() {
        return txBackgroundPackets;
    }

    void setTxBackgroundPackets(long txBackgroundPackets) {
        this.txBackgroundPackets = txBackgroundPackets;
    }

    private long getRxForegroundBytes() {
        return rxForegroundBytes;
    }

    void setRxForegroundBytes(long rxForegroundBytes) {
        this.rxForegroundBytes = rxForegroundBytes;
    }

    private long getRxForegroundPackets() {
        return rxForegroundPackets;
    }

    void setRxForegroundPackets(long rxForegroundPackets) {
        this.rxForegroundPackets = rxForegroundPackets;
    }

    private long getTxForegroundBytes() {
        return txForegroundBytes;
    }

    void setTxForegroundBytes(long txForegroundBytes) {
        this.txForegroundBytes = txForegroundBytes;
    }

    String getInterfaceType() {
        return interfaceType;
    }

    void setInterfaceType(String networkType) {
        this.interfaceType = networkType;
    }

    /**
     * The key joins interface name, day, uid, set and tag, each followed by '|'. With interface
     * "wlan0", day 19000, uid 10050, set 0 and tag 0, the pattern gives "wlan0|19000|10050|0|0|".
     * Byte and packet counts are not part of the key. If a key field changes after the counter is
     * stored in a DataUsageSummary, the counter stays filed under its old key.
     */
    public String getKey() {
        return FormatUtil.format("%s|%d|%d|%d|%d|", interfaceName, daysSinceEpoch, uid, set, mTag);
    }

    /**
     * Adds to the running total rather than replacing it; DataUsageSummary.merge relies on this.
     */
    void addRxBytes(long rxBytes) {
        this.rxBytes += rxBytes;
    }

    void addRxPackets(long rxPackets) {
        this.rxPackets += rxPackets;
    }

    void addTxBytes(long txBytes) {
        this.txBytes += txBytes;
    }

    void addTxPackets(long txPackets) {
        this.txPackets += txPackets;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

    /**
     * Only some of the fields are listed. Locale.CANADA fixes the number formatting, so the text
     * does not change with the device locale.
     */
    private List<String> getFields() {
        List<String> list = new ArrayList<String>();

        list.add(String.format(Locale.CANADA, "mInterfaceType [%s]", interfaceType));
        list.add(String.format(Locale.CANADA, "mDaysSinceEpoch [%d]", daysSinceEpoch));
        list.add(String.format(Locale.CANADA, "mTag [%d]", mTag));
        list.add(String.format(Locale.CANADA, "mUid[%d]", uid));
        list.add(String.format(Locale.CANADA, "mSet [%d]", set));
        list.add(String.format(Locale.CANADA, "mRxBytes [%d]", rxBytes));
        list.add(String.format(Locale.CANADA, "mTxBytes [%d]", txBytes));

        return list;
    }


}

/*
 * Holds one serializable set of traffic counters for a single interface, day, uid, counter set and
 * tag. The totals are split by direction, by protocol (TCP, UDP, other) and by background or
 * foreground. The five identity fields build getKey, which summaries use to match counters. The
 * add methods add rx and tx bytes and packets onto an existing record, where the setters replace
 * values. Every field starts at zero or null until a constructor or setter fills it in.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * No method here synchronizes, so an instance shared between threads needs outside locking.
 */
public class DataUsageCounter implements Serializable {

    static final String EMPTY_KEY = null;

    /**
     * Interface name of a per-uid counter summed over all interfaces (/proc/uid_stat).
     */
    static final String ALL_INTERFACES = "all";

    /**
     * Part of the key; stays null until setInterfaceName is called.
     */
    private String interfaceName;
    /**
     * Set only by the int constructor or the copy constructor, because its setter is private.
     */
    private int daysSinceEpoch;

    private int uid;
    /**
     * Counter set identifier, stored as given and used in the key.
     */
    private int set;
    /**
     * Starts at 0, so a counter that never gets a tag keys with tag 0.
     */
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
    /**
     * Read and written through the Active* accessors, not through methods named after these
     * fields.
     */
    private long rxForegroundBytes;
    private long rxForegroundPackets;
    private long txForegroundBytes;
    private String interfaceType;
    private long rxUdpBytes;
    private long rxUdpPackets;
    private long rxOtherBytes;
    private long rxOtherPackets;
    private long txUdpBytes;
    private long txUdpPackets;
    private long txOtherBytes;
    private long txOtherPackets;
    /**
     * Kept apart from the foreground fields: only setActiveTxPackets writes it, there is no
     * getter, and the copy constructor copies it.
     */
    private long activeTxPackets;
    /**
     * ConnectivityManager type of the network the counter belongs to (1 is Wi-Fi).
     */
    private int networkType;

    /**
     * Leaves every field at its default: null strings and zero numbers.
     */
    DataUsageCounter() {
    }

    /**
     * Only the day is set; the tag stays 0 and all other fields keep their defaults.
     */
    DataUsageCounter(int daysSinceEpoch) {
        this.daysSinceEpoch = daysSinceEpoch;
    }

    /**
     * Copies all 32 fields. The UDP, other and activeTxPackets values are read directly because
     * they have no getters. String fields become shared references. A null argument throws
     * NullPointerException on the first getter call.
     */
    DataUsageCounter(DataUsageCounter obj) {
        this.setDaysSinceEpoch(obj.getDay());
        this.setInterfaceName(obj.getInterfaceName());
        this.setTag(obj.getTag());
        this.setUid(obj.getUid());
        this.setCounterSet(obj.getCounterSet());
        this.setRxBytes(obj.getRxBytes());
        this.setRxPackets(obj.getRxPackets());
        this.setTxBytes(obj.getTxBytes());
        this.setTxPackets(obj.getTxPackets());
        this.setOperations(obj.getOperations());
        this.setRxTcpBytes(obj.getRxTcpBytes());
        this.setRxTcpPackets(obj.getRxTcpPackets());
        this.setTxTcpBytes(obj.getTxTcpBytes());
        this.setTxTcpPackets(obj.getTxTcpPackets());
        this.setRxBackgroundBytes(obj.getRxBackgroundBytes());
        this.setRxBackgroundPackets(obj.getRxBackgroundPackets());
        this.setTxBackgroundBytes(obj.getTxBackgroundBytes());
        this.setTxBackgroundPackets(obj.getTxBackgroundPackets());
        this.setActiveRxBytes(obj.getActiveRxBytes());
        this.setActiveRxPackets(obj.getActiveRxPackets());
        this.setActiveTxBytes(obj.getActiveTxBytes());
        this.setInterfaceType(obj.getInterfaceType());
        this.rxUdpBytes = obj.rxUdpBytes;
        this.rxUdpPackets = obj.rxUdpPackets;
        this.rxOtherBytes = obj.rxOtherBytes;
        this.rxOtherPackets = obj.rxOtherPackets;
        this.txUdpBytes = obj.txUdpBytes;
        this.txUdpPackets = obj.txUdpPackets;
        this.txOtherBytes = obj.txOtherBytes;
        this.txOtherPackets = obj.txOtherPackets;
        this.activeTxPackets = obj.activeTxPackets;
        this.networkType = obj.networkType;
    }

    int getDay() {
        return daysSinceEpoch;
    }

    /**
     * Private, so the day cannot change after construction from outside this class.
     */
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

    public int getCounterSet() {
        return set;
    }

    public void setCounterSet(int set) {
        this.set = set;
    }

    long getRxBytes() {
        return rxBytes;
    }

    void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    /**
     * Sum of both directions, for example rx 1200 and tx 300 give 1500. Packet counts are not
     * included. A summary compares these totals to decide whether a new reading replaces the
     * stored one.
     */
    long getTotalBytes() {
        return rxBytes + txBytes;
    }

    void setRxPackets(long rxPackets) {
        this.rxPackets = rxPackets;
    }

    /**
     * Private getters like this one are read only by the copy constructor.
     */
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

    private long getRxTcpBytes() {
        return tcpRxBytes;
    }

    void setRxTcpBytes(long tcpRxBytes) {
        this.tcpRxBytes = tcpRxBytes;
    }

    private long getRxTcpPackets() {
        return tcpRxPackets;
    }

    void setRxTcpPackets(long tcpRxPackets) {
        this.tcpRxPackets = tcpRxPackets;
    }

    private long getTxTcpBytes() {
        return tcpTxBytes;
    }

    void setTxTcpBytes(long tcpTxBytes) {
        this.tcpTxBytes = tcpTxBytes;
    }

    private long getTxTcpPackets() {
        return tcpTxPackets;
    }

    void setTxTcpPackets(long tcpTxPackets) {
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

    private long getActiveRxBytes() {
        return rxForegroundBytes;
    }

    /**
     * Stores into rxForegroundBytes; the Active and Foreground names refer to the same value.
     */
    void setActiveRxBytes(long rxForegroundBytes) {
        this.rxForegroundBytes = rxForegroundBytes;
    }

    private long getActiveRxPackets() {
        return rxForegroundPackets;
    }

    void setActiveRxPackets(long rxForegroundPackets) {
        this.rxForegroundPackets = rxForegroundPackets;
    }

    private long getActiveTxBytes() {
        return txForegroundBytes;
    }

    void setActiveTxBytes(long txForegroundBytes) {
        this.txForegroundBytes = txForegroundBytes;
    }

    String getInterfaceType() {
        return interfaceType;
    }

    /**
     * Despite its parameter name, this writes the String interfaceType, not the int networkType
     * field.
     */
    void setInterfaceType(String networkType) {
        this.interfaceType = networkType;
    }

    public String getKey() {
        // Joins interface name, day, uid, set and tag in that order, each followed by '|', through
        // a printf-style pattern. Byte and packet counts are not part of the key, so two readings
        // of the same counter map to the same key.
        return FormatUtil.format("%s|%d|%d|%d|%d|", interfaceName, daysSinceEpoch, uid, set, mTag);
    }

    /**
     * Adds rather than replaces. Only these four methods accumulate, and they cover total rx and
     * tx bytes and packets, so the TCP, UDP and foreground breakdowns are not summed. A long sum
     * past Long.MAX_VALUE wraps.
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
        // Comma-joined text from getFields, suited to log lines.
        return StringUtils.join(getFields(), ",");
    }

    /**
     * Lists only seven fields and omits packets and the protocol breakdowns. Locale.CANADA fixes
     * the number formatting regardless of the device's default locale.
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

    /**
     * The UDP and other setters have no matching getters; only the copy constructor reads these
     * fields back.
     */
    void setRxUdpBytes(long rxUdpBytes) {
        this.rxUdpBytes = rxUdpBytes;
    }

    void setRxUdpPackets(long rxUdpPackets) {
        this.rxUdpPackets = rxUdpPackets;
    }

    void setRxOtherBytes(long rxOtherBytes) {
        this.rxOtherBytes = rxOtherBytes;
    }

    void setRxOtherPackets(long rxOtherPackets) {
        this.rxOtherPackets = rxOtherPackets;
    }

    void setTxUdpBytes(long txUdpBytes) {
        this.txUdpBytes = txUdpBytes;
    }

    void setTxUdpPackets(long txUdpPackets) {
        this.txUdpPackets = txUdpPackets;
    }

    void setTxOtherBytes(long txOtherBytes) {
        this.txOtherBytes = txOtherBytes;
    }

    void setTxOtherPackets(long txOtherPackets) {
        this.txOtherPackets = txOtherPackets;
    }

    void setActiveTxPackets(long activeTxPackets) {
        this.activeTxPackets = activeTxPackets;
    }

    int getNetworkType() {
        return networkType;
    }

    /**
     * Stored as given, with no check against known type values.
     */
    void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}

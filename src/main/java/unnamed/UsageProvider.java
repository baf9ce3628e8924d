package unnamed;

public interface UsageProvider {
    void setRecording(boolean append);

    /**
     * Returns usage for one network type between rangeStart and rangeEnd.
     */
    DataUsageSummary queryStats(int networkType, long rangeStart,
                                long rangeEnd);

    DataUsageSummary queryStatsRange(long rangeStart, long rangeEnd);

    String resolveInterfaceType(String iface);
}

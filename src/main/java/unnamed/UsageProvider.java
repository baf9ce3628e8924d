/*
 * Contract for usage sources: summaries for a time range, optionally per network type.
 */
package unnamed;

public interface UsageProvider {
    void setForcePolling(boolean append);

    DataUsageSummary queryUsageByType(int networkType, long rangeStart,
                                long rangeEnd);

    DataUsageSummary queryUsage(long rangeStart, long rangeEnd);

    String interfaceType(String iface);
}

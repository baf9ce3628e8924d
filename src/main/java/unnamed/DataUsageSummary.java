package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage counters of one stats template, one counter per key.
 */

public class DataUsageSummary implements Serializable {

    /**
     * Keyed by DataUsageCounter.getKey(). Counters are stored as given, not copied, so later
     * changes to a stored counter show up here.
     */
    private final int templateId;
    private final Map<String, DataUsageCounter> entries;

    DataUsageSummary(int templateId) {
        this.templateId = templateId;
        entries = new HashMap<String, DataUsageCounter>();
    }

    /**
     * Puts the counter if no entry exists for its key or if its total bytes exceed the existing entry's.
     *
     * @param counter : object counter
     * @return True if updated
     */
    public boolean mergeCounter(DataUsageCounter counter) {
        //If new entry or total-data exchange has increased.
        boolean put = this.entries.get(counter.getKey()) == null
                || counter.getTotalBytes() > this.entries.get(counter.getKey()).getTotalBytes();
        // A counter with an equal total does not replace the stored entry.
        if (put) this.entries.put(counter.getKey(), counter);
        return put;
    }

    /**
     * Puts the counter, replacing any existing entry with the same key.
     */
    public void putCounter(DataUsageCounter counter) {
        this.entries.put(counter.getKey(), counter);
    }

    /**
     * Merge entry. if existing value is not available,
     * this is equivalent to a put operation.
     */
    public void addCounter(DataUsageCounter counter) {
        // Only rx and tx bytes are added into the stored entry; its packet and other counters keep
        // their own values. With no existing entry, the caller's object itself is stored, and
        // later merges add into it.
        DataUsageCounter local = this.entries.get(counter.getKey());
        if (local == null) {
            this.entries.put(counter.getKey(), counter);
        } else {
            local.addRxBytes(counter.getRxBytes());
            local.addTxBytes(counter.getTxBytes());
        }
    }

    public Collection<DataUsageCounter> getCounters() {
        // A live view backed by the map, in no set order.
        return this.entries.values();
    }


    public DataUsageCounter findByKey(String key) {
        return this.entries.get(key);
    }

    /**
     * Returns the first match in map iteration order, which is unspecified when several keys share
     * an interface. A null name matches entries whose interface is null.
     */
    public DataUsageCounter findByInterfaceName(String interfaceName) {
        DataUsageCounter result = null;
        for (DataUsageCounter entry : this.entries.values()) {
            if (entry.getInterfaceName() == null
                    ? interfaceName == null
                    : entry.getInterfaceName().equals(interfaceName)) {
                result = entry;
                break;
            }
        }
        return result;
    }

    /**
     * Source type and counter count, for the logs.
     */
    public String getDescription() {
        return "sourceType=" + this.templateId + ", counters=" + this.entries.size();
    }

    public int getSourceType() {
        return this.templateId;
    }
}

/*
 * Writes the last usage snapshot to one file in the app's files directory with Java serialization,
 * and rebuilds it on load. The plan config is stored only by id and is looked up again in the
 * store when loading. Both methods are synchronized on the persister, so a save and a load never
 * overlap through one instance.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves the collector's last usage snapshot to a file (as a SerializedUsageSnapshot) and loads it
 * back, so usage deltas survive an engine restart. The plan config is kept by id.
 */
public class UsageSnapshotPersister {
    private static final String TAG = "UsageSnapshotPersister";
    private static final String FILE_NAME = "tb_usage_snapshot.ser";

    private final BaseEngineComponent owner;

    public UsageSnapshotPersister(BaseEngineComponent owner) {
        this.owner = owner;
    }

    private File getFile() {
        return new File(owner.getContext().getFilesDir(), FILE_NAME);
    }

    public synchronized void saveSnapshot(UsageSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        // Interface counters are stored as current stats and app counters as previous stats;
        // loadSnapshot reverses exactly this mapping, so the two must change together.
        SerializedUsageSnapshot serialized = new SerializedUsageSnapshot();
        serialized.setCurrentStats(snapshot.getInterfaceCounters());
        serialized.setPreviousStats(snapshot.getAppCounters());
        serialized.setTimeStamp(snapshot.getTime());
        serialized.setRoaming(snapshot.isRoaming());
        // 0 stands for no plan, and loadSnapshot skips the lookup for 0.
        serialized.setProfileId(snapshot.getPlanConfig() == null ? 0 : snapshot.getPlanConfig().getId());

        // Each save replaces the whole file; an I/O failure is logged and the earlier snapshot is
        // not kept.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            out.writeObject(serialized);
        } catch (IOException e) {
            TbirdLogger.logError(TAG, "saveSnapshot failed: " + e.getMessage());
        }
    }

    /**
     * @return the saved snapshot, or null when none was saved or it cannot be read
     */
    public synchronized UsageSnapshot loadSnapshot(EntityStore store) {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        SerializedUsageSnapshot serialized;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            serialized = (SerializedUsageSnapshot) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            TbirdLogger.logError(TAG, "loadSnapshot failed: " + e.getMessage());
            return null;
        }

        UsageSnapshot snapshot = new UsageSnapshot();
        snapshot.setInterfaceCounters(serialized.getCurrentStats());
        snapshot.setAppCounters(serialized.getPreviousStats());
        snapshot.setTime(serialized.getTimeStamp());
        snapshot.setRoaming(serialized.isRoaming());
        // Without a store, or with id 0, the snapshot is returned with no plan config.
        if (store != null && serialized.getProfileId() != 0) {
            for (PlanConfig planConfig : store.findKeysAll()) {
                // The loop does not stop at a match, so with duplicate ids the last match wins;
                // with no match the plan stays unset.
                if (planConfig.getId() == serialized.getProfileId()) {
                    snapshot.setPlanConfig(planConfig);
                }
            }
        }
        return snapshot;
    }
}

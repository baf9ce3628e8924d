/*
 * Maps event type names to numeric ids through a static table that is filled on the first lookup.
 * getEventTypeId scans the entries for an exact, case-sensitive name match and returns -1 when
 * none matches.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class EventTypeMap {

    /**
     * Id to name; stays null until the first getEventTypeId call fills it.
     */
    private static Map<Integer, String> eventTypeNames = null;

    /**
     * Returns the event type Id for the specified name. If the name is unknown returns -1.
     *
     * @param eventName Event name
     * @return event type ID
     */
    public static int getEventTypeId(String eventName) {
        if (eventTypeNames == null) {
            initEventTypes();
        }

        // Linear scan over the 13 entries; the ids are not contiguous, e.g. 11 follows 8 and 35
        // follows 11.
        for (int key : eventTypeNames.keySet()) {
            // equals is called on the stored name, so a null eventName matches nothing and the
            // method returns -1.
            if (eventTypeNames.get(key).equals(eventName)) {
                return key;
            }
        }

        return -1;
    }

    private static void initEventTypes() {
        eventTypeNames = new HashMap<>();
        eventTypeNames.put(1, "NewInstall");
        eventTypeNames.put(2, "MdmUpdate");
        eventTypeNames.put(3, "OsUpdate");
        eventTypeNames.put(4, "NewSim");
        eventTypeNames.put(5, "SimChange");
        eventTypeNames.put(6, "EnableReporting");
        eventTypeNames.put(7, "DisableReporting");
        eventTypeNames.put(8, "Heartbeat");
        eventTypeNames.put(11, "TosAccepted");
        eventTypeNames.put(35, "PrePhoenixAppStatsAttribution");
        eventTypeNames.put(36, "PhoenixAppStatsAttribution");
        eventTypeNames.put(90, "NetworkStatsAttribution");
        eventTypeNames.put(92, "NetworkStatsAttributionException");
    }
}

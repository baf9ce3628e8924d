/*
 * Adds an index on persistent_context.key without a transaction. IF NOT EXISTS makes rerunning it
 * harmless, and any error is only logged.
 */
package unnamed;

import android.content.Context;

public class Upgrade6010To6030 {
    public static void performUpdate(Context context, SqlDatabase database) {
        TbirdLogger.logDebug("V6010_V6030", "--> performUpdates()");
        try {
            database.execSQL("CREATE INDEX IF NOT EXISTS `persistent_context_key_index` ON `persistent_context` ( `key` )");
        } catch (Exception e) {
            TbirdLogger.logError("V6010_V6030", TbirdLogger.format("Error [%s]", e.getMessage()));
        } finally {
            TbirdLogger.logDebug("V6010_V6030", "<-- performUpdates()");
        }
    }
}

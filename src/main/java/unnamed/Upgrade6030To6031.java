/*
 * Creates the location table outside a transaction. The statement lacks IF NOT EXISTS, so running
 * it on a database that already has the table raises an error, which is logged and swallowed.
 */
package unnamed;

import android.content.Context;

public class Upgrade6030To6031 {
    public static void performUpdate(Context context, SqlDatabase database) {
        TbirdLogger.logDebug("V6030_V6031", "--> performUpdates()");
        try {
            database.execSQL("CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT, coordinate VARCHAR NOT NULL, start_time BIGINT NOT NULL, time_zone_offset INTEGER NOT NULL )");
        } catch (Exception e) {
            TbirdLogger.logError("V6030_V6031", TbirdLogger.format("Error [%s]", e.getMessage()));
        } finally {
            TbirdLogger.logDebug("V6030_V6031", "<-- performUpdates()");
        }
    }
}

package unnamed;

import android.content.Context;

public class Upgrade6030To6031 {
    public static void performUpdate(Context context, SqlDatabase database) {
        TBIRDLogger.debug("V6030_V6031", "--> performUpdates()");
        try {
            database.execSQL("CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT, coordinate VARCHAR NOT NULL, start_time BIGINT NOT NULL, time_zone_offset INTEGER NOT NULL )");
        } catch (Exception e) {
            TBIRDLogger.error("V6030_V6031", TBIRDLogger.format("Error [%s]", e.getMessage()));
        } finally {
            TBIRDLogger.debug("V6030_V6031", "<-- performUpdates()");
        }
    }
}

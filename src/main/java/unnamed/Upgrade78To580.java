/*
 * Migration applying four statements in one transaction: a new app_installation_event table, a
 * backfill_period column on usage, and the usage_stat table with its index. A failure at any step
 * is logged and not rethrown. The transaction then ends unmarked, so earlier statements are rolled
 * back too.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Upgrade78To580 {
    private static String TAG = "V78_V580";

    public static void performUpdate(Context context, SqlDatabase database) {
        TbirdLogger.logDebug(TAG, "--> performUpdate()");

        database.beginTransaction();
        try {
            executeStatements(database);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            TbirdLogger.logError(TAG, TbirdLogger.format("Error [%s]", ex.getMessage()));
        } finally {
            database.endTransaction();
            TbirdLogger.logDebug(TAG, "<-- performUpdate()");
        }
    }

    private static void executeStatements(SqlDatabase database) {
        for (String statement : getStatements()) {
            database.execSQL(statement);
        }
    }

    public static List<String> getStatements()
    {
        List<String> result = new ArrayList<>();
        result.add("CREATE TABLE `app_installation_event` (`app_version_id` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `plan_config_id` INTEGER NOT NULL, `timestamp` BIGINT NOT NULL);");
        // Requires the usage table to exist already; SQLite's ALTER TABLE ADD COLUMN leaves
        // existing rows with NULL in the new column.
        result.add("ALTER TABLE `usage` ADD COLUMN `backfill_period` INTEGER;");
        result.add("CREATE TABLE `usage_stat` (`app_version_id` INTEGER, `end_time` BIGINT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `interval_type` INTEGER, `last_time_used` BIGINT, `plan_config_id` INTEGER, `start_time` BIGINT, `time_in_foreground` BIGINT, `last_event` INTEGER, `launch_count` INTEGER);");
        // Must follow the usage_stat creation above, since the index needs the table to exist.
        result.add("CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )");

        return result;
    }
}

/*
 * Migration that creates the sdk_app table inside a transaction. A failing statement is logged,
 * not rethrown, and the transaction ends without success, so nothing is kept.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Upgrade580To590 {
    private static String TAG = "V580_V590";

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

    /**
     * Returns a fresh list on each call, and its statements run in list order within the single
     * transaction.
     */
    public static List<String> getStatements()
    {
        List<String> result = new ArrayList<>();
        // There is no IF NOT EXISTS, so running this on a database that already has sdk_app throws
        // and rolls back.
        result.add("CREATE TABLE `sdk_app` (`app_version_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `sdk_version` VARCHAR);");

        return result;
    }
}

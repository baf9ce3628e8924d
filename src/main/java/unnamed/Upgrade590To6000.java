/*
 * Migration that runs PersistentStoreHelper.CREATE_VIEW_SQL in a transaction. An exception is
 * logged and swallowed, and the transaction then ends without success, so the statement is rolled
 * back.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Upgrade590To6000 {
    private static String TAG = "V590_V6000";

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

    private static List<String> getStatements()
    {
        List<String> result = new ArrayList<>();
        // The statement text comes from PersistentStoreHelper, so this migration runs whatever
        // that constant holds.
        result.add(PersistentStoreHelper.CREATE_VIEW_SQL);

        return result;
    }
}

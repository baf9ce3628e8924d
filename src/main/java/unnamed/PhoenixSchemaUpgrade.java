/*
 * Rebuilds the database schema inside one transaction. First every ordinary table is dropped
 * except persistent_context and the SQLite/Android bookkeeping tables. Then the current tables,
 * indices and views are created, and two keys are removed from persistent_context. Any exception
 * is logged and not rethrown. The transaction then ends without being marked successful, so all
 * drops and creates are rolled back together.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoenixSchemaUpgrade {
    private static String TAG = "PhoenixUpgrade";

    public static void performUpdate(Context context, SqlDatabase database) {
        TbirdLogger.logDebug(TAG, "--> performUpdate()");
        database.beginTransaction();
        try {
            updateDatabaseSchema(context, database);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            TbirdLogger.logError(TAG, TbirdLogger.format("Error [%s]", ex.getMessage()));
        } finally {
            database.endTransaction();
            TbirdLogger.logDebug(TAG, "<-- doUpgrade()");
        }
    }

    private static void updateDatabaseSchema(Context context, SqlDatabase database) {
        TbirdLogger.logDebug(TAG, "--> updateDatabaseSchema()");

        // Each entry is a complete statement produced by SQLite itself, so the statements run in
        // the order of the sqlite_master scan.
        for (String query: getDropTableStatements(database)) {
            database.execSQL(query);
        }

        // Create latest database schema
        PersistentStoreHelper helper = new PersistentStoreHelper(context, "tb.db", database.getVersion());
        helper.createTables(database, false);
        helper.createIndices(database);
        helper.createViews(database);

        // Delete old context values
        database.execSQL(getPersistentContextDeleteSql());

        TbirdLogger.logDebug(TAG, "<-- updateDatabaseSchema()");
    }

    private static ArrayList<String> getDropTableStatements(SqlDatabase database) {
        ArrayList<String> statements = new ArrayList<>();
        // The query builds text rather than dropping anything: a table named usage yields the row
        // 'DROP TABLE IF EXISTS usage;'. Only type 'table' is matched, so views are not listed.
        String query = "SELECT 'DROP TABLE IF EXISTS ' || name || ';' FROM sqlite_master "
                + "WHERE type = 'table' AND name NOT IN ('persistent_context', 'sqlite_sequence', 'android_metadata')"
                + ";";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                statements.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return statements;
    }

    private static String getPersistentContextDeleteSql() {
        List<String> contextKeys = Arrays.asList(
                "next_usage_stats_query_for_events_begin_time",
                "next_usage_stats_query_for_stats_begin_time");
        // The separator closes one quoted key and opens the next, and the outer quotes wrap the
        // ends, so two keys a and b give IN ('a','b').
        return "DELETE FROM persistent_context WHERE key IN ('"
                +StringUtils.join(contextKeys, "','")
                +"');";
    }
}

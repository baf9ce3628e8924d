/*
 * Migration that drops sdk_app, removes four identifier keys from persistent_context and
 * conditionally enables the reporter, all in one transaction. Any exception is logged, the
 * transaction ends unmarked, and every step is rolled back together.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class Upgrade6000To6010 {
    private static String TAG = "V6000_V6010";

    public static void performUpdate(Context context, SqlDatabase database) {
        TbirdLogger.logDebug(TAG, "--> performUpdate()");
        database.beginTransaction();
        Cursor cursor = null;
        try {
            // Remove the sdk_app table
            database.execSQL("DROP TABLE IF EXISTS `sdk_app`;");

            // Delete old identifier values
            database.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'macaddress'");
            database.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'imei'");
            database.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'androidid'");
            database.execSQL("DELETE FROM `persistent_context` WHERE `key` = 'google_advertising_id'");

            // Enable the reporter when the terms of use were accepted on a 5.9.5 version
            cursor = database.query("persistent_context", new String[] { "value" }, "key = ?", new String[] { "terms_of_use_accepted" }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                // Only the first matching row is read. A value of '5.9.5-1' inserts
                // reporter_enabled = 1, while '5.9.6-1' or a null value inserts nothing.
                if (value != null && value.startsWith("5.9.5-")) {
                    database.execSQL("INSERT INTO `persistent_context` ('key', 'value') VALUES ('reporter_enabled', '1')");
                }
            }

            // Reached only when every step above has succeeded.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            TbirdLogger.logError(TAG, TbirdLogger.format("Error [%s]", ex.getMessage()));
        } finally {
            if (cursor != null) {
                // The cursor is closed before the transaction ends, whether or not an exception
                // occurred.
                cursor.close();
            }
            database.endTransaction();
            TbirdLogger.logDebug(TAG, "<-- performUpdate()");
        }
    }
}

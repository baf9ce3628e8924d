/*
 * Locates SQLite database files under the app's data directory and copies an old database, with
 * its -journal file, to a new name. migrateDatabase copies only when the old file exists and the
 * new one does not, and deletes the old files only after the copy reported success and the caller
 * asked for it.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class DatabaseFileUtil {

    public static File getDatabaseFile(Context context, String databaseName) {
        File result = null;

        String packageName = context.getPackageName();
        try {
            String format = "%s/databases/%s";
            // Builds dataDir/databases/name from the package's ApplicationInfo; any failure of the
            // lookup makes the method return null.
            format = String.format(format, context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir, databaseName);
            result = new File(format);
        } catch (Exception ex) {
            // returns null
        }

        return result;
    }

    public static boolean migrateDatabase(Context context, String oldDatabaseName, String newDatabaseName, boolean deleteOldFiles) {
        boolean result = false;
        File dbFileOld = DatabaseFileUtil.getDatabaseFile(context, oldDatabaseName);
        File dbFileNew = DatabaseFileUtil.getDatabaseFile(context, newDatabaseName);
        File dbFileOldJournal = DatabaseFileUtil.getDatabaseFile(context, oldDatabaseName + "-journal");
        File dbFileNewJournal = DatabaseFileUtil.getDatabaseFile(context, newDatabaseName + "-journal");

        boolean bOldExists = dbFileOld != null && dbFileOld.exists();
        boolean bNewExists = dbFileNew != null && dbFileNew.exists();

        if (bOldExists && !bNewExists) {
            result = AppUtil.copyFile(dbFileOld, dbFileNew);
            if(dbFileOldJournal.exists()) {
                // The journal copy result replaces the main result, so result reflects the last
                // copy made.
                result = AppUtil.copyFile(dbFileOldJournal, dbFileNewJournal);
            }
        }

        if (result && deleteOldFiles) {
            if (!dbFileOld.delete()) {
                // When immediate deletion fails, the file is queued for deletion when the VM
                // exits.
                dbFileOld.deleteOnExit();
            }
            if (dbFileOldJournal.exists() && !dbFileOldJournal.delete()) {
                dbFileOldJournal.deleteOnExit();
            }
        }
        return result;
    }
}

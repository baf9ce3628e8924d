/*
 * Clears the shortcut, file-option and extension tables of the given database, then restores the
 * default extensions.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Empties the tables of the app database and puts the default extensions back; the default
 * shortcuts are inserted by the caller.
 */
final class DatabaseCleaner {

	static void clean(SQLiteDatabase db) {
		AppLog.info(DatabaseCleaner.class, "Clearing the database");
		db.delete("shortcut_manager", null, null);
		db.delete("file_options", null, null);
		db.delete("extensions", null, null);
		// Runs only after the extensions table is emptied, so the defaults are never added
		// alongside old rows.
		ExtensionMimeResolver.initDatabase(db);
	}

	private DatabaseCleaner() {
	}
}

/*
 * Persists option objects as JSON text in a file_options table keyed by a string. putOptions packs
 * a Packable with JsonPacking and inserts it, getOptions reads the row for a key and unpacks it,
 * and clearOptions deletes every row. The ON CONFLICT REPLACE clause on KEY makes inserting an
 * existing key replace the old row, so putOptions acts as an upsert.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.Packable;

public class FileOptionsStore {

	static final Class<FileOptionsStore> logClass = FileOptionsStore.class;

	public static class FileOptionsSchema {
		public static enum Column {
			_id, KEY, VALUE
		}

		public static final String CREATE_TABLE = "create table file_options (" + Column._id.name() + " INTEGER PRIMARY KEY,"
				+ Column.KEY.name() + " TEXT UNIQUE, "
				+ Column.VALUE.name() + " TEXT, "
				+ "UNIQUE (" + Column.KEY.name() + ") ON CONFLICT REPLACE);";

		public static final String COLUMNS[] = {Column.KEY.name(), Column.VALUE.name()};
	}

	public static Packable getOptions(String key) {
		Cursor c = null;
		try {
			SQLiteDatabase db = AstroDatabaseHelper.getInstance().getReadableDatabase();
			// Null columns selects every column; VALUE is then found by name.
			c = db.query("file_options", null, FileOptionsSchema.Column.KEY.name() + " = ?", new String[]{key}, null, null, null);

			// No row for the key returns null, the same result as a read or JSON failure.
			if (!c.moveToNext()) {
				c.close();
				return null;
			}
			String valueJson = c.getString(c.getColumnIndex(FileOptionsSchema.Column.VALUE.name()));
			// Closed early on the normal path; the finally block closes it too, which covers the
			// paths that throw.
			c.close();
			Packable opt = JsonPacking.unpackString(valueJson);
			return opt;
		} catch (Exception ex) {
			AppLog.error(logClass, ex);
			return null;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	public static long putOptions(String key, Packable options) {
		SQLiteDatabase db = AstroDatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		String opt = JsonPacking.pack(options).toString();
		AppLog.debug(FileOptionsStore.class, "setOptions key:", key, "  options:", opt);
		values.put(FileOptionsSchema.Column.KEY.name(), key);
		values.put(FileOptionsSchema.Column.VALUE.name(), opt);
		// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so callers
		// get -1 on error.
		long rowId = db.insert("file_options", null, values);
		return rowId;
	}

	/**
	 * Clears all file options from the db.
	 *
	 * @return the number of removed rows
	 */
	public static int clearOptions() {
		SQLiteDatabase db = AstroDatabaseHelper.getInstance().getWritableDatabase();
		int rowCount = 0;
		try {
			// The where clause "1" matches every row and makes delete return how many rows it
			// removed.
			rowCount = db.delete("file_options", "1", null);
		} catch (Exception e) {
			// On failure 0 is returned, the same as for an empty table.
			AppLog.warn(logClass, e);
		}
		return rowCount;
	}
}

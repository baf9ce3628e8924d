package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.weltaza.astro.module.google.drive.DriveFileSystem;

import java.util.Locale;
import java.util.Set;

/**
 * Mime Resolver uses a built-in database to resolve extensions to mime types / media types
 */
public class ExtensionMimeResolver {


	public static final Class<ExtensionMimeResolver> logClass = ExtensionMimeResolver.class;

	/**
	 * Caches extension to mime type lookups; missing entries are loaded from the database.
	 */
	static final LoadingCache<String, MimeType> mimeCache = CacheBuilder.newBuilder().build(new CacheLoader<String, MimeType>() {
		@Override
		public MimeType load(String key) {
			return resolve(key);
		}

		public MimeType resolve(String extension) {
			return lookupMimeType(extension);
		}
	});

	/**
	 * Returns the lower-case extension of a file name, or an empty string if there is none.
	 */
	public static final String getExtension(String fileName) {
		if ( null == fileName )
			return "";

		final int lastDot = fileName.lastIndexOf('.');

		// No dot, or a dot only at index 0 as in ".profile", gives no extension.
		if ( lastDot <= 0 ) {
			return "";
		}

		final int lastSlash = fileName.lastIndexOf('/');

		// A dot inside a directory segment is not an extension: "a.b/file" has lastSlash 3 >
		// lastDot 1 and gives "".
		if ( lastSlash > lastDot || lastDot == fileName.length() ) {
			return "";
		}

		// Example: "Photo.JPG" gives "jpg"; Locale.US keeps the lower-casing the same on every
		// device locale.
		return fileName.substring(lastDot + 1).toLowerCase(Locale.US);
	}

	/**
	 * Returns all the extensions to a mimetype
	 */
	public static Set<String> getExtensionsForMimeType(MimeType mimeType) {
		Set<String> extensions = Sets.newLinkedHashSet();

		if ( null == mimeType ) {
			return extensions;
		}

		// A Drive export format wins and yields exactly one extension without querying the
		// database.
		DriveFileSystem.DriveExportFormat exportFormat = DriveFileSystem.EXPORT_FORMATS.get(mimeType.toString());

		if ( null != exportFormat ) {
			extensions.add(exportFormat.fileExtension);
			return extensions;
		}

		String strMimeType = mimeType.toString();

		// UNKNOWN prints as an empty string, so it ends here with an empty set.
		if ( strMimeType.length() == 0 ) {
			return extensions;
		}

		String[] args = {strMimeType.replace('*', '%').toLowerCase(Locale.ENGLISH)};
		String[] columns = {"extension"};

		Cursor c = null;
		try {
			c = queryExtensions("mimetype like ? ", args, columns);

			while ( c.moveToNext() ) {
				extensions.add(c.getString(0));
			}
		} catch (SQLiteException e) {
			// a failed query returns the extensions collected so far
		} finally {
			try {
				if ( null != c ) {
					c.close();
				}
			} catch (Throwable t) {
				AppLog.warn(logClass, t);
			}
		}

		return extensions;
	}

	/**
	 * Resolves a mime type from a specified extension through the cache
	 *
	 * @param extension the extension to resolve
	 * @return mimetype, or UNKNOWN for a blank extension
	 */
	public static MimeType getMimeType(String extension) {
		if ( extension == null || extension.trim().length() == 0 ) {
			return MimeType.UNKNOWN;
		}
		// The key is cached exactly as given, while the lookup normalizes it, so "JPG" and "jpg"
		// are separate entries. The loader never returns null, which LoadingCache requires.
		return mimeCache.getUnchecked(extension);
	}


	/**
	 * Looks the extension up in the database; used by the cache loader.
	 *
	 * @param extension - will be normalized
	 */
	static final MimeType lookupMimeType(String extension) {
		Cursor c = null;
		try {
			String[] args = normalizeExtension(extension);
			String[] columns = {"mimetype"};
			c = queryExtensions("extension=?", args, columns);

			// Returns on the first row; no row or a query error gives UNKNOWN.
			while ( c.moveToNext() ) {
				MimeType type = MimeType.parse(c.getString(0));
				mimeCache.put(extension, type);
				return type;
			}
		} catch (SQLiteException ex) {
			AppLog.error(logClass, ex, "Error obtaining mimetype for extension ", extension);
		} finally {
			try {
				if ( null != c ) {
					c.close();
				}
			} catch (Throwable t) {
				AppLog.warn(logClass, t);
			}
		}

		return MimeType.UNKNOWN;
	}


	/**
	 * Queries the extensions table, ordered by extension.
	 */
	public static Cursor queryExtensions(String selection, String[] selectionArgs, String[] columns) {
		// Sorting by extension makes the first extension for a mime type the alphabetically first
		// one, which appendExtension then uses.
		return getReadableDatabase().query("extensions", columns, selection, selectionArgs, null, null, "extension");
	}

	public static void initDatabase(SQLiteDatabase db) {
		AppLog.info(logClass, "Initializing database with defaults");

		SQLiteStatement stmt = db.compileStatement("insert into extensions  (extension,mimetype) values (?, ?)");

		try {
			putDefaults(db);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	static void putDefaults(SQLiteDatabase db) {
		AppLog.verbose("FileExtensionProvider", "putDefaults");

		int len = DefaultExtensions.EXTENSION_MIME_TYPES.length;
		// A single transaction commits all defaults together rather than once per row.
		db.beginTransaction();

		long before = System.currentTimeMillis();
		for ( String[] pair : DefaultExtensions.EXTENSION_MIME_TYPES ) {
			try {
				ContentValues values = new ContentValues();
				values.put("extension", pair[0]);
				values.put("mimetype", pair[1]);
				db.insert("extensions", null, values);
			} catch (SQLiteException e) {
				// A failing pair is logged and skipped; the remaining pairs are still committed.
				AppLog.warn(logClass, e, "Error inserting default extension into database");
			}
		}

		long took = System.currentTimeMillis() - before;
		AppLog.warn("EXTENSIONS", "EXTENSION TABLE INSERT time ", took);
		db.setTransactionSuccessful();
		db.endTransaction();

		// must also invalidate the cache here, or it might be in an invalid state
		mimeCache.invalidateAll();
	}

	/**
	 * Returns the shared readable database.
	 */
	final static SQLiteDatabase getReadableDatabase() {
		return AstroDatabaseHelper.getInstance().getReadableDatabase();
	}

	/**
	 * Normalize a extension.
	 *
	 * @param extension to be normalized
	 * @return String array containing the trimmed, lower-case extension
	 */
	static String[] normalizeExtension(String extension) {
		// Example: " JPG " becomes "jpg". A null extension throws here; getMimeType filters out
		// null before the cache is reached.
		return new String[]{extension.trim().toLowerCase(Locale.ENGLISH)};
	}

	private ExtensionMimeResolver() {
		// Only static helpers; construction always fails, even through reflection.
		throw new UnsupportedOperationException();
	}
}

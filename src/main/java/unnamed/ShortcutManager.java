/*
 * Stores navigation shortcuts as serialized text rows in one SQLite table and rebuilds them into
 * shortcut objects for the home screen, the storage and cloud location lists, bookmarks, recents
 * and saved searches. Writes go through the insert, update and delete helpers. Each of these ends
 * by calling refreshCaches, which clears ShortcutCache and sends a change notification on
 * SHORTCUTS_URI so listeners reload. Reads parse every row with ShortcutParser, sort by TIMESTAMP
 * and then filter by category or class in memory. Storage volumes and the recents search are built
 * at runtime and are not read from the table. The upgrade helpers at the end load stored rows,
 * repair icons, categories and filters in memory, and write each row back by its _id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.json.UriSet;
import com.weltaza.astro.module.box.BoxUtil;
import com.weltaza.astro.module.dropbox.DropboxLocationFactory;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookLoginActivity;
import com.weltaza.astro.module.google.drive.DriveFileSystem;
import com.weltaza.astro.module.google.drive.DriveUtil;
import com.weltaza.astro.module.one_drive.OneDriveProvider;
import com.weltaza.astro.module.one_drive.OneDriveUtils;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.search.TargetedSearch;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.CollectionUtils;
import com.weltaza.astro.util.ResourceUtil;
import com.weltaza.astro.util.UriUtils;

import unnamed.LocationConstants.ShortcutType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static. The constructor throws, so the class is only ever used through its
 * static methods.
 */
public final class ShortcutManager {

    /**
     * Describes the shortcut_manager table. _id is an INTEGER PRIMARY KEY, so it is the SQLite
     * rowid that insert returns. SHORTCUT holds each shortcut's toString text, and
     * ShortcutParser.fromString turns that text back into an object. TIMESTAMP orders every read.
     */
    public static final class ShortcutTable {
        /**
         * Each constant's name() is used as the SQL column name, so renaming a constant renames
         * the column in every query and in CREATE_TABLE_SQL.
         */
        public static enum Column {
            _id,
            SHORTCUT,
            TIMESTAMP;
        }

        /**
         * Every query returns these columns in this order. Callers still look each column up by
         * name with getColumnIndex, so they do not depend on this order.
         */
        public static final String[] COLUMNS = { Column._id.name(), Column.SHORTCUT.name(),
                Column.TIMESTAMP.name() };

        // @formatter:off
        public static final String CREATE_TABLE_SQL = "create table shortcut_manager ("
                + ShortcutManager.ShortcutTable.Column._id + "  INTEGER PRIMARY KEY,"
                + ShortcutManager.ShortcutTable.Column.SHORTCUT + " TEXT,"
                + ShortcutManager.ShortcutTable.Column.TIMESTAMP + " LONG"
                + ");";
         // @formatter:on

    }

    /**
     * A built-in "recents" search across external storage. It is built once in the static block
     * and is marked not persistent.
     */
    public static final SearchShortcut2 RECENTS_SHORTCUT;
    /**
     * Cache listeners observe this URI. Its scheme is "shortcuts" and its authority is the package
     * name, and refreshCaches notifies on it after every write.
     */
    public static Uri SHORTCUTS_URI;

    static {

        // The static block runs on first use of the class, so the application instance must
        // already exist when that happens.
        SHORTCUTS_URI = new Uri.Builder().scheme("shortcuts").authority(ASTRO.getInstance().getPackageName())
                .build();

        // The search is built with only the DEFAULT category. Its label comes from the recents
        // string resource.
        RECENTS_SHORTCUT = new SearchShortcut2(ShortcutType.DEFAULT);
        RECENTS_SHORTCUT.setLabelName(ASTRO.getInstance().getString(R.string.recents));

        // The storage root is searched with recursion turned off for that target. The public
        // folders added below come without that flag.
        Uri rootLocation = TargetedSearch.withRecursive(Uri.fromFile(Environment
                .getExternalStorageDirectory()), false);

        // There are eight targets in all: the storage root, then the download, camera, music,
        // pictures, movies, podcast and ringtone public folders, added in that order.
        ArrayList<Uri> locationURIs = new ArrayList<Uri>();
        Uri defaultDownloadUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        Uri defaultCameraUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Uri defaultMusicUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        Uri defaultMoviesUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        Uri defaultPicturesUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Uri defaultPodcastUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
        Uri defaultRingtonesUri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));

        locationURIs.add(rootLocation);
        locationURIs.add(defaultDownloadUri);
        locationURIs.add(defaultCameraUri);
        locationURIs.add(defaultMusicUri);
        locationURIs.add(defaultPicturesUri);
        locationURIs.add(defaultMoviesUri);
        locationURIs.add(defaultPodcastUri);
        locationURIs.add(defaultRingtonesUri);
        // The search is recursive, but the root target above keeps its own non-recursive flag.
        RECENTS_SHORTCUT.setTargets(locationURIs);

        RECENTS_SHORTCUT.setIconType(LocationType.MY_FILES);
        // This shortcut is marked not persistent, in contrast to the rows that readShortcuts
        // loads, which all get setPersistent(true).
        RECENTS_SHORTCUT.setPersistent(false);
        RECENTS_SHORTCUT.setRecursive(true);

        // Only the MIME types in FileCategories.RECENT_TYPES are matched.
        ArrayList<MimeType> mimeTypes = new ArrayList<MimeType>();
        mimeTypes.addAll(FileCategories.RECENT_TYPES);
        RECENTS_SHORTCUT.setMimeIncludes(mimeTypes);
        
        // These are name-exclude patterns: any name containing cache or index, and hidden names
        // that start with a dot.
        ArrayList<String> includes = new ArrayList<String>();
        includes.add("*cache*");
        includes.add("*index*");
        includes.add(".*");
        RECENTS_SHORTCUT.setNameExcludes(includes);

        // Folders that are hidden or whose name contains cache are skipped during the recursive
        // walk.
        ArrayList<String> excludes = new ArrayList<String>();
        excludes.add(".*");
        excludes.add("*cache*");

        RECENTS_SHORTCUT.setDirExcludes(excludes);

        ArrayList<String> relatedUris = new ArrayList<String>();
        relatedUris.add("*Documents*");

        // The results are capped at 100 and shown in date groups, newest first.
        RECENTS_SHORTCUT.setLimit(100);
        RECENTS_SHORTCUT.setFileCategory(FileCategories.RECENTS);
        RECENTS_SHORTCUT.getViewOptions().setViewType(ViewPrefs.ViewMode.DATE_GROUPS);
        RECENTS_SHORTCUT.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
        RECENTS_SHORTCUT.getViewOptions().setSortType(ISort.SortType.DATE);
    }

    /**
     * The action used for local broadcasts sent when a shortcut row is deleted; see
     * broadcastShortcutDeleted.
     */
    public static String ACTION_DELETED = "com.weltaza.astro.shortcut.DELETED";
    /**
     * The extra key that carries the deleted shortcut's data URI as a string.
     */
    public static String EXTRA_URI = "URI";

    /**
     * Called after each write in this class. It clears the in-memory shortcut cache first, then
     * tells observers of SHORTCUTS_URI to reload.
     */
    public static void refreshCaches() {
        ShortcutCache.clearCache();
        UriUtils.notifyChange(SHORTCUTS_URI);
    }

    /**
     * Announces a deletion with a local broadcast. There are three cases. An ACCOUNT shortcut
     * sends its own intent with the action replaced. Any other shortcut that is not RECENT sends a
     * new ACTION_DELETED intent with its data URI under EXTRA_URI. A RECENT shortcut sends
     * nothing.
     */
    private static void broadcastShortcutDeleted(LocationConstants shortcut) {

        AppLog.verbose(ShortcutManager.class, "broadcastShortcutDeleted - shortcut: ",
                shortcut.getClass(), '\\', shortcut);

        if (shortcut == null) {
            AppLog.info(ShortcutManager.class, "null shortcut passed to broadcastShortcutDeleted");
            return;
        }

        final Intent shortcutIntent = shortcut.toIntent();

        // ACCOUNT is checked first, so a shortcut that is both ACCOUNT and RECENT still sends a
        // broadcast. The component is cleared so the intent is no longer aimed at one class, and
        // keeps its data and extras.
        if (shortcut.hasCategory(ShortcutType.ACCOUNT)) {
            shortcutIntent.setAction(ACTION_DELETED);
            shortcutIntent.setComponent(null);
            AppLog.debug(ShortcutManager.class, "Sending shortcut delete broadcast intent: ",
                    shortcutIntent);
            LocalBroadcastReceiver.sendLocalBroadcast(ASTRO.getInstance(), shortcutIntent);
        } else if (!shortcut.hasCategory(ShortcutType.RECENT)) {

            // Write a DELETED broadcast intent, attach the shortcut URI in the
            // intent's "extras"
            Intent deletedIntent = new Intent(ACTION_DELETED);
            // When the shortcut's intent has no data URI, nothing is sent, because listeners
            // identify the deleted shortcut by that URI.
            if (shortcutIntent.getData() != null) {
                deletedIntent.putExtra(EXTRA_URI, shortcutIntent.getData().toString());
                LocalBroadcastReceiver.sendLocalBroadcast(ASTRO.getInstance(), deletedIntent);
            }
        }
    }

    /**
     * Queries the table through the helper's readable database. It uses the same query path as
     * readShortcuts.
     */
    static Cursor queryShortcuts(final String selection, final String[] selectionArgs,
            final String orderBy) {
        return ShortcutManager.query(AstroDatabaseHelper.getInstance().getReadableDatabase(),
                selection, selectionArgs, orderBy);
    }

    /**
     * Returns a cursor over all three columns. The caller must close it.
     */
    static Cursor query(final SQLiteDatabase db, final String selection,
            final String[] selectionArgs, final String orderBy) {
        try {
            return db.query("shortcut_manager", ShortcutTable.COLUMNS,
                    selection, selectionArgs, null, null, orderBy
			);
        } catch (SQLiteException e) {
            // When the query throws SQLiteException, for example if the table does not exist yet,
            // an empty MatrixCursor with the same columns is returned. Callers can therefore
            // iterate without a null check and simply see no rows.
            final String[] columns = ShortcutTable.COLUMNS;
            return new MatrixCursor(columns);
        }
    }

    /**
     * Stores the shortcut's text and timestamp as a new row and returns the new rowid, or -1 when
     * the insert fails. On success, the id is written back to the shortcut so later update and
     * delete calls can find the row by _id.
     */
    public static long insertShortcut(final LocationConstants shortcut,
            final SQLiteDatabase db, final boolean maintainInPrefs) {
        final ContentValues vals = new ContentValues();
        vals.put(ShortcutTable.Column.SHORTCUT.name(), shortcut.toString());
        vals.put(ShortcutTable.Column.TIMESTAMP.name(), shortcut.getTimeStamp());

        // When maintainInPrefs is set, a SearchShortcut's URI is added to the default search
        // targets and saved. This happens before the insert, whether or not the insert succeeds.
        if (maintainInPrefs) {
            if (shortcut instanceof SearchShortcut) {
                SearchShortcut s1 = (SearchShortcut) shortcut;
                final ViewPrefs prefs = ViewPrefs.getInstance();
                prefs.defaultSearchTargets.add(s1.getUri());
                prefs.savePreferences();
            }
        }

        // Naming SHORTCUT as the null-column hack lets SQLite insert a row even when the values
        // are empty.
        final long rowId = db.insert("shortcut_manager",
                ShortcutTable.Column.SHORTCUT.name(), vals);

        // db.insert reports failure as -1, and in that case the shortcut keeps its previous id.
        if (rowId != -1) {
            shortcut.setDatabaseId(rowId);
        }

        refreshCaches();
        return rowId;
    }

    /**
     * Does the same as insertShortcut except that the returned rowid is not written back to the
     * shortcut. The caller must use the return value to address the row later.
     */
    public static long insertShortcutQuiet(final LocationConstants shortcut,
            final SQLiteDatabase db, final boolean maintainInPrefs) {
        final ContentValues vals = new ContentValues();
        vals.put(ShortcutTable.Column.SHORTCUT.name(), shortcut.toString());
        vals.put(ShortcutTable.Column.TIMESTAMP.name(), shortcut.getTimeStamp());

        if (maintainInPrefs) {
            if (shortcut instanceof SearchShortcut) {
                SearchShortcut s1 = (SearchShortcut) shortcut;
                final ViewPrefs prefs = ViewPrefs.getInstance();
                prefs.defaultSearchTargets.add(s1.getUri());
                prefs.savePreferences();
            }
        }

        // Caches are still refreshed here. Only the id write-back is left out.
        final long rowId = db.insert("shortcut_manager",
                ShortcutTable.Column.SHORTCUT.name(), vals);
        refreshCaches();
        return rowId;
    }

    /**
     * Inserts a whole list inside one transaction and refreshes the caches once at the end,
     * instead of once per row. A failed insert returns -1 and is not checked, so the other rows
     * are still committed.
     */
    public static void
            insertShortcuts(final List<LocationConstants> shortcuts, final SQLiteDatabase db) {
        // One ContentValues object is reused for every row. Each put replaces the previous row's
        // two values, so nothing carries over between rows.
        final ContentValues vals = new ContentValues();
        // Grouping the inserts into one transaction makes SQLite commit once rather than once per
        // row.
        db.beginTransaction();
        for (final LocationConstants shortcut : shortcuts) {

            AppLog.debug(ShortcutManager.class, "Writing to db:", shortcut.toString());

            vals.put(ShortcutTable.Column.SHORTCUT.name(), shortcut.toString());
            vals.put(ShortcutTable.Column.TIMESTAMP.name(), shortcut.getTimeStamp());
            db.insert("shortcut_manager",
                    ShortcutTable.Column.SHORTCUT.name(), vals);
        }
        // Marks the transaction successful so that endTransaction commits it instead of rolling it
        // back.
        db.setTransactionSuccessful();
        db.endTransaction();
        refreshCaches();
    }

    /**
     * Rewrites the row without touching the saved search targets.
     */
    public static long updateShortcut(final LocationConstants shortcut, final SQLiteDatabase db) {
        return updateShortcutWithUri(shortcut, false, db);
    }

    /**
     * Overwrites SHORTCUT and TIMESTAMP in the row whose _id equals shortcut.getDatabaseId(). It
     * returns the number of rows changed: 1 when the row exists and 0 when no row has that id.
     */
    public static long updateShortcutWithUri(final LocationConstants shortcut,
            final boolean maintainUri, final SQLiteDatabase db) {
        long rowId;
        final ContentValues vals = new ContentValues();
        vals.put(ShortcutTable.Column.SHORTCUT.name(), shortcut.toString());
        vals.put(ShortcutTable.Column.TIMESTAMP.name(), shortcut.getTimeStamp());
        // Only the database id selects the row. If the shortcut was never stored or never got its
        // id, the update changes nothing and returns 0.
        rowId = db.update("shortcut_manager", vals,
                ShortcutTable.Column._id.name() + "=?",
                new String[] { String.valueOf(shortcut.getDatabaseId()) }
		);
        refreshCaches();

        // write the uri back to the shared prefs
        if (maintainUri && shortcut instanceof SearchShortcut) {
            // When maintainUri is set, a SearchShortcut's URI is added to the saved default search
            // targets after the update.
            final SearchShortcut cs = (SearchShortcut) shortcut;
            final String uri = cs.getUri().toString();
            AppLog.info(ShortcutManager.class, "NCC - SHORTCUT URI: " + uri);
            final ViewPrefs prefs = ViewPrefs.getInstance();
            prefs.defaultSearchTargets.add(cs.getUri());
            prefs.savePreferences();
        }

        return rowId;
    }

    /**
     * Writes only the TIMESTAMP column of each shortcut, selected by its _id, inside one
     * transaction. This changes the newest-first order used by every read without reserializing
     * the shortcuts.
     */
    public static long updateTimestamps(final List<LocationConstants> shortcuts,
            final SQLiteDatabase db) {
        final ContentValues vals = new ContentValues();
        final String where = ShortcutTable.Column._id.name() + "=?";
        final String[] args = new String[1];

        // The where clause and the args array are built once. args[0] is overwritten for each
        // shortcut before its update.
        db.beginTransaction();
        for (final LocationConstants shortcut : shortcuts) {
            vals.put(ShortcutTable.Column.TIMESTAMP.name(), shortcut.getTimeStamp());
            args[0] = String.valueOf(shortcut.getDatabaseId());

            db.update("shortcut_manager", vals, where, args);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        refreshCaches();
        // Always returns 0, whatever number of rows was updated.
        return 0;
    }

    /**
     * Deletes the stored row for a shortcut and returns the number of rows removed. It sends the
     * deletion broadcast and refreshes the caches only when at least one row went away.
     */
    public static long deleteShortcut(final LocationConstants shortcut, final SQLiteDatabase db) {
        AppLog.verbose(ShortcutManager.class, "deleting shortcut ", shortcut);

        long result = 0;

        String where = null;
        String[] args = null;
        // An id of 0 or more means the shortcut was loaded from or inserted into the table, so its
        // _id is used as the key.
        if (shortcut.getDatabaseId() >= 0) {
            AppLog.info(ShortcutManager.class, "Shortcut has an id, deleting using this");
          where = ShortcutTable.Column._id + "=?";
		  args = new String[] { Long.toString(shortcut.getDatabaseId()) };
        } else {
            AppLog.info(ShortcutManager.class, "Shortcut has no ide, deleting using shortcut string");
            where = ShortcutTable.Column.SHORTCUT + "=?";
            // Without an id, rows are matched on their exact serialized text. Every row with
            // identical text is removed, so two duplicate rows give a result of 2.
            args = new String[] { shortcut.toString() };
        }

        // Any exception from the delete, the broadcast or the refresh is logged at debug level and
        // not rethrown. If the delete itself throws, 0 is returned.
        try {
            result = db.delete("shortcut_manager", where, args);
            AppLog.verbose(ShortcutManager.class, "Number of rows deleted: ", result);

            // When nothing was deleted, for example because the row was already gone, no broadcast
            // is sent and the caches are left as they are.
            if (result > 0) {
                broadcastShortcutDeleted(shortcut);
                // Everything was ok, so refresh our caches
                refreshCaches();
            }
        } catch (Exception e) {
            AppLog.debug(ShortcutManager.class, e);
        }

        return result;
    }

    /**
     * Deletes every stored shortcut that the predicate accepts, one row at a time through
     * deleteShortcut, and returns the sum of the rows removed.
     */
    public static long deleteShortcuts(final CollectionFilters.Predicate<? super LocationConstants> pred) {
        long result = 0;
        for (final LocationConstants loc : loadShortcuts(pred)) {
            result += deleteShortcut(loc, AstroDatabaseHelper.getInstance().getWritableDatabase());
        }
        return result;
    }

    /**
     * Loads every row newest first and parses it. Each parsed shortcut gets its _id and TIMESTAMP
     * from the row before the filter runs, so predicates can test them.
     */
    private static List<LocationConstants> loadShortcuts(
            final CollectionFilters.Predicate<? super LocationConstants> filter) {
        final List<LocationConstants> shortcuts = new ArrayList<LocationConstants>();
        final Cursor c = queryShortcuts(null, null, ShortcutTable.Column.TIMESTAMP.name() + " DESC"
		);
        try {
            // moveToFirst returns false on an empty cursor, so the do-while body never runs for an
            // empty table.
            if (c.moveToFirst()) {
                do {
                    final LocationConstants loc = ShortcutParser.fromString(c.getString(c
                            .getColumnIndex(ShortcutTable.Column.SHORTCUT.name())));
                    if (loc == null) {
                        AppLog.info(ShortcutManager.class, "Unable to load shortcut");
                        // Inside a do-while, continue jumps to the moveToNext condition, so an
                        // unparseable row is skipped and the loop goes on.
                        continue;
                    }
                    AppLog.debug(ShortcutManager.class, "SHORTCUT ", loc);
                    loc.setDatabaseId(c.getLong(c.getColumnIndex(ShortcutTable.Column._id.name())));
                    loc.setTimeStamp(c.getLong(c.getColumnIndex(ShortcutTable.Column.TIMESTAMP
                            .name())));
                    // Only shortcuts the filter accepts are returned. The filter is required and
                    // is called without a null check.
                    if (filter.check(loc)) {
                        shortcuts.add(loc);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return shortcuts;
    }

    /**
     * Deletes every row whose text ShortcutParser can no longer turn into a shortcut, for example
     * after a format change.
     */
    public static void removeStaleShortcuts() {
        final Cursor c = queryShortcuts(null, null, ShortcutTable.Column.TIMESTAMP.name() + " DESC"
		);
        try {
            // A fresh cursor is positioned before the first row, so moveToNext visits every row,
            // including the first.
            while (c.moveToNext()) {
                final String shortcutString = c.getString(c
                        .getColumnIndex(ShortcutTable.Column.SHORTCUT.name()));

                // Good rows are left alone. Only a null parse result marks a row as stale.
                if (ShortcutParser.fromString(shortcutString) == null) {
                    final long id = c.getLong(c.getColumnIndex(ShortcutTable.Column._id.name()));
                    final String where = ShortcutTable.Column._id + "=?";
                    final String[] args = { Long.toString(id) };
                    // The row is deleted by its _id through the writable database while the read
                    // cursor is still open.
                    AstroDatabaseHelper.getInstance().getWritableDatabase()
					        .delete("shortcut_manager", where, args);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Builds the home panel list. It starts with the stored HOME_FILE_TYPE shortcuts, newest
     * first, followed by a fixed Apps entry and a fixed Downloads entry, which always come last.
     */
    public static List<PanelShortcut> getHomeShortcuts(Context context) {

        List<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();

        // On a fresh install these are the four file-type searches from createDefaultShortcuts.
        // Their timestamps, now-5 to now-8, put them in the order pictures, music, videos,
        // documents.
        shortcuts.addAll(getShortcutsOfType(ShortcutType.HOME_FILE_TYPE));

        // The Apps entry has no URI. It carries only the "go.to.apps" action for the handler to
        // act on.
        final PanelShortcut appsShortcut = new PanelShortcut();
        appsShortcut.setLabelName(context.getString(R.string.apps));
        appsShortcut.setAction("go.to.apps");
        appsShortcut.setHomeIcon(LocationType.IC_HOME_APPS);

        shortcuts.add(appsShortcut);

        // The public Downloads folder is created if it is missing, so the entry's file URI points
        // to a folder that exists.
        File downloadFile = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is ignored. It returns false both when the folder already exists
        // and when it cannot be created.
        downloadFile.mkdirs();

        final PanelShortcut downloadsShortcut = new PanelShortcut();
        downloadsShortcut.setLabelName(context.getString(R.string.downloads));
        downloadsShortcut.setHomeIcon(LocationType.IC_HOME_DOWNLOAD);
        downloadsShortcut.setComponentClass(MainActivity2.class);
        downloadsShortcut.setAction(Intent.ACTION_VIEW);
        // auto_create_dir asks the opening screen to create the folder as well if it is missing
        // when the entry is opened.
        downloadsShortcut.putBooleanExtra("auto_create_dir", true);
        downloadsShortcut.setUri(Uri.fromFile(downloadFile));

        shortcuts.add(downloadsShortcut);

        return shortcuts;
    }

    /**
     * Returns the stored ACCOUNT shortcuts, newest first.
     */
    public static List<PanelShortcut> getAccountShortcuts() {
        final List<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();
        shortcuts.addAll(getShortcutsOfType(ShortcutType.ACCOUNT));

        return shortcuts;
    }

    /**
     * Returns the stored CLOUD shortcuts with at most one per icon type. Because the list comes
     * newest first, the newest shortcut of each type is kept.
     */
    protected static List<PanelShortcut> getCloudShortcuts() {
        ArrayList<PanelShortcut> cloudShortcuts = new ArrayList<PanelShortcut>();

        List<String> locations = new ArrayList<String>();
        List<PanelShortcut> shortcuts = getShortcutsOfType(ShortcutType.CLOUD);
        for (PanelShortcut shortcut : shortcuts) {
            // Icon types are compared by their string form, and a shortcut without one counts as
            // DOC. For example, two DRIVE shortcuts with timestamps 200 and 100 give only the 200
            // one.
            if (!locations.contains(shortcut.getIconTypeOr(LocationType.DOC).toString())) {
                cloudShortcuts.add(shortcut);
                locations.add(shortcut.getIconTypeOr(LocationType.DOC).toString());
            }
        }

        return cloudShortcuts;
    }

    /**
     * Collects the primary URI of every ACCOUNT shortcut whose icon type equals the requested one.
     */
    public static ArrayList<Uri> getUrisByDocType(LocationType type) {

        ArrayList<Uri> uris = new ArrayList<Uri>();

        List<PanelShortcut> shortcuts = getAccountShortcuts();
        for (PanelShortcut shortcut : shortcuts) {
            // The requested type is passed both as the fallback and as the value compared against.
            if (shortcut.getIconTypeOr(type) == type) {
                uris.add(shortcut.getPrimaryUri());
            }
        }

        return uris;
    }

    /**
     * Lists the stored ACCOUNT shortcuts, then adds each default account shortcut that none of the
     * stored ones covers. Coverage is judged by URI scheme, so a service that is already set up is
     * not offered again.
     */
    protected static List<PanelShortcut> getNewAccountShortcuts() {
        List<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();

        List<PanelShortcut> accountShortcuts = getShortcutsOfType(ShortcutType.ACCOUNT);
        shortcuts.addAll(accountShortcuts);

        // Only the account defaults are built here, with searches=false. Entries that are not
        // PanelShortcut instances are ignored.
        List<LocationConstants> defaultShortcuts = createDefaultShortcuts(false, true);
        for (LocationConstants shortcut : defaultShortcuts) {
            if (shortcut instanceof PanelShortcut) {
                PanelShortcut panelShortcut = (PanelShortcut) shortcut;
                boolean installed = false;
                for (PanelShortcut ps : accountShortcuts) {
                    if (matchesAnyScheme(panelShortcut, ps.getTargetSet())) {
                        installed = true;
                        break;
                    }
                }
                if (!installed) {
                    shortcuts.add(panelShortcut);
                }
            }
        }

        return shortcuts;
    }

    /**
     * Finds the deduplicated cloud shortcut whose URI host equals the given URI's host and returns
     * it cast to SearchShortcut. It returns null for a null URI or when no host matches.
     */
    public static SearchShortcut findCloudShortcut(Context context, Uri cloudUri) {
        if (cloudUri == null) {
            return null;
        }
        List<PanelShortcut> cloudShortcuts = getCloudShortcuts();
        for (PanelShortcut shortcut : cloudShortcuts) {
            // Only the host is compared, so any path under the same cloud host selects the same
            // shortcut.
            if (cloudUri.getHost().equals(shortcut.getUri().getHost())) {
                return (SearchShortcut) shortcut;
            }
        }
        return null;
    }

    /**
     * Returns the local storage volumes, sorted with primary first, followed by the stored
     * shortcuts of the given categories, newest first.
     */
    public static List<PanelShortcut> getShortcuts(final Context context,
            final ShortcutType... types) {
        final List<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();
        shortcuts.addAll(getSortedLocalLocations(context));
        shortcuts.addAll(getShortcutsOfType(types));
        return shortcuts;
    }

    /**
     * Returns the first stored shortcut, newest first, whose URI equals the given one exactly. It
     * returns null for a null URI or when nothing matches.
     */
    public static PanelShortcut getShortcutByUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        // A null types array reaches readShortcuts, which treats it as "no filter", so every
        // stored row is searched.
        final List<PanelShortcut> shortcuts = ShortcutManager.getShortcutsOfType((ShortcutType[]) null);
        for (final PanelShortcut shortcut : shortcuts) {
            if (uri.equals(shortcut.getUri())) {
                return shortcut;
            }
        }

        return null;
    }

    /**
     * Turns each mounted storage volume into a non-persistent location shortcut. It picks the icon
     * from the volume's flags: phone, USB or SD card. The result is not sorted.
     */
    public static List<SearchShortcut> getStorageVolumeShortcuts(Context context) throws StorageVolumes.StorageException {
        List<StorageVolume> volumes = StorageVolumes.getStorageVolumes();
        List<SearchShortcut> shortcuts = new ArrayList<SearchShortcut>(volumes.size() + 1);

        for (final StorageVolume volume : volumes) {
            StorageVolume storageVolume = volume;
            // A null volume or a null state is switched on as "", which falls to the default
            // branch, where it is logged and skipped.
            switch (storageVolume != null && storageVolume.getState() != null ? storageVolume.getState() : "") {
            // "mounted" and "mounted_ro" are the read-write and read-only mounted states. Volumes
            // in any other state are skipped.
            case "mounted":
            case "mounted_ro":// Read-only physical device
                SearchShortcut shortcut = new SearchShortcut(ShortcutType.DEFAULT,
				        ShortcutType.NAV_LOCATIONS);
                // PRIMARY is what getSortedLocalLocations uses to put this volume first.
                if (storageVolume.isPrimary()) {
                    shortcut.addCategory(ShortcutType.PRIMARY);
                }
                shortcut.setLabelName(storageVolume.getDescription(context));
                shortcut.setUri(Uri.fromFile(storageVolume.getFile()));
                shortcut.setType(MimeType.DIR_PLAIN.toString());
            	shortcut.setPersistent(false);
            	shortcut.updateTimeStamp();
                // Primary or built-in storage gets the phone icon. Only a removable secondary
                // volume goes on to the USB or SD card check.
                if (storageVolume.isPrimary() || !storageVolume.isRemovable()) {
                    shortcut.setHomeIcon(LocationType.PHONE);
                    shortcut.setIconType(LocationType.PHONE);
                } else {
					SharedPreferences prefs = context.getSharedPreferences("firststart",
							Context.MODE_PRIVATE);
					// The path of the last detected USB device is read from the "firststart"
					// preferences.
					String usb_device_path = prefs.getString("usb.device.path", "");
					boolean is_microUSB;
					// The whole URI string is compared. A removable volume whose file URI equals
					// the saved value is treated as USB and gets USB_LOCATION, which sorts it
					// after the other volumes.
					if(usb_device_path.equals(shortcut.getPrimaryUri().toString())) {
						is_microUSB = true;
					} else {
						is_microUSB = false;
					}
					
					if (is_microUSB) {
						shortcut.setHomeIcon(LocationType.USB);
						shortcut.setIconType(LocationType.USB);
						shortcut.addCategory(ShortcutType.USB_LOCATION);
					} else {
						shortcut.setHomeIcon(LocationType.SDCARD);
						shortcut.setIconType(LocationType.SDCARD);
					}
                }
                shortcuts.add(shortcut);
                // Moves on to the next volume so that the default branch's warning is logged only
                // for volumes that are not mounted.
                continue;
            // Reached for every state other than the two mounted ones.
            default:
                AppLog.warn(ShortcutManager.class, "Volume ", storageVolume, " not mounted. Skipping");
            }
        }
        return shortcuts;
    }

    
    /**
     * The fallback volume lister used when the storage manager query fails. It builds one
     * non-persistent location shortcut per URI returned by AstroUtils.getStorageUris.
     */
    public static List<SearchShortcut> getMountedShortcutsFromProc() {
        List<Uri> mountedUris = AstroUtils.getStorageUris();
        List<SearchShortcut> shortcuts = new ArrayList<SearchShortcut>(mountedUris.size() + 1);

        for (Uri uri : mountedUris) {
            SearchShortcut shortcut = new SearchShortcut(ShortcutType.DEFAULT,
                    ShortcutType.NAV_LOCATIONS);
            // A URI whose path equals the external storage directory is the primary one and gets
            // the primary label and the phone icon. Every other URI is labelled with its last path
            // segment and gets the SD card icon.
            if (uri.getPath().equals(Environment.getExternalStorageDirectory().toString())) {
                AppLog.info(ShortcutManager.class, "Setting location shortcut for primary");
                shortcut.addCategory(ShortcutType.PRIMARY);
                shortcut.setLabelName(ResourceUtil
                        .getString(R.string.primary_storage_location_name));
                shortcut.setIconType(LocationType.PHONE);
                shortcut.setHomeIcon(LocationType.PHONE);
            } else {
                // For example, a URI with the path /storage/extSd gets the label "extSd".
                shortcut.setLabelName(uri.getLastPathSegment());
                shortcut.setIconType(LocationType.SDCARD);
                shortcut.setHomeIcon(LocationType.SDCARD);
            }

            shortcut.setType(MimeType.DIR_PLAIN.toString());
            shortcut.setUri(uri);
            shortcut.setPersistent(false);
            shortcut.setTimeStamp(System.currentTimeMillis());

            shortcuts.add(shortcut);
        }

        return shortcuts;
    }

    /**
     * Returns the volumes reported by the storage manager. When that query throws
     * StorageException, it falls back to getMountedShortcutsFromProc.
     */
    public static List<SearchShortcut> getLocalLocations(Context context) {
        List<SearchShortcut> localLocations;
		try {
			localLocations = getStorageVolumeShortcuts(context);
		} catch (StorageVolumes.StorageException e) {
			AppLog.warn(ShortcutManager.class, e, "Couldn't get locally mounted locations using StorageManager. Using /proc/mounts");
			localLocations = getMountedShortcutsFromProc();
		}
        return localLocations;
    }

    /**
     * Sorts the local volumes in place and returns the same list. The order is primary first, then
     * volumes that are not USB, then USB, with ties broken by name.
     */
    public static List<SearchShortcut> getSortedLocalLocations(Context context) {
        List<SearchShortcut> localLocations = getLocalLocations(context);
        Collections.sort(localLocations, new Comparator<SearchShortcut>() {
            @Override
            public int compare(SearchShortcut lhs, SearchShortcut rhs) {
                return compareLocations(lhs, rhs);
            }

            public int compareLocations(SearchShortcut shortcut1, SearchShortcut shortcut2) {
                boolean left_is_primary = shortcut1.hasCategory(ShortcutType.PRIMARY);
                boolean right_is_primary = shortcut2.hasCategory(ShortcutType.PRIMARY);
                boolean left_is_usb = shortcut1.hasCategory(ShortcutType.USB_LOCATION);
                boolean right_is_usb = shortcut2.hasCategory(ShortcutType.USB_LOCATION);
                
                int result;

                // PRIMARY decides first, and only when both sides agree is USB_LOCATION checked.
                // For example, [USB "a", SD "z", primary "m"] sorts to m, z, a.
                if (left_is_primary && !right_is_primary) {
                    result = -1;
                } else if (!left_is_primary && right_is_primary) {
                    result = 1;
                } else if (left_is_usb && !right_is_usb) {
                    result = 1;
                } else if (!left_is_usb && right_is_usb) {
                	result = -1;
                } else {
                    // Names are compared case-sensitively with String.compareTo, so uppercase
                    // letters sort before lowercase ones.
                    result = shortcut1.getName().compareTo(shortcut2.getName());
                }

                return result;

            }
        });
        return localLocations;
    }

    /**
     * Returns the stored NETWORK_LOCATION shortcuts, newest first, as SearchShortcut objects. With
     * a null db the helper's readable database is used; otherwise the given database is read.
     */
    public static List<SearchShortcut> getNetworkLocations(SQLiteDatabase db) {
        // Passing a db lets callers such as upgradeShortcuts read through a handle they already
        // hold.
        List<PanelShortcut> networkShortcuts = db == null ? getShortcutsOfType(ShortcutType.NETWORK_LOCATION)
                : getShortcutsFromDb(db, ShortcutType.NETWORK_LOCATION);
        List<SearchShortcut> networkLocations = new ArrayList<SearchShortcut>();
        for (PanelShortcut shortcut : networkShortcuts) {
            // A row that parses to some other PanelShortcut subclass throws ClassCastException,
            // which is logged, and that row is left out.
            try {
                networkLocations.add((SearchShortcut) shortcut);
            } catch (ClassCastException ce) {
                AppLog.error("ShortcutManager", ce.getMessage(), ce);
                continue;
            }
        }
        return networkLocations;
    }

    /**
     * Returns the sorted local volumes followed by the stored network locations. The network rows
     * are appended to the same list that the sort produced.
     */
    public static List<SearchShortcut> getLocationShortcuts(Context context, SQLiteDatabase db) {
        List<SearchShortcut> locations = getSortedLocalLocations(context);
        List<SearchShortcut> networkLocations = getNetworkLocations(db);
        locations.addAll(networkLocations);

        return locations;
    }

    /**
     * Returns the stored LOCATION shortcuts, newest first.
     */
    public static List<PanelShortcut> getLocationsOnly() {
        return getShortcutsOfType(ShortcutType.LOCATION);
    }

    /**
     * The general category lookup. It reads newest first through the helper's readable database.
     */
    public static List<PanelShortcut> getShortcutsOfType(final ShortcutType... types) {
        return getReadableShortcuts(types);
    }
	
	/**
	 * The same as getShortcutsOfType, but reads through the given database.
	 */
	public static List<PanelShortcut> getShortcutsFromDb(SQLiteDatabase db, final ShortcutType... types) {
        return getShortcutsDescending(db, types);
	}
	
	/**
	 * Uses the helper's readable database. An empty or null types array returns every stored
	 * shortcut.
	 */
	public static List<PanelShortcut> getReadableShortcuts(final ShortcutType... types) {
        return getShortcutsDescending(AstroDatabaseHelper.getInstance().getReadableDatabase(),
				        types);
	}

	/**
	 * Like getReadableShortcuts, but the caller picks the TIMESTAMP sort direction.
	 */
	public static List<PanelShortcut> getShortcutsSorted(final AstroDatabaseHelper.SortOrder sortOrder,
			final ShortcutType... types) {
        return readShortcuts(AstroDatabaseHelper.getInstance().getReadableDatabase(),
				        sortOrder, types);
    }

	/**
	 * Fixes the direction to DESCENDING, so the newest shortcut comes first.
	 */
	public static List<PanelShortcut> getShortcutsDescending(SQLiteDatabase db, final ShortcutType... types) {
		return readShortcuts(db, AstroDatabaseHelper.SortOrder.DESCENDING, types);
    }

	/**
	 * The shared reader behind the category lookups. It parses each row, gives the shortcut its
	 * _id and timestamp, marks it persistent, and keeps it if the category filter accepts it.
	 */
	public static List<PanelShortcut> readShortcuts(SQLiteDatabase db, final AstroDatabaseHelper.SortOrder sortOrder,
			final ShortcutType... types)
    {
        final List<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();
		// sortOrder.value is appended straight after the column name, so it must supply its own
		// leading separator.
		final Cursor c = query(db, null, null, ShortcutTable.Column.TIMESTAMP.name() + sortOrder.value);
		if (c.moveToFirst()) {
			do {
				final String shortcutString = c.getString(c.getColumnIndex(ShortcutTable.Column.SHORTCUT.name()));
				final PanelShortcut shortcut = ShortcutParser.fromString(shortcutString);
				// An unparseable row is logged together with a stack trace, which shows the
				// caller, and then skipped. It is not deleted here; removeStaleShortcuts does
				// that.
				if (shortcut == null) {
					AppLog.error(ShortcutManager.class, "Error unpacking shortcut: ", shortcutString);
					new Throwable().printStackTrace();
                } else {
                    shortcut.setDatabaseId(c.getLong(c.getColumnIndex(ShortcutTable.Column._id.name())));
                    // Rows read from the table are always marked persistent, which distinguishes
                    // them from the runtime volume and recents shortcuts.
                    shortcut.setPersistent(true);
                    shortcut.setTimeStamp(c.getLong(c.getColumnIndex(ShortcutTable.Column.TIMESTAMP
                            .name())));
					// A null or empty types array means no filter. Otherwise a shortcut is kept if
					// it has at least one of the listed categories.
					if (types == null || types.length == 0) {
						shortcuts.add(shortcut);
                    } else {
						if (shortcut.hasAnyCategory(types)) {
							shortcuts.add(shortcut);
                        }
                    }
                }
			} while (c.moveToNext());
        }
        c.close();
		return shortcuts;
    }

    /**
     * Returns stored shortcuts with the SEARCH category, newest first, optionally narrowed to
     * those that also have one of the given categories.
     */
    public static List<PanelShortcut> getSearchShortcuts(final ShortcutType... types) {
        final List<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();
        final Cursor c = queryShortcuts(null, null, ShortcutTable.Column.TIMESTAMP.name() + " DESC"
        );
        while (c.moveToNext()) {
            final String shortcutString = c.getString(c
                    .getColumnIndex(ShortcutTable.Column.SHORTCUT.name()));
            final PanelShortcut shortcut = ShortcutParser.fromString(shortcutString);
            // A row is skipped when it fails to parse or has no SEARCH category.
            if (shortcut == null || !shortcut.hasCategory(ShortcutType.SEARCH)) {
                continue;
            }
            shortcut.setDatabaseId(c.getLong(c.getColumnIndex(ShortcutTable.Column._id
                    .name())));
            shortcut.setPersistent(true);
            shortcut.setTimeStamp(c.getLong(c.getColumnIndex(ShortcutTable.Column.TIMESTAMP
                    .name())));

            // Only a null array turns the extra filter off here. An empty array is passed on to
            // hasAnyCategory, unlike in readShortcuts.
            if (types == null) {
                shortcuts.add(shortcut);
            } else {
                if ((shortcut).hasAnyCategory(types)) {
                    shortcuts.add(shortcut);
                }
            }
        }
        c.close();
        return shortcuts;
    }

    /**
     * Bookmarks are the stored shortcuts with the NAV_BOOKMARK category, newest first.
     */
    public static List<PanelShortcut> getBookmarks() {
        return getReadableShortcuts(ShortcutType.NAV_BOOKMARK);
    }

    /**
     * Returns every stored row that parses to a RecentShortcut, newest first. The selection is by
     * class, not by the RECENT category.
     */
    public static List<RecentShortcut> getRecentShortcuts() {
        final List<RecentShortcut> recentShortcuts = new ArrayList<RecentShortcut>();
        final Cursor c = queryShortcuts(null, null, ShortcutTable.Column.TIMESTAMP.name() + " DESC"
        );

        while (c.moveToNext()) {
            final String shortcutString = c.getString(c
                    .getColumnIndex(ShortcutTable.Column.SHORTCUT.name()));
            final LocationConstants shortcut = ShortcutParser.fromString(shortcutString);
            if (shortcut == null) {
                continue;
            }

            shortcut.setDatabaseId(c.getLong(c.getColumnIndex(ShortcutTable.Column._id
                    .name())));
            shortcut.setPersistent(true);
            shortcut.setTimeStamp(c.getLong(c.getColumnIndex(ShortcutTable.Column.TIMESTAMP
                    .name())));

            // A row that parses to any other class is read, gets its id, and is then dropped.
            if (shortcut instanceof RecentShortcut) {
                recentShortcuts.add((RecentShortcut) shortcut);
            }
        }

        c.close();
        return recentShortcuts;
    }

    /**
     * Returns every recent whose URI UriUtils.isSameUri considers equal to the given one, newest
     * first.
     */
    public static List<RecentShortcut> getRecentsByUri(Uri uri) {
        final List<RecentShortcut> recents = new ArrayList<RecentShortcut>();
        for (RecentShortcut recent : getRecentShortcuts()) {
            if (recent.getUri() == null) {
                AppLog.wtf(ShortcutManager.class,
					        "getRecentsByUri RecentShortcut is missing a URI.  THIS SHOULD NOT BE");
            } else if (UriUtils.isSameUri(recent.getUri(), uri)) {
                // There can be several matches, because updateRecent does not write when it
                // already finds more than one.
                recents.add(recent);
            }
        }
        return recents;
    }

    /**
     * Returns the newest bookmark whose URI matches according to UriUtils.isSameUri, or null.
     */
    public static PanelShortcut getFavoriteByUri(Uri uri) {
        for (PanelShortcut favorite : getBookmarks()) {
            if (favorite.getUri() == null) {
                AppLog.wtf(ShortcutManager.class,
					        "getFavoritesByUri PanelShortcut is missing a URI.  THIS SHOULD NOT BE");
            } else if (UriUtils.isSameUri(favorite.getUri(), uri)) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * Deletes only the newest bookmark for this URI. Older bookmarks with the same URI are kept.
     */
    public static void removeFavorite(Uri uri) {
        SQLiteDatabase db = AstroDatabaseHelper.getInstance().getWritableDatabase();
        PanelShortcut favorite = getFavoriteByUri(uri);
        if (favorite != null) {
            deleteShortcut(favorite, db);
        }
    }

    /**
     * Deletes every recent entry for the URI. The value returned is the number of matching recents
     * found, not the number of rows deleted.
     */
    public static long removeRecentsByUri(Uri uri) {

        SQLiteDatabase db = AstroDatabaseHelper.getInstance().getWritableDatabase();
        List<RecentShortcut> recents = getRecentsByUri(uri);
        for (RecentShortcut recent : recents) {
            deleteShortcut(recent, db);
        }

        // This count is taken before the deletes, so a delete that fails is still counted.
        return recents.size();
    }

    /**
     * Deletes every stored RecentShortcut one at a time. Each delete refreshes the caches
     * separately.
     */
    public static long clearRecents() {

        SQLiteDatabase db = AstroDatabaseHelper.getInstance().getWritableDatabase();
        List<RecentShortcut> recents = getRecentShortcuts();
        for (RecentShortcut recent : recents) {
            deleteShortcut(recent, db);
        }

        return recents.size();
    }

    /**
     * Records that r was used. The behaviour depends on replace_uri and on how many recents
     * already share its URI.
     */
    public static void updateRecent(RecentShortcut r, boolean replace_uri) {
        // When the "show_recents" setting is off, nothing is recorded. The setting defaults to on.
        if (!ViewPrefs.sharedPrefs.getBoolean("show_recents", true)) {
            return;
        }
        AppLog.debug(ShortcutManager.class, "  updateRecent rs: ", r.toString());
        // With replace_uri set, every recent with this URI is deleted and r is inserted as a new
        // row.
        if (replace_uri) {
            removeRecentsByUri(r.getUri());
            insertShortcut(r, AstroDatabaseHelper.getInstance()
                    .getWritableDatabase(), false);
        } else {
            // Without replace_uri, a URI with no recent is inserted and a URI with exactly one
            // recent has that row overwritten. With two or more matches nothing is written.
            List<RecentShortcut> recents = getRecentsByUri(r.getUri());
            if (recents.size() == 0) {
                insertShortcut(r, AstroDatabaseHelper.getInstance()
                        .getWritableDatabase(), false);
            } else if (recents.size() == 1) {
                // r takes over the existing row's id, so the update writes over that row instead
                // of adding a duplicate.
                RecentShortcut existingShortcut = recents.get(0);
                r.setDatabaseId(existingShortcut.getDatabaseId());
                updateShortcut(r, AstroDatabaseHelper.getInstance().getWritableDatabase());

            }
        }
    }

    /**
     * Saves a cloud location without a related URI. The first stored CLOUD shortcut with the same
     * scheme is replaced.
     */
    public static void saveLocation(SearchShortcut shortcut, String driveUri) {
        saveLocationWithRelated(shortcut, driveUri, null);
    }

    /**
     * Replaces a stored cloud location with a new one. It finds an old CLOUD shortcut with
     * driveUri's scheme, deletes it and drops its URI from the default search targets, inserts the
     * new shortcut, then deletes matching bookmarks and recents.
     */
    public static void saveLocationWithRelated(SearchShortcut shortcut, String driveUri,
            Uri removeRelated) {

        SearchShortcut oldShortcut = null;
        // The schemes are parsed from literal URIs, so the comparisons below use the same scheme
        // strings that Uri produces.
        String google_drive_scheme = Uri.parse("googledrive:///").getScheme();
        String oneDriveScheme = Uri.parse("onedrive:///").getScheme();
        String drive_uri_scheme = Uri.parse(driveUri).getScheme();
		List<PanelShortcut> list = getReadableShortcuts(ShortcutType.CLOUD);
		for (PanelShortcut ps : list) {
			Uri curUri = ps.getPrimaryUri();
			// Only stored CLOUD shortcuts whose primary URI uses the same scheme as driveUri are
			// considered.
			if (!curUri.getScheme().equals(drive_uri_scheme)) {
				continue;
			}
			// With no related URI, the newest shortcut with that scheme is taken.
			if (removeRelated == null) {
				oldShortcut = (SearchShortcut) ps;
				break;
			} else if (drive_uri_scheme.equals(google_drive_scheme)) {
				// For the googledrive scheme, the old shortcut must belong to the same account as
				// removeRelated, compared by DriveFileSystem.getAccountId.
				String idToRemove = DriveFileSystem.getAccountId(removeRelated);
				String curId = DriveFileSystem.getAccountId(curUri);
				if (idToRemove != null && idToRemove.equals(curId)) {
					oldShortcut = (SearchShortcut) ps;
					break;
				}
			} else if (drive_uri_scheme.equals(oneDriveScheme)) {
				// For the onedrive scheme, OneDriveProvider.getAccountName values are compared
				// instead. A null name on the related side never matches.
				String acct = OneDriveProvider.getAccountName(removeRelated);
				String curAcct = OneDriveProvider.getAccountName(curUri);
				if (acct != null && acct.equals(curAcct)) {
					oldShortcut = (SearchShortcut) ps;
					break;
				}
			} else {
				if (removeRelated.toString().startsWith(curUri.toString())) {
					oldShortcut = (SearchShortcut) ps;
					break;
				}
			}
		}
        // At most one old shortcut is removed. The loop stops at the first match.
        if (oldShortcut != null) {
            deleteShortcut(oldShortcut, AstroDatabaseHelper.getInstance().getWritableDatabase());
            final ViewPrefs prefs = ViewPrefs.getInstance();
            prefs.defaultSearchTargets.remove(oldShortcut.getUri());
            prefs.savePreferences();
        }
        // The new shortcut is inserted even when no old one was found.
        insertShortcut(shortcut, AstroDatabaseHelper.getInstance()
                .getWritableDatabase(), false);

        // Bookmarks and recents are read after the insert and then pruned with the same scheme and
        // account rules.
        List<PanelShortcut> bookmarks = getShortcutsOfType(ShortcutType.NAV_BOOKMARK);
        List<PanelShortcut> recents = getShortcutsOfType(ShortcutType.RECENT);
        removeMatchingShortcuts(bookmarks, driveUri, removeRelated);
        removeMatchingShortcuts(recents, driveUri, removeRelated);
        // The deletes and the insert already refresh the caches; this final call covers the case
        // where none of them ran.
        refreshCaches();
    }

    /**
     * Deletes each shortcut in the list whose primary URI has driveUri's scheme. With
     * removeRelated set, it also requires the same account.
     */
    private static void
            removeMatchingShortcuts(List<PanelShortcut> list, String driveUri, Uri removeRelated) {
        String google_drive_scheme = Uri.parse("googledrive:///").getScheme();
        String oneDriveScheme = Uri.parse("onedrive:///").getScheme();

        String drive_uri_scheme = Uri.parse(driveUri).getScheme();
        for (PanelShortcut ps : list) {
            String scheme = ps.getPrimaryUri().getScheme();
            // A shortcut with any other scheme is never touched.
            if (scheme.equals(drive_uri_scheme)) {
                // With no related URI, every bookmark or recent with this scheme is deleted. With
                // a related URI and a scheme other than the two drive schemes, no branch applies
                // and nothing is deleted.
                if (removeRelated == null) {
                    deleteShortcut(ps, AstroDatabaseHelper.getInstance()
						        .getWritableDatabase());
                } else if (drive_uri_scheme.equals(google_drive_scheme)) {
                    String idToRemove = DriveFileSystem.getAccountId(removeRelated);
                    String bookmarkId = DriveFileSystem.getAccountId(ps.getPrimaryUri());
                    if (idToRemove != null && idToRemove.equals(bookmarkId)) {
                        deleteShortcut(ps, AstroDatabaseHelper.getInstance()
							        .getWritableDatabase());
                    }
                } else if (drive_uri_scheme.equals(oneDriveScheme)) {
                    String idToRemove = OneDriveProvider.getAccountName(removeRelated);
                    String bookmarkId = OneDriveProvider.getAccountName(ps.getPrimaryUri());
                    if (idToRemove != null && idToRemove.equals(bookmarkId)) {
                        deleteShortcut(ps, AstroDatabaseHelper.getInstance()
							        .getWritableDatabase());
                    }
                }
            }
        }
    }

    /**
     * Builds the default shortcuts and writes them in one transaction.
     */
    public static void insertDefaultShortcuts(final SQLiteDatabase db, final boolean searches,
            final boolean accounts) {
        insertShortcuts(createDefaultShortcuts(searches, accounts), db);
    }

    /**
     * Builds the default shortcut objects without storing them. accounts adds the cloud account
     * entries; searches adds the pictures, music, videos and documents searches.
     */
    public static List<LocationConstants> createDefaultShortcuts(boolean searches, boolean accounts) {
        final List<LocationConstants> shortcuts = new ArrayList<LocationConstants>();
        final Resources res = ASTRO.getInstance().getResources();
        // Each default gets a timestamp a little below now. Sorting by TIMESTAMP DESC then lists
        // them in the order they are added here.
        final long now = System.currentTimeMillis();

        // The account entries come from each service's own factory, called with now, now-1, now-2
        // and now-4. The default from FacebookUtils sets its own timestamp.
        if (accounts) {
            final SearchShortcut boxShortcut = BoxUtil.createLocation(now);
            AppLog.debug(ShortcutManager.class, "getDefaults Box: ", boxShortcut.toString());
            shortcuts.add(boxShortcut);
            shortcuts.add(DriveUtil.createDriveLocation(now - 1));
            shortcuts.add(DropboxLocationFactory.createLocation(now - 2));
            shortcuts.add(FacebookUtils.createDefaultShortcut());
            shortcuts.add(OneDriveUtils.createNavLocation(now - 4));
        }

        // The four searches are NAV_SEARCHES, DEFAULT and HOME_FILE_TYPE, so they appear both in
        // navigation and on the home screen.
        if (searches) {
            SearchShortcut2 imageShortcut = new SearchShortcut2(ShortcutType.NAV_SEARCHES,
                    ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
            imageShortcut.setLabelName(res.getString(R.string.pictures));
            imageShortcut.setIconType(LocationType.MY_PICTURE);
            imageShortcut.setHomeIcon(LocationType.IC_HOME_IMAGES);
            imageShortcut.setPersistent(true);
            // now-5 to now-8 keep the file-type searches below the account entries and in the
            // order pictures, music, videos, documents.
            imageShortcut.setTimeStamp(now - 5);
            imageShortcut.setRecursive(true);
            imageShortcut.setMimeIncludes(FileCategories.imageMimeTypes);
            imageShortcut.setNameExcludes(CollectionUtils.listOf("cache"));
            imageShortcut.setDirExcludes(CollectionUtils.listOf("*.thumbnails*", "*cache*"));
            imageShortcut.setFileCategory(FileCategories.PICTURES);
            shortcuts.add(imageShortcut);

            SearchShortcut2 musicShortcut = new SearchShortcut2(ShortcutType.NAV_SEARCHES,
                    ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
            musicShortcut.setLabelName(res.getString(R.string.music));
            musicShortcut.setIconType(LocationType.MY_MUSIC);
            musicShortcut.setHomeIcon(LocationType.IC_HOME_MUSIC);
            musicShortcut.setPersistent(true);
            musicShortcut.setTimeStamp(now - 6);
            musicShortcut.setRecursive(true);
            musicShortcut.setMimeIncludes(FileCategories.audioMimeTypes);
            musicShortcut.setNameExcludes(CollectionUtils.listOf("cache"));
            musicShortcut.setDirExcludes(CollectionUtils.listOf("*.thumbnails*", "*cache*"));
            musicShortcut.setFileCategory(FileCategories.MUSIC);
            shortcuts.add(musicShortcut);

            SearchShortcut2 videoShortcut = new SearchShortcut2(ShortcutType.NAV_SEARCHES,
                    ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
            videoShortcut.setLabelName(res.getString(R.string.videos));
            videoShortcut.setIconType(LocationType.MY_VIDEOS);
            videoShortcut.setHomeIcon(LocationType.IC_HOME_VIDEO);
            videoShortcut.setPersistent(true);
            videoShortcut.setTimeStamp(now - 7);
            videoShortcut.setRecursive(true);
            videoShortcut.setMimeIncludes(FileCategories.videoMimeTypes);
            videoShortcut.setNameExcludes(CollectionUtils.listOf("cache"));
            videoShortcut.setDirExcludes(CollectionUtils.listOf("*.thumbnails*", "*cache*"));
            videoShortcut.setFileCategory(FileCategories.VIDEOS);
            shortcuts.add(videoShortcut);

            SearchShortcut2 documentShortcut = new SearchShortcut2(ShortcutType.NAV_SEARCHES,
                    ShortcutType.DEFAULT, ShortcutType.HOME_FILE_TYPE);
            documentShortcut.setLabelName(res.getString(R.string.documents));
            documentShortcut.setIconType(LocationType.MY_DOCUMENTS);
            documentShortcut.setHomeIcon(LocationType.IC_HOME_DOCS);
            documentShortcut.setPersistent(true);
            documentShortcut.setTimeStamp(now - 8);
            documentShortcut.setRecursive(true);
            documentShortcut.setMimeIncludes(FileCategories.documentMimeTypes);
            documentShortcut.setNameExcludes(CollectionUtils.listOf("*cache*", "*index*", "*.log"));
            documentShortcut.setDirExcludes(CollectionUtils.listOf("*.thumbnails*", "*cache*"));
            documentShortcut.setFileCategory(FileCategories.DOCUMENTS);
            shortcuts.add(documentShortcut);
        }

        return shortcuts;
    }

    /**
     * Throwing here stops instances from being created even through reflection.
     */
    private ShortcutManager() {
        throw new UnsupportedOperationException();
    }

    /**
     * Migrates stored rows to newer fields. It fixes cloud icons, home file-type icons, location
     * icons and recent titles in memory, then writes every shortcut it collected back by _id.
     */
    public static void upgradeShortcuts(Context context, SQLiteDatabase db) {

        List<LocationConstants> shortcutsToUpdate = new ArrayList<LocationConstants>();

        // Cloud Shortcuts
        List<PanelShortcut> cloudShortcuts = getShortcutsFromDb(db, ShortcutType.NAV_LOCATIONS);
        // The NAV_LOCATIONS rows get their cloud or network icons and categories set by
        // fixCloudShortcut.
        for (PanelShortcut shortcut : cloudShortcuts) {
            fixCloudShortcut(shortcut);
        }
        shortcutsToUpdate.addAll(cloudShortcuts);

        // HOME Shortcuts
        List<PanelShortcut> homeShortcuts = getShortcutsFromDb(db, ShortcutType.NAV_SEARCHES);
        for (PanelShortcut shortcut : homeShortcuts) {
            setHomeFileTypeIcon(context, shortcut);
        }
        shortcutsToUpdate.addAll(homeShortcuts);

        // All Location Shortcuts
        List<SearchShortcut> locationShortcuts = getLocationShortcuts(context, db);
        for (SearchShortcut shortcut : locationShortcuts) {
            fixLocationIcon(shortcut);
        }
        shortcutsToUpdate.addAll(locationShortcuts);

        // Recent Shortcuts
        List<PanelShortcut> recentShortcuts = getShortcutsFromDb(db, ShortcutType.RECENT);
        for (PanelShortcut shortcut : recentShortcuts) {
            fixShortcutTitle(shortcut);
        }
        shortcutsToUpdate.addAll(recentShortcuts);

        // Write updates to Database
        for (LocationConstants shortcut : shortcutsToUpdate) {
            // Every group is read before the first write. A row that falls into two groups is
            // written twice, and the copy from the later group is written last.
            updateShortcut(shortcut, db);
        }
    }

    /**
     * Sets the home icon for an account-type location from its icon type, and sets its CLOUD or
     * NETWORK_LOCATION category.
     */
    private static void fixCloudShortcut(PanelShortcut shortcut) {
        switch (shortcut.getIconTypeOr(LocationType.DOC)) {
            case DRIVE:
            shortcut.setHomeIcon(LocationType.IC_DRIVE);
            shortcut.addCategory(ShortcutType.CLOUD);
            break;
            case FACEBOOK:
            shortcut.setHomeIcon(LocationType.IC_FACEBOOK);
            shortcut.addCategory(ShortcutType.CLOUD);
            // A shortcut with the "signup" extra loses ACCOUNT, so it stops counting as an
            // installed account in getNewAccountShortcuts.
            if(shortcut.getExtras().containsKey("signup")) {
                shortcut.removeCategory(ShortcutType.ACCOUNT);
            }
            break;
            case BOX:
            shortcut.setHomeIcon(LocationType.IC_BOX);
            shortcut.addCategory(ShortcutType.CLOUD);
            break;
            case ONEDRIVE:
            shortcut.setHomeIcon(LocationType.IC_ONE_DRIVE);
            shortcut.addCategory(ShortcutType.CLOUD);
            break;
            case DROPBOX:
            shortcut.setHomeIcon(LocationType.IC_DROPBOX);
            shortcut.addCategory(ShortcutType.CLOUD);
            break;
            // SFTP, FTP and NETWORK locations are moved from the ACCOUNT category to
            // NETWORK_LOCATION and get the local network icon.
            case SFTP:
            case FTP:
            case NETWORK:
            shortcut.setHomeIcon(LocationType.LOCAL_NETORK);
            shortcut.removeCategory(ShortcutType.ACCOUNT);
            shortcut.addCategory(ShortcutType.NETWORK_LOCATION);
            break;
            // An unknown icon type is only logged. The shortcut's icon and categories are left as
            // they are.
            default:
            AppLog.wtf("ShortcutManager", String.format(
                    Locale.CANADA,
                    "Unknown cloud location: \"%s\", setting home screen icon to 0",
                    shortcut.getName()
			));
            break;
        }
    }

    /**
     * Gives stored SFTP and FTP network locations their own home icons. Only those two kinds are
     * written back.
     */
    public static void fixNetworkShortcuts(SQLiteDatabase db) {
        List<LocationConstants> shortcutsToUpdate = new ArrayList<LocationConstants>();
        List<PanelShortcut> networkShortcuts = getShortcutsFromDb(db,
                ShortcutType.NETWORK_LOCATION);
        for (PanelShortcut shortcut : networkShortcuts) {
            // A network location without an icon type counts as DOC and falls to the logging
            // default.
            switch (shortcut.getIconTypeOr(LocationType.DOC)) {
                case SFTP:
                shortcut.setHomeIcon(LocationType.SFTP);
                shortcutsToUpdate.add(shortcut);
                break;
                case FTP:
                shortcut.setHomeIcon(LocationType.FTP);
                shortcutsToUpdate.add(shortcut);
                break;
                // Shortcuts that are already plain network locations need no change and are not
                // rewritten.
                case NETWORK:
                case LOCAL_NETORK:
                // Do nothing
                break;
                default:
                AppLog.wtf("ShortcutManager", String.format(
                        Locale.CANADA,
                        "Unknown cloud location: \"%s\", setting home screen icon to 0",
                        shortcut.getName()
				));
                break;
            }
        }

        // Each changed shortcut is rewritten by its _id.
        for (LocationConstants shortcut : shortcutsToUpdate) {
            updateShortcut(shortcut, db);
        }
    }

    /**
     * Points the stored Facebook sign-up shortcut at FacebookLoginActivity and saves it. Only the
     * first match is changed.
     */
    public static void attachFacebookLogin(SQLiteDatabase db) {
        // Facebook Shortcut
        List<PanelShortcut> shortcuts = getShortcutsFromDb(db, ShortcutType.CLOUD);
        for (PanelShortcut shortcut : shortcuts) {
            // The match uses the localized "facebook" label and the signup extra, so it finds the
            // row only when the label was stored in the current language.
            if (shortcut.getName().equals(ResourceUtil
					        .getString(R.string.facebook))
					&& shortcut.getBooleanExtra("signup", false)) {
                shortcut.setComponentClass(FacebookLoginActivity.class);
                updateShortcut(shortcut, db);
                break;
            }
        }
    }

    /**
     * Identifies the four default file-type searches by their localized labels, then gives each
     * its home icon and the HOME_FILE_TYPE category.
     */
    private static void setHomeFileTypeIcon(Context context, PanelShortcut shortcut) {
        String title = shortcut.getName();
        if (title.equals(context.getString(R.string.pictures))) {
            shortcut.setHomeIcon(LocationType.IC_HOME_IMAGES);
            shortcut.addCategory(ShortcutType.HOME_FILE_TYPE);
        } else if (title.equals(context.getString(R.string.music))) {
            shortcut.setHomeIcon(LocationType.IC_HOME_MUSIC);
            shortcut.addCategory(ShortcutType.HOME_FILE_TYPE);
        } else if (title.equals(context.getString(R.string.videos))) {
            shortcut.setHomeIcon(LocationType.IC_HOME_VIDEO);
            shortcut.addCategory(ShortcutType.HOME_FILE_TYPE);
        } else if (title.equals(context.getString(R.string.documents))) {
            shortcut.setHomeIcon(LocationType.IC_HOME_DOCS);
            shortcut.addCategory(ShortcutType.HOME_FILE_TYPE);
        }
    }

    /**
     * Sets the home icon of a location from its icon type. NETWORK becomes LOCAL_NETORK and PHONE
     * stays PHONE.
     */
    private static void fixLocationIcon(SearchShortcut shortcut) {
        switch (shortcut.getIconTypeOr(LocationType.DOC)) {
            case NETWORK:
            shortcut.setHomeIcon(LocationType.LOCAL_NETORK);
            break;
            case PHONE:
            shortcut.setHomeIcon(LocationType.PHONE);
            break;
            // Every other icon type, including SDCARD and USB, is logged and given the FILE home
            // icon.
            default:
            AppLog.wtf("ShortcutManager", String.format(
                    Locale.CANADA,
                    "Unknown cloud location: \"%s\", setting home screen icon to 0",
                    shortcut.getName()
			));
            shortcut.setHomeIcon(LocationType.FILE);
            break;
        }
    }

    /**
     * Writes the shortcut's current name back as its label name. A null name leaves the shortcut
     * unchanged.
     */
    private static void fixShortcutTitle(PanelShortcut shortcut) {
        if (shortcut.getName() != null) {
            String name = shortcut.getName();
            if (name == null || name.isEmpty()) {
                name = shortcut.getName();
            }
            shortcut.setLabelName(name);
        }
    }

    /**
     * Resets the name and folder excludes of every stored NAV_SEARCHES shortcut to the same lists
     * that createDefaultShortcuts uses, then rewrites each row.
     */
    public static void updateSearchShortcuts(SQLiteDatabase db) {
        List<PanelShortcut> homeShortcuts = ShortcutManager
                .getShortcutsDescending(db, ShortcutType.NAV_SEARCHES);
        for (PanelShortcut shortcut : homeShortcuts) {
            // Only the documents category gets the wider name excludes: cache, index and .log
            // files. Every other search excludes names matching "cache" alone.
            if (FileCategories.DOCUMENTS.equals(shortcut.getFileCategory())) {
                shortcut.setNameExcludes(CollectionUtils.listOf("*cache*", "*index*", "*.log"));
            } else {
                shortcut.setNameExcludes(CollectionUtils.listOf("cache"));
            }
            shortcut.setDirExcludes(CollectionUtils.listOf("*.thumbnails*", "*cache*"));
            updateShortcut(shortcut, db);
        }

    }

    /**
     * Does the same thing as refreshCaches.
     */
    public static void clearCachedShortcuts() {
        // Clear cached shortcuts
        refreshCaches();
    }

    /**
     * Returns true when the shortcut has a target whose scheme equals the scheme of any URI in the
     * set. A null set gives false.
     */
    private static boolean matchesAnyScheme(PanelShortcut shortcut, UriSet uris) {
        if (uris != null) {
            for (Uri uri : uris) {
                if (hasScheme(shortcut, uri.getScheme())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when any of the shortcut's target URIs uses the given scheme. A null shortcut,
     * one with no targets, or a null or empty scheme gives false.
     */
    public static boolean hasScheme(PanelShortcut shortcut, String scheme) {
        if (shortcut != null && shortcut.getTargetSet().size() > 0 && scheme != null
				&& scheme.length() > 0) {
            for (Uri uri : shortcut.getTargetSet()) {
                if (uri.getScheme().equals(scheme)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sums up a list of locations as two string flags, "HasSDCard" and "HasNetworkLocation", each
     * holding "true" or "false".
     */
    public static Map<String, String> getLocationFlags(List<SearchShortcut> locations) {

        Map<String, String> locationFlags = new HashMap<String, String>();
        boolean hasSDCard = false;
        boolean hasNetworkLocation = false;
        boolean isFTP;
        boolean isSFTP;
        boolean isPCLoc;

        for (SearchShortcut location : locations) {
            // An SD card location sets its flag, and continue skips the network test for it.
            if (location.getIconTypeOr(LocationType.DIR) == LocationType.SDCARD) {
                hasSDCard = true;
                continue;
            }

            isFTP = (location.getIconTypeOr(LocationType.DIR) == LocationType.FTP);
            isSFTP = (location.getIconTypeOr(LocationType.DIR) == LocationType.SFTP);
            isPCLoc = (location.getIconTypeOr(LocationType.DIR) == LocationType.NETWORK);

            // An FTP, SFTP or NETWORK location counts only when its URI has a non-empty path. For
            // example, one FTP location with the path /share makes HasNetworkLocation "true".
            if ((isFTP | isSFTP | isPCLoc) && location.getUri().getPath().length() > 0) {
                hasNetworkLocation = true;
            }

        }

        // Both keys are always present in the map, even for an empty list.
        locationFlags.put("HasSDCard", String.valueOf(hasSDCard));
        locationFlags.put("HasNetworkLocation", String.valueOf(hasNetworkLocation));

        return locationFlags;
    }

    public static void applyDefaultFilters(SearchShortcut2 search) {
        // Default exclude filters
        final ArrayList<String> includes = CollectionUtils.nonNullList(search.getNameExcludes());
        includes.add(".*");
        includes.add("*.thumbnails*");
        includes.add("*cache*");
        search.setNameExcludes(includes);

        // The added folder patterns keep recursive searches out of Android/data and the Android
        // folder. Calling this twice appends the same patterns again.
        final ArrayList<String> exclueds = CollectionUtils.nonNullList(search.getDirExcludes());
        exclueds.add("*Android/data*");
        exclueds.add("*Android");
        exclueds.add("*.thumbnails*");
        exclueds.add("*cache*");
        exclueds.add("file:///");
        search.setDirExcludes(exclueds);
    }

}

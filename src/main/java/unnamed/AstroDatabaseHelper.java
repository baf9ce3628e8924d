/*
 * Opens and versions the app's SQLite database, named astrodb, at schema version 16. On first use
 * it creates the extensions, file options and shortcut tables; older database files are migrated
 * through a fall-through chain of steps. Access goes through the single helper held by the ASTRO
 * application. Its database getters are synchronized, so jobs such as DataClearJob and
 * DatabaseResetJob open the database one at a time.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.module.dropbox.DropboxAccountJob;
import com.weltaza.astro.module.one_drive.OneDriveUtils;
import com.weltaza.astro.preference.ViewPrefs;

import java.io.File;
import java.util.List;

public class AstroDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Returns the helper owned by the ASTRO application object rather than building a new one, so
   * all callers share it.
   */
  public static final AstroDatabaseHelper getInstance() {
    return ASTRO.getInstance().getDatabaseHelper();
  }

  /**
   * Both getters lock on this helper, so two threads cannot run the first open, and with it
   * onCreate or onUpgrade, at the same time.
   */
  @Override
  public synchronized SQLiteDatabase getReadableDatabase() {
    return super.getReadableDatabase();
  }

  @Override
  public synchronized SQLiteDatabase getWritableDatabase() {
    return super.getWritableDatabase();
  }

  public AstroDatabaseHelper(Context context) {
    // Raising 16 makes SQLiteOpenHelper call onUpgrade with the stored version, so a new number
    // needs a matching case in onUpgrade.
    super(context, "astrodb", null, 16);
  }

  /** Copies the database file to the backup folder on external storage. */
  public static void backupDatabase(Context context) {

    File astroDB = context.getDatabasePath("astrodb");

    // The copy lands at the external storage root plus /astro/backup/astro_shortcuts.db. mkdirs
    // creates the folder when it is missing.
    File path = new File(Environment.getExternalStorageDirectory() + "/astro/backup");
    path.mkdirs();
    File backupDB = new File(path, "astro_shortcuts.db");

    AppUtil.copyFile(astroDB, backupDB);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    AppLog.info(this, "Creating DB");

    String sql = "create table extensions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "extension TEXT UNIQUE,mimetype TEXT" + ");";
    db.execSQL(sql);

    db.execSQL(FileOptionsStore.FileOptionsSchema.CREATE_TABLE);
    db.execSQL(ShortcutManager.ShortcutTable.CREATE_TABLE_SQL);

    // Dispatched only after all three tables exist. The reset job cleans the database and inserts
    // the default shortcuts.
    JobDispatcher.startJob(ASTRO.getInstance(), DatabaseResetJob.createArgs(), null);
  }

  public enum SortOrder {
    /**
     * Each value starts with a space so it can be appended straight after a column name; e.g. name
     * plus DESCENDING.value gives name DESC.
     */
    ASCENDING(" ASC"), DESCENDING(" DESC");
    public String value;

    private SortOrder(String val) {
      value = val;
    }
  }

  /**
   * Upgrades the database step by step; each case falls through to the next one.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    AppLog.info(this, "Upgrading DB:" + oldVersion + "," + newVersion);

    // There is no break anywhere, so execution starts at the stored version and runs every later
    // step; e.g. oldVersion 12 runs the steps for 12, 13, 14 and 15. SQLiteOpenHelper only calls
    // this for versions below 16, so 15 is the last case needed.
    switch (oldVersion) {

      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        // Up to version 5 there was a diropt table. It is dropped, the current file option and
        // shortcut tables are created, and defaults are inserted with both flags true.
        db.execSQL("drop table diropt ;");
        db.execSQL(FileOptionsStore.FileOptionsSchema.CREATE_TABLE);
        db.execSQL(ShortcutManager.ShortcutTable.CREATE_TABLE_SQL);
        ShortcutManager.insertDefaultShortcuts(db, true, true);

      case 6:
        com.weltaza.astro.thumbnails.ThumbnailCache.ensureCacheDir();

      case 7:
        ShortcutMigrator.migrateShortcuts(db);

      case 8:
        FacebookUtils.upgradeAccounts(db);
        FacebookUtils.upgradeShortcuts(db);

      case 9:
        OneDriveUtils.upgradeDatabase(db);

      case 10:
        // fall through

      case 11:
        ShortcutManager.upgradeShortcuts(ASTRO.getInstance(), db);

      case 12:
        ShortcutManager.fixNetworkShortcuts(db);
        ShortcutManager.attachFacebookLogin(db);
        ViewPrefs.getInstance().pruneFacebookTarget(db);
        DropboxAccountJob.migrateDropboxUris(db);

      case 13:
        List<PanelShortcut> searchShortcuts =
            ShortcutManager.getShortcutsDescending(db, LocationConstants.ShortcutType.SEARCH);
        for (PanelShortcut shortcut : searchShortcuts) {
          if (shortcut.getFileCategory() == FileCategories.FILES) {
            ShortcutManager.deleteShortcut(shortcut, db);
          }
        }

      case 14:
        ShortcutManager.updateSearchShortcuts(db);

      case 15:
        final ViewPrefs preferences = ViewPrefs.getInstance();
        for (PanelShortcut shortcut : ShortcutManager.readShortcuts(db, SortOrder.DESCENDING,
            new LocationConstants.ShortcutType[]{LocationConstants.ShortcutType.ACCOUNT})) {
          // Matching account shortcuts are deleted and also taken out of the default search
          // targets, so the preferences stop naming them. Preferences are saved once, after the
          // loop.
          if (shortcut.getUri().getScheme().contains("googledrive")) {
            ShortcutManager.deleteShortcut(shortcut, db);
            preferences.defaultSearchTargets.remove(shortcut.getUri());
          }
        }
        preferences.savePreferences();
    }
  }

  @Override
  protected void finalize() {
    close();
  }
}

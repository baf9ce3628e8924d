/*
 * Manages one SQLite store on top of SQLiteOpenHelper. A fresh database gets its tables, then its
 * indices, then a view, all built by the entity schemas. An existing database at a lower version
 * is passed to UpgradeHelper along with the context kept at construction. Callers open the store
 * through retrying methods that return an SqlDatabase wrapper instead of the raw SQLiteDatabase.
 * Static and instance file helpers locate the database under the app's data directory, copy it to
 * a new name, back it up and delete the older mdm.db files, and each of them also handles the
 * "-wal" companion file that write-ahead logging creates.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Location;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PersistentContext;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ScreenSession;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageStat;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.io.File;

/***
 * PersistentStoreHelper is responsible for managing the primary SQLite Persistent Store.
 ***/
@SuppressWarnings({"unused","WeakerAccess"})
public class PersistentStoreHelper extends SQLiteOpenHelper {
    private static final String TAG = "PersistentStoreHelper";

    // Left joins keep every installation event even when its app_version or app row is missing,
    // with those columns then null. Rows are ordered newest first, ties broken by higher event id
    // and then by package name.
    public static String CREATE_VIEW_SQL =
            "create view if not exists vw_aie as select " +
                "aie.id as aie_id, aie.app_version_id, aie.event_type, aie.plan_config_id, " +
                "aie.timestamp, " +
                "av.id as av_id, av.app_id, av.installer_localized_display_name, av.installer_package, " +
                "av.locale, av.localized_display_name, av.market_type, av.version_string, " +
                "a.id as a_id, a.display_name, a.is_launcher, a.package_name, a.uid " +
                "from app_installation_event aie " +
                "left join app_version av on aie.app_version_id = av.id " +
                "left join app a on av.app_id = a.id " +
                "order by aie.timestamp desc, aie.id desc, a.package_name asc;";

    private final EventListenerCollection<Object> cache = new EventListenerCollection<Object>();

    // Each schema field stays null until its getter first runs; the getter then builds it from the
    // entity class and reuses it afterwards.
    private TableSchema<App> appTable = null;
    private TableSchema<AppVersion> appVersionTable = null;
    private TableSchema<Usage> usageTable = null;
    private TableSchema<PersistentContext> persistentContextTable = null;
    private TableSchema<MobileNetwork> mobileNetworkTable = null;
    private TableSchema<MobileSubscriber> mobileSubscriberTable = null;
    private TableSchema<PlanConfig> planConfigTable = null;
    private TableSchema<WifiNetwork> wifiNetworkTable = null;
    private TableSchema<ScreenSession> screenSessionTable = null;
    private TableSchema<ReporterCheckIn> reporterCheckInTable = null;
    private TableSchema<AppInstallationEvent> appInstallationEventTable = null;
    private TableSchema<UsageStat> usageStatTable = null;
    private TableSchema<Location> locationTable = null;

    // Kept for onUpgrade, which receives no context of its own, and for getDatabaseFile, which
    // resolves this store's file name.
    private Context mContext;
    private String mDatabaseName;

    // SQLiteOpenHelper calls this only when the database file has no schema yet. Tables must come
    // first because the indices and the view refer to them. Passing true creates
    // persistent_context, which the persistent_context_key_index needs.
    @Override
    public void onCreate(SQLiteDatabase p_db) {
        TbirdLogger.logInfo(TAG, "--> onCreate()");

        // SQLiteOpenHelper runs onCreate inside its own transaction, so the wrapper's lock-retry
        // loops are skipped here and each call goes straight to SQLiteDatabase.
        SQLiteDatabaseWrapper database = new SQLiteDatabaseWrapper(p_db);

        createTables(database, true);
        createIndices(database);
        createViews(database);

        TbirdLogger.logInfo(TAG, "<-- onCreate()");
    }

    // Every failure during the upgrade is caught and logged rather than thrown. As a result the
    // helper's surrounding transaction is not aborted by it, and SQLiteOpenHelper still records
    // newVersion once this method returns.
    @Override
    public void onUpgrade(SQLiteDatabase p_db, int oldVersion, int newVersion) {
        TbirdLogger.logInfo(TAG, TbirdLogger.format("--> onUpgrade (oldVersion [%d], newVersion [%d]", oldVersion, newVersion));

        try {
            if (newVersion < oldVersion) {
                TbirdLogger.logDebug(TAG, "    Cannot downgrade database version");
            }
            else {
                // Wrapped the same way as in onCreate, so the upgrade steps work against the
                // SqlDatabase interface.
                UpgradeHelper upgradeHelper = UpgradeHelper.getInstance();
                SQLiteDatabaseWrapper database = new SQLiteDatabaseWrapper(p_db);

                upgradeHelper.performIncrementalUpdates(mContext, database, oldVersion, newVersion);
            }
        } catch (Exception ce) {
            TbirdLogger.logException(TAG, "Could not upgrade database", ce);
        } finally {
            TbirdLogger.logInfo(TAG, "<-- onUpgrade()");
        }
    }

    // Copies the old database file, and its WAL file if one exists, to the new name, but only when
    // the old file exists and the new one does not. For example, if both files already exist,
    // nothing is copied, copySuccess stays false, and the old file is kept even when deleteOldDB
    // is true.
    public static void migrateDatabase(Context c, String oldDatabaseName, String newDatabaseName, boolean deleteOldDB) {
        File dbOld = PersistentStoreHelper.getDatabasePath(c, oldDatabaseName);
        File dbNew = PersistentStoreHelper.getDatabasePath(c, newDatabaseName);
        File dbOldWAL = PersistentStoreHelper.getDatabasePath(c, oldDatabaseName + "-wal");
        File dbNewWAL = PersistentStoreHelper.getDatabasePath(c, newDatabaseName + "-wal");

        boolean copySuccess = false;

        if (dbOld != null && dbOld.exists() && (dbNew == null || !dbNew.exists())) {
            copySuccess = AppUtil.copyFile(dbOld, dbNew);

            // Deletion requires the main file copy and, when a WAL file exists, the WAL copy to
            // succeed.
            if (copySuccess && dbOldWAL.exists())
                copySuccess = AppUtil.copyFile(dbOldWAL, dbNewWAL);
        }

        // Old files are removed only after a successful copy. If an immediate delete fails,
        // deleteOnExit schedules the file for removal when the VM ends.
        if (copySuccess && deleteOldDB) {
            if (!dbOld.delete()) dbOld.deleteOnExit();

            if (dbOldWAL.exists() && !dbOldWAL.delete()) dbOldWAL.deleteOnExit();
        }
    }

    // Builds the path as dataDir + "/databases/" + databaseName, with dataDir taken from
    // PackageManager's ApplicationInfo for this package. For example, a name of "x.db" gives
    // "<dataDir>/databases/x.db". Any failure, such as the package lookup throwing, is logged and
    // makes the method return null.
    private static File getDatabasePath(final Context context, final String databaseName)
    {
        TbirdLogger.logDebug(TAG, "--> getDatabasePath()");

        File toReturn = null;
        final String packageName = context.getPackageName();
        try
        {
            final String path = String.format("%s/databases/%s",
                    context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir,
                    databaseName);
            toReturn = new File(path);
        }
        catch (Exception e)
        {
            TbirdLogger.logDebug(TAG, TbirdLogger.format("Package [%s] not found", packageName));
        }
        finally {
            TbirdLogger.logDebug(TAG, "<-- getDatabasePath()");
        }

        return toReturn;
    }

    // Resolves this helper's file using the name given to the constructor.
    public File getDatabaseFile(Context context)
    {
        return getDatabasePath(context, mDatabaseName);
    }

    // Copies the database into the app's files directory. The copy of the main file decides the
    // return value; the result of the WAL copy is not checked.
    public boolean backupDatabase(Context context, String backupFileName){
        TbirdLogger.logDebug(TAG, "--> dump()");

        SqlDatabase db = openWritableStore();
        db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null);    //forcing wal_checkpoint to truncate wal log file

        // The backup lives under the app's private files directory in mdm/backup; mkdirs is a
        // no-op when the folder already exists.
        final File folder = new File(context.getFilesDir(), "mdm/backup");
        folder.mkdirs();

        // The backup takes the caller's file name, and a WAL copy, if made, adds the same "-wal"
        // suffix.
        File zoutputFile = new File(folder, backupFileName);

        File dbFile = getDatabaseFile(context);
        // The WAL path is the main file path with "-wal" appended, which matches the name used by
        // migrateDatabase.
        File dbWAL = new File(getDatabaseFile(context).getPath() + "-wal");

        if(dbWAL.exists()){
            File zoutputWALFile = new File(folder, backupFileName + "-wal");
            AppUtil.copyFile(dbWAL, zoutputWALFile);
        }

        TbirdLogger.logDebug(TAG, "<-- dump()");
        return AppUtil.copyFile(dbFile, zoutputFile);
    }

    // The view SQL uses "if not exists", so a repeated call is harmless. Any other failure is
    // logged and not rethrown.
    public void createViews(SqlDatabase p_db) {
        TbirdLogger.logDebug(TAG, "--> createViews()");

        try {
            p_db.execSQL(CREATE_VIEW_SQL);
        } catch (Exception ce) {
            TbirdLogger.logDebug(TAG, TbirdLogger.format("Failed to create view [%s]", ce.getMessage()));
        } finally {
            TbirdLogger.logDebug(TAG, "<-- createViews()");
        }
    }

    // The five statements share one try block and none of them uses IF NOT EXISTS. If one fails,
    // for example because usage_index already exists, the indices after it are not created and the
    // failure is only logged.
    public void createIndices(SqlDatabase p_db) {
        TbirdLogger.logDebug(TAG, "--> createIndices()");

        try {
            p_db.execSQL("CREATE INDEX `usage_index` ON `usage` ( `plan_config_id`, `usage_category`, `timestamp` )");
            p_db.execSQL("CREATE UNIQUE INDEX `mobile_subscriber_index` ON `mobile_subscriber` ( `hashed_imsi` )");
            p_db.execSQL("CREATE UNIQUE INDEX `wifi_network_unique_index` ON `wifi_network` ( `bssid`, `ssid` )");
            p_db.execSQL("CREATE INDEX `usagestat_index` ON `usage_stat` ( `plan_config_id`, `app_version_id` )");
            // create an index on persistent context's key column
            p_db.execSQL("CREATE INDEX `persistent_context_key_index` ON `persistent_context` ( `key` )");
        } catch (Exception ce) {
            TbirdLogger.logDebug(TAG, TbirdLogger.format("Failed to create index [%s]", ce.getMessage()));
        } finally {
            TbirdLogger.logDebug(TAG, "<-- createIndices()");
        }
    }

    /**
     * Removes the deprecated mdm.db and corresponding WAL and SHM files.
     */
    static void removeDeprecatedDatabase(Context context)
    {
        TbirdLogger.logDebug(TAG, "--> removeDeprecatedDatabase()");

        // Always assume mdm.db by default
        final File deprecatedMdmDb = getDatabasePath(context, "mdm.db");
        final File deprecatedWal = getDatabasePath(context, "mdm.db-wal");
        final File deprecatedShm = getDatabasePath(context, "mdm.db-shm");

        if (deprecatedMdmDb.exists())
        {
            TbirdLogger.logDebug(TAG, "--- removeDeprecatedDatabase(Removed mdm.db)");
            deprecatedMdmDb.delete();
        }

        if (deprecatedWal.exists())
        {
            TbirdLogger.logDebug(TAG, "--- removeDeprecatedDatabase(Removed mdm.db-wal)");
            deprecatedWal.delete();
        }

        if (deprecatedShm.exists())
        {
            TbirdLogger.logDebug(TAG, "--- removeDeprecatedDatabase(Removed mdm.db-shm)");
            deprecatedShm.delete();
        }

        TbirdLogger.logDebug(TAG, "<-- removeDeprecatedDatabase()");
    }

    // WAL mode is turned on only from API 16, where setWriteAheadLoggingEnabled exists. With WAL
    // on, the database writes the "-wal" files that the copy and backup code handle.
    public PersistentStoreHelper(Context context, String databaseName, int databaseVersion){
        super(context, databaseName, null, databaseVersion);
        if (Build.VERSION.SDK_INT >= 16) {
            this.setWriteAheadLoggingEnabled(true);
        }
        TbirdLogger.logInfo(TAG, TbirdLogger.format("<--> PersistentStoreHelper(%s, %d)", databaseName, databaseVersion));

        mContext = context;
        mDatabaseName = databaseName;
    }

    // Creates each entity table from the SQL its TableSchema generates, in a fixed order. All
    // statements share one try block, so the first failure skips every table after it and is only
    // logged. Passing false for createPersistentContext leaves the persistent_context table out.
    public void createTables(SqlDatabase p_db, boolean createPersistentContext) {
        TbirdLogger.logDebug(TAG, "--> createTables()");

        try {
            p_db.execSQL(getMobileNetworkTable().createTableSql());
            p_db.execSQL(getMobileSubscriberTable().createTableSql());
            p_db.execSQL(getPlanConfigTable().createTableSql());
            p_db.execSQL(getAppTable().createTableSql());
            p_db.execSQL(getAppVersionTable().createTableSql());
            p_db.execSQL(getUsageTable().createTableSql());
            p_db.execSQL(getWifiNetworkTable().createTableSql());
            p_db.execSQL(getScreenSessionTable().createTableSql());
            p_db.execSQL(getReporterCheckInTable().createTableSql());
            p_db.execSQL(getUsageStatTable().createTableSql());
            p_db.execSQL(getAppInstallationEventTable().createTableSql());
            p_db.execSQL(getLocationTable().createTableSql());

            if (createPersistentContext) {
                p_db.execSQL(getPersistentContextTable().createTableSql());
            }
        } catch (Exception ce) {
            TbirdLogger.logDebug(TAG, TbirdLogger.format("Failed to create table [%s]", ce.getMessage()));
        } finally {
            TbirdLogger.logDebug(TAG, "<-- createTables()");
        }
    }

    // All thirteen getters follow the same lazy pattern. The schema is built on the first call and
    // then returned from the field.
    TableSchema<App> getAppTable() {
        if (this.appTable == null) {
            this.appTable = new TableSchema<App>(App.class);
        }

        return this.appTable;
    }

    TableSchema<AppVersion> getAppVersionTable() {
        if (this.appVersionTable == null) {
            this.appVersionTable = new TableSchema<AppVersion>(AppVersion.class);
        }

        return this.appVersionTable;
    }

    TableSchema<MobileNetwork>  getMobileNetworkTable() {
        if (this.mobileNetworkTable == null) {
            this.mobileNetworkTable = new TableSchema<MobileNetwork>(MobileNetwork.class);
        }

        return this.mobileNetworkTable;
    }

    TableSchema<MobileSubscriber>  getMobileSubscriberTable() {
        if (this.mobileSubscriberTable == null) {
            this.mobileSubscriberTable = new TableSchema<MobileSubscriber>(MobileSubscriber.class);
        }

        return this.mobileSubscriberTable;
    }

    TableSchema<PersistentContext>  getPersistentContextTable() {
        if (this.persistentContextTable == null) {
            this.persistentContextTable = new TableSchema<PersistentContext>(PersistentContext.class);
        }

        return this.persistentContextTable;
    }

    TableSchema<PlanConfig>  getPlanConfigTable() {
        if (this.planConfigTable == null) {
            this.planConfigTable = new TableSchema<PlanConfig>(PlanConfig.class);
        }

        return this.planConfigTable;
    }

    TableSchema<Usage>  getUsageTable() {
        if (this.usageTable == null) {
            this.usageTable = new TableSchema<Usage>(Usage.class);
        }

        return this.usageTable;
    }

    TableSchema<WifiNetwork>  getWifiNetworkTable() {
        if (this.wifiNetworkTable == null) {
            this.wifiNetworkTable = new TableSchema<WifiNetwork>(WifiNetwork.class);
        }

        return this.wifiNetworkTable;
    }

    TableSchema<ReporterCheckIn>  getReporterCheckInTable() {
        if (this.reporterCheckInTable == null) {
            this.reporterCheckInTable = new TableSchema<ReporterCheckIn>(ReporterCheckIn.class);
        }

        return this.reporterCheckInTable;
    }

    TableSchema<ScreenSession>  getScreenSessionTable() {
        if (this.screenSessionTable == null) {
            this.screenSessionTable = new TableSchema<ScreenSession>(ScreenSession.class);
        }

        return this.screenSessionTable;
    }

    TableSchema<AppInstallationEvent>  getAppInstallationEventTable() {
        if (this.appInstallationEventTable == null) {
            this.appInstallationEventTable = new TableSchema<AppInstallationEvent>(AppInstallationEvent.class);
        }

        return this.appInstallationEventTable;
    }

    TableSchema<UsageStat>  getUsageStatTable() {
        if (this.usageStatTable == null) {
            this.usageStatTable = new TableSchema<UsageStat>(UsageStat.class);
        }

        return this.usageStatTable;
    }

    TableSchema<Location> getLocationTable() {
        if (this.locationTable == null) {
            this.locationTable = new TableSchema<Location>(Location.class);
        }

        return this.locationTable;
    }

    // Keeps calling getWritableDatabase as long as it throws SQLiteDatabaseLockedException, with
    // no limit on attempts and no delay between them. It therefore never returns null. Any other
    // exception reaches the caller, and loopCount is only used for the log message.
    public SqlDatabase openWritableStore() {
        SQLiteDatabase rval = null;
        SqlDatabase toReturn = null;

        int loopCount = 0;
        while (toReturn == null) {
            try {
                rval = this.getWritableDatabase();
                toReturn = new SQLiteDatabaseWrapper(rval);
            } catch (SQLiteDatabaseLockedException ce) {
                TbirdLogger.logWarning(TAG, FormatUtil.format("getWritableDatabase() - SQLiteDatabaseLockedException (attempt %d): %s", ++loopCount, ce.getMessage()));
            }
        }

        return toReturn;
    }

    // Has the same unbounded retry on a locked database as openWritableStore, but calls
    // getReadableDatabase.
    public SqlDatabase openReadableStore() {
        SQLiteDatabase rval = null;

        SqlDatabase toReturn = null;

        int loopCount = 0;
        while (toReturn == null) {
            try {
                rval = this.getReadableDatabase();
                toReturn = new SQLiteDatabaseWrapper(rval);
            } catch (SQLiteDatabaseLockedException ce) {
                TbirdLogger.logWarning(TAG, FormatUtil.format("getReadableDatabase() - SQLiteDatabaseLockedException (attempt %d): %s", ++loopCount, ce.getMessage()));
            }
        }

        return toReturn;
    }
}

/*
 * Serves a few keyed settings (local and remote consent, a generated id, engine configuration)
 * from a persistent store through content URIs, and can dump or import the whole database.
 * onCreate registers the URI codes, migrates the older database file, starts the store, and then
 * either marks the provider ready at once or, when the stored build-and-config version differs,
 * runs a background task first. That task opens the store, refreshes configuration if outdated,
 * records the version, ensures the id and consent state, and only then marks the provider ready.
 * The static readiness flag gates insert and update but not query.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Locale;

/**
 * Base content provider backed by the persistent store.
 */
public abstract class BaseContentProvider extends ContentProvider {
    private static final String TAG = "TBContentProvider";

    /**
     * Codes: 0 readiness signal, 1 local consent, 2 id, 4 engine config, 5 remote consent, 400
     * dump, 500 import; unmatched URIs give NO_MATCH and fall to each method's default branch.
     */
    protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static readiness flag: set false at the start of onCreate and true only in markInitialised,
     * which may run later on the background task's thread.
     */
    protected static boolean initialised = false;
    protected String authority;

    /**
     * Static as well; markInitialised uses it as the target of its readiness insert.
     */
    private static Uri notifyUri;
    protected PersistentStoreHelper database;

    @Override
    public boolean onCreate() {
        TbirdLogger.logDebug(TAG, "--> onCreate()");
        // Reset so insert and update reject calls until the setup below has finished.
        initialised = false;

        final Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Context is null, can't initialize ContentProvider");
        }

        authority = ContentProviderUtil.getAuthority(context);
        notifyUri = ContentProviderUtil.getNotifyUri(context);

        uriMatcher.addURI(authority, "data_consent_local", 1);
        uriMatcher.addURI(authority, "guid", 2);
        uriMatcher.addURI(authority, "content_provider_initialised", 0);
        uriMatcher.addURI(authority, "engine_config", 4);
        uriMatcher.addURI(authority, "dump_database", 400);
        uriMatcher.addURI(authority, "import_database", 500);
        uriMatcher.addURI(authority, "data_consent_remote", 5);

        // Called before the store manager starts, so the store is opened only after the migration
        // call returns.
        PersistentStoreHelper.migrateDatabase(context, "mdm.db", "tb.db", false);

        PersistentStoreManager.getInstance().start(getContext(), "tb.db", ServerConfig.BUILD_FLAG);
        database = PersistentStoreManager.getInstance().getDatabase();

        // Holds "<build flag>-10000" from the last completed setup, e.g. "release-10000"; on first
        // run it is empty, which never equals the current value, so the task always runs then.
        String lastLoadedVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("last_db_and_config_version", "");
        final String currentVersion = String.format("%s-%s", ServerConfig.BUILD_FLAG, 10000);
        if (!lastLoadedVersion.equals(currentVersion)) {
            // Setup runs off the main thread and onCreate returns true before it completes, so
            // calls arriving early still see initialised as false.
            new InitTask(
                    new FinishListener() {
                        @Override
                        public void onFinish() {
                            // Stays null unless new configuration was parsed, in which case it is
                            // the stored "guid" preference (empty if absent); ensureGuid receives
                            // either value.
                            String guid = null;
                            if (EngineConfig.isEngineConfigOutdated()) {
                                TbirdLogger.logDebug(TAG, "--- onCreate(Loading new configuration)");
                                EngineConfig.parseAndPersistConfiguration(context);
                                guid = PreferenceManager.getDefaultSharedPreferences(context).getString("guid", "");
                            }
                            // Recorded after the configuration step, so a later start with the
                            // same version skips the task.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("last_db_and_config_version", currentVersion).apply();

                            InstallInfo.ensureGuid(guid);

                            DataConsentHelper.initializeConsentState(getContext());

                            // Last step, so insert and update open only once the id and consent
                            // state are in place.
                            markInitialised();
                        }
                    }
            ).execute(database);
        } else {
            markInitialised();
        }

        TbirdLogger.logDebug(TAG, "<-- onCreate()");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query does not check the readiness flag; it reads the store directly.
        int matcher = uriMatcher.match(uri);

        Cursor cursor = null;
        switch (matcher) {
            // Cases 1, 5, 2 and 4 each return all columns of the persistent_context rows whose key
            // equals the path's own name.
            case 1: {
                cursor = database.openReadableStore().query(
                        "persistent_context",
                        null,
                        "key = ?",
                        new String[]{"data_consent_local"},
                        null, null, null);

                break;
            }

            case 5: {
                cursor = database.openReadableStore().query(
                        "persistent_context",
                        null,
                        "key = ?",
                        new String[]{"data_consent_remote"},
                        null, null, null);

                break;
            }

            case 2: {
                cursor = database.openReadableStore().query(
                        "persistent_context",
                        null,
                        "key = ?",
                        new String[]{"guid"},
                        null, null, null);

                break;
            }

            case 4: {
                cursor = database.openReadableStore().query(
                        "persistent_context",
                        null,
                        "key = ?",
                        new String[]{"engine_config"},
                        null, null, null);

                break;
            }

            case 400: {
                // The selection argument is handed to backupDatabase rather than used as a filter;
                // the cursor stays null, so the caller receives null.
                database.backupDatabase(getContext(), selection);
                break;
            }
            case 500: {
                // Restores the database from a fixed backup file under the app's files directory;
                // like the dump, it returns a null cursor.
                File backup = new File(getContext().getFilesDir(), "mdm/backup/massive.db");
                File original = database.getDatabaseFile(getContext());
                File shm = new File(original.getAbsolutePath()+"-shm");
                File wal = new File(original.getAbsolutePath()+"-wal");
                // Closed first, so no open connection keeps reading the deleted files; the next
                // query opens the copied database.
                database.close();
                original.delete();
                shm.delete();
                wal.delete();
                AppUtil.copyFile(backup, original);
                // The backup's WAL copy holds the writes not yet checkpointed into its main file.
                File backupWal = new File(backup.getAbsolutePath() + "-wal");
                if (backupWal.exists()) {
                    AppUtil.copyFile(backupWal, wal);
                }
                break;
            }

            default:
                TbirdLogger.logWarning(TAG, String.format(Locale.CANADA, "--- query(Unknown URI: %s)", uri.toString()));
        }

        // The dump, import and unknown-URI cases log 0 here because their cursor is null.
        TbirdLogger.logDebug(TAG, String.format(Locale.CANADA, "<-- query(Results: %d)", cursor == null ? 0 : cursor.getCount()));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TbirdLogger.logDebug(TAG, String.format("--> insert(Uri: %s)", uri.toString()));

        int matchCode = uriMatcher.match(uri);
        // Before readiness every insert returns null; only code 0 is exempt from the warning.
        if (!initialised) {
            if (matchCode != 0) {
                TbirdLogger.logWarning(TAG, "--- insert(ContentProvider is not initialised: Did you call TweetyBird.init()?)");
            }
            return null;
        }

        // Only code 0 does any work; insert never stores values and always returns null.
        switch (matchCode) {
            case 0:
                TbirdLogger.logInfo(TAG, "--- insert(ContentProvider is initialised: notifying observers!)");
                //noinspection ConstantConditions
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                TbirdLogger.logWarning(TAG, String.format("--- insert(Unknown Uri: %s)", uri.toString()));
                break;
        }


        String result = "null";
        TbirdLogger.logDebug(TAG, String.format("<-- insert(Result: %s)", result));

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        TbirdLogger.logDebug(TAG, String.format("--> update(Uri: %s)", uri.toString()));
        if (!initialised) {
            TbirdLogger.logWarning(TAG, "BaseTbContentProvider is not initialised. Did you call TweetyBird.init()?");
            return 0;
        }

        int matchCode = uriMatcher.match(uri);

        // Stays 0 for unknown URIs and failed saves, and that count is what callers receive.
        int rowsUpdated = 0;
        switch (matchCode) {
            case 1: {
                // Reads the string stored under the same key as the path; if that key is absent,
                // getAsString gives null to the constructor.
                DataConsentState state = new DataConsentState(values.getAsString("data_consent_local"));

                if (PersistentStoreManager.getInstance().saveDataConsent(state)) {
                    rowsUpdated = 1;
                } else {
                    rowsUpdated = 0;
                }

                // Observers are notified only after a successful local consent save; case 5 never
                // notifies.
                if (rowsUpdated > 0) {
                    //noinspection ConstantConditions
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;
            }

            case 5: {
                DataConsentState state = new DataConsentState(values.getAsString("data_consent_remote"));

                // Remote consent is saved as a plain setting in the state's toString form.
                if (PersistentStoreManager.getInstance().setSetting("data_consent_remote", state.toString())) {
                    rowsUpdated = 1;
                } else {
                    rowsUpdated = 0;
                }

                break;
            }

            default: {
                TbirdLogger.logWarning(TAG, String.format("--- update(Unknown Uri: %s)", uri.toString()));
                break;
            }
        }

        TbirdLogger.logDebug(TAG, String.format(Locale.CANADA, "<-- update(Rows updated: %d)", rowsUpdated));
        return rowsUpdated;
    }

    /**
     * Called either directly from onCreate or from the task's background thread.
     */
    private void markInitialised() {
        initialised = true;
        TbirdLogger.logDebug(TAG, "--- onCreate(Initialized)");
        // notify observers that the content provider has initialised
        insert(notifyUri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed; every call reports zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    private interface FinishListener {
        void onFinish();
    }

    /**
     * Static nested class, so it reaches the provider only through the listener it is given.
     */
    private static final class InitTask extends AsyncTask<PersistentStoreHelper, Void, Void> {
        private FinishListener listener;

        InitTask(FinishListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(PersistentStoreHelper... dbHelpers) {
            // Only the first helper passed to execute is used.
            PersistentStoreHelper dbHelper = dbHelpers[0];
            dbHelper.openReadableStore(); // opens the database before the listener runs
            // The listener runs on the background thread, so configuration parsing and the
            // readiness insert happen off the main thread.
            listener.onFinish();
            return null;
        }
    }
}

package com.weltaza.astro.filesystem.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.weltaza.astro.filesystem.index.FileIndexDatabase.IndexSchema.IndexColumn;
import com.weltaza.astro.util.AppInfoUtil;
import com.weltaza.astro.util.SqlUtils;

import java.io.File;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.AppLog;
import unnamed.AppUtil;
import unnamed.ObjectPool;
import unnamed.StatementCache;

/**
 * An {@link SQLiteOpenHelper} for the file index database kept in the external cache directory.
 */
@SuppressLint("NewApi")
public final class FileIndexDatabase extends SQLiteOpenHelper {
    /**
     * Built once from IndexColumn.COLUMNS. _id receives NULL so SQLite assigns the row id, and
     * each later column gets one ? placeholder. With 18 columns that is NULL plus 17 placeholders,
     * numbered 1 to 17, matching each later column's ordinal.
     */
    private static final String insertSql;

    static {
        final StringBuilder builder = new StringBuilder(100);

        builder.append("INSERT OR REPLACE INTO file_index VALUES (NULL,");

        // The exit test sits after the append, so a comma falls only between placeholders: i runs
        // from 1 to 17, giving one ? per pass.
        for (int i = 1, endValue = IndexColumn.COLUMNS.size(); ; ) {
            builder.append('?');
            if (++i < endValue) {
                builder.append(',');
            } else {
                break;
            }
        }

        builder.append(");");

        insertSql = builder.toString();
    }

    /**
     * Resolves an absolute path under the external cache directory, which SQLiteOpenHelper accepts
     * in place of a plain database name.
     */
    private static String getDatabasePath(Context context) {
        final File databaseFile = new File(context.getExternalCacheDir(), "astro_file_index");
        return databaseFile.getAbsolutePath();
    }

    /**
     * Compiled statements cached per SQL string for this helper; close releases them before the
     * connection closes.
     */
    final StatementCache statements = new StatementCache(this);

    /**
     * Turns a value into a GLOB prefix pattern, for example /sdcard/a into /sdcard/a*.
     */
    final AppendWildcardFunction appender = new AppendWildcardFunction();

    /**
     * Version 3 drives onUpgrade. From Jelly Bean, WAL is enabled here; older releases get it in
     * onOpen.
     */
    @SuppressLint("NewApi")
    FileIndexDatabase(Context context) {
        super(context, getDatabasePath(context), null, 3);
        if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            setWriteAheadLoggingEnabled(true);
        }
    }

    /**
     * Statements are released first because they belong to the connection that super.close shuts.
     */
    @Override
    public synchronized void close() {
        statements.close();
        super.close();
    }

    /**
     * Closes the helper on collection, so the statements and connection are released even without
     * an explicit close.
     */
    @Override
    protected void finalize() {
        close();
    }

    /**
     * Copies the database file and its -wal and -shm side files from the external cache into
     * astro/backup on external storage, under astro_index.db names. mkdirs is harmless when the
     * folder already exists.
     */
    public static void backupDatabase(Context context) {

        File astroDir = new File(Environment.getExternalStorageDirectory() + "/astro/backup");
        astroDir.mkdirs();

        File astroFile = new File(astroDir, "astro_index.db");
        File astroFileWal = new File(astroDir, "astro_index.db-wal");
        File astroFileShm = new File(astroDir, "astro_index.db-shm");

        File dbFile = new File(context.getExternalCacheDir(), "astro_file_index");
        File dbWalFile = new File(context.getExternalCacheDir(), "astro_file_index-wal");
        File dbShmFile = new File(context.getExternalCacheDir(), "astro_file_index-shm");

        AppUtil.copyFile(dbFile, astroFile);
        AppUtil.copyFile(dbWalFile, astroFileWal);
        AppUtil.copyFile(dbShmFile, astroFileShm);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Creates the table, then indexes on parent, on deleted, and on parent with mimetype, then the
     * delete_children trigger. Runs from onCreate and from rebuild after dropTables.
     */
    public void createTables(SQLiteDatabase db) {

        AppLog.info(this, "Creating index table");

        AppLog.verbose(this, "Executing sql: ", IndexSchema.getCreateTableSql());

        db.execSQL(IndexSchema.getCreateTableSql());

        createIndex(db, IndexColumn.PARENT);
        createIndex(db, IndexColumn.DELETED);
        createIndex(db, IndexColumn.PARENT, IndexColumn.MIMETYPE);

        // Deleting a row also deletes every row whose parent starts with its uri
        db.execSQL("CREATE TRIGGER delete_children " +
                "DELETE ON file_index " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM file_index " +
                "WHERE " + IndexColumn.PARENT.toString() + " GLOB old." + IndexColumn.URI.toString() +
                " || '*'; END;");
    }

    /**
     * Both drops use if exists, so rebuild also works on a database that never had the table.
     */
    public void dropTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists file_index");
        db.execSQL("drop trigger if exists delete_children");
    }

    /**
     * Names the index after its columns. For example, PARENT and MIMETYPE give
     * idx_file_index_parent_mimetype on file_index (parent,mimetype), because IndexColumn.toString
     * returns the SQL name.
     */
    private void createIndex(SQLiteDatabase db, IndexColumn... columns) {
        StringBuilder builder = new StringBuilder(100);
        builder.append("CREATE INDEX idx_file_index");

        for (IndexColumn column : columns) {
            builder.append('_');
            builder.append(column);
        }

        builder.append(" on file_index (");
        Joiner.on(',').appendTo(builder, columns);
        builder.append(");");

        db.execSQL(builder.toString());
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.verbose(this, "onUpgrade - oldVersion: ", oldVersion, "\tnewVersion: ", newVersion);
        // Switches on oldVersion only. Versions 0 and 1 rebuild the table and lose every row.
        // Version 2 deletes googledrive rows and falls through to default. Any other version
        // leaves the data untouched.
        switch (oldVersion) {
            case 0:
            case 1:
                rebuild(db);
                break;
            case 2:
                // The bound pattern googledrive% matches any uri starting with that prefix;
                // SQLite's default LIKE ignores ASCII case.
                String sql = IndexColumn.URI.toString() + " LIKE ?";
                String pattern = "googledrive" + "%";
                db.delete("file_index", sql, new String[]{pattern});
            default:
                break;
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            if (!db.isReadOnly()) {
                Cursor cursor = db.rawQuery("PRAGMA journal_mode = WAL", null);
                cursor.close();
            }
        }
    }

    /**
     * Inserts every map inside one transaction, non-exclusive from Honeycomb up. An exception
     * skips setTransactionSuccessful and rolls back all rows from this call. Each entry binds at
     * its column's ordinal, which lines up with insertSql's placeholders. Bindings stay on the
     * reused statement between rows, so a column absent from a later map keeps the value bound for
     * an earlier one.
     */
    @SuppressLint("NewApi")
    public <T> void insertRows(final Collection<EnumMap<IndexColumn, T>> collection) {
        final SQLiteDatabase database = getWritableDatabase();
        if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            database.beginTransactionNonExclusive();
        } else {
            database.beginTransaction();
        }

        // The pooled statement goes back to the cache in finally, before the transaction ends.
        final ObjectPool.PooledObject<SQLiteStatement> poolObject = statements.getEntry(insertSql).acquire();
        try {
            for (final EnumMap<IndexColumn, T> map : collection) {
                for (final EnumMap.Entry<IndexColumn, T> entry : map.entrySet()) {
                    SqlUtils.bindValue(poolObject.object, entry.getKey().getIndex(), entry.getValue());
                }
                poolObject.object.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            poolObject.close();
            database.endTransaction();
        }
    }

    /**
     * Binds values in iteration order to placeholders 1, 2 and so on. Returns the changed-row
     * count from Honeycomb up, and -1 below it, where execute reports no count.
     */
    @SuppressLint("NewApi")
    public int executeUpdate(String sql, Collection<?> values) {
        int rowsAffected = -1;

        final ObjectPool.PooledObject<SQLiteStatement> statement = statements.getEntry(sql).acquire();
        try {
            int index = 1;
            for (Object value : values) {
                SqlUtils.bindValue(statement.object, index++, value);
            }
            if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                rowsAffected = statement.object.executeUpdateDelete();
            } else {
                statement.object.execute();
            }
        } finally {
            statement.close();
        }

        return rowsAffected;
    }


    /**
     * Drops and recreates the table on the writable connection, discarding all indexed rows.
     */
    public void reset() {
        rebuild(getWritableDatabase());
    }

    /**
     * Drop and create share one transaction, so a failure between them leaves the old table in
     * place.
     */
    public void rebuild(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            dropTables(sqLiteDatabase);
            createTables(sqLiteDatabase);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns the writable connection, so reads never get a separate read-only database.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * A {@link Function} that appends {@code *} to the string form of an object.
     */
    static final class AppendWildcardFunction implements Function<Object, String> {

        @Override
        public String apply(Object o) {
            return appendWildcard(o);
        }

        /**
         * Appends * so the result works as a GLOB prefix. o must be non-null because toString is
         * called on it.
         */
        public String appendWildcard(Object o) {
            return o.toString().concat("*");
        }
    }

    public static final class IndexSchema {
        /**
         * Produces CREATE TABLE file_index (_id INTEGER PRIMARY KEY COLLATE BINARY,uri TEXT UNIQUE
         * COLLATE BINARY,...). Every column gets a COLLATE clause because the two-argument
         * constructor defaults to BINARY. next() is called before hasNext(), so COLUMNS must not
         * be empty.
         */
        public static final String getCreateTableSql() {
            final StringBuilder builder = new StringBuilder(200);

            builder.append("CREATE TABLE file_index (");

            for (Iterator<IndexColumn> columns = IndexColumn.COLUMNS.iterator(); ; ) {
                final IndexColumn column = columns.next();

                builder.append(column.name);
                builder.append(' ');
                builder.append(column.type);
                builder.append(" COLLATE ");
                builder.append(column.collation);

                if (columns.hasNext()) {
                    builder.append(',');
                } else {
                    break;
                }
            }

            builder.append(");");

            return builder.toString();
        }

        /**
         * Declaration order fixes both the table's column order and, through ordinal, the bind
         * positions used by insertRows. Reordering, adding or removing constants changes both at
         * once, while existing tables keep their layout until onUpgrade alters them.
         */
        @SuppressWarnings("ImmutableEnumChecker")
        public enum IndexColumn {
            _ID("_id", "INTEGER PRIMARY KEY"),
            URI("uri", "TEXT UNIQUE", "BINARY"),
            PARENT("parent", "TEXT", "BINARY"),
            NAME("name", "TEXT", "BINARY"),
            NAME_LOWER("nameLower", "TEXT", "BINARY"),
            MIMETYPE("mimetype", "TEXT", "BINARY"),
            PATH("path", "TEXT", "BINARY"),
            SIZE("size", "INTEGER"),
            LAST_MODIFIED("lastModified", "INTEGER"),
            IS_DIR("isDirectory", "INTEGER"),
            IS_FILE("isFile", "INTEGER"),
            EXISTS("fileExists", "INTEGER"),
            IS_HIDDEN("isHidden", "INTEGER"),
            PERMISSIONS("permissions", "TEXT"),
            EXTRAS("extras", "BLOB"),
            CATEGORY("category", "TEXT"),
            TIMESTAMP("timestamp", "INTEGER"),
            DELETED("deleted", "INTEGER");

            public static final Set<IndexColumn> COLUMNS = Sets.immutableEnumSet(
                    EnumSet.allOf(IndexColumn.class));

            public final String name;
            public final String type;
            public final String collation;

            IndexColumn(String name, String type) {
                this(name, type, "BINARY");
            }

            IndexColumn(String name, String type, String collation) {
                this.name = name;
                this.type = type;
                this.collation = collation;
            }

            /**
             * For every column after _ID, the ordinal equals its ? position in insertSql: URI is 1
             * and DELETED is 17.
             */
            public int getIndex() {
                return ordinal();
            }

            /**
             * Returns the SQL column name, which createIndex, the trigger text and onUpgrade
             * concatenate into SQL.
             */
            @Override
            public String toString() {
                return name;
            }
        }
    }
}

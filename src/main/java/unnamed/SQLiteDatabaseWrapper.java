/*
 * Adapts an Android SQLiteDatabase to the SqlDatabase interface. Each data call (insert, update,
 * delete, both query forms, rawQuery and execSQL) first checks whether a transaction is open.
 * Outside a transaction it repeats the call for as long as it throws
 * SQLiteDatabaseLockedException, logging each attempt. Inside a transaction it makes the call
 * once, so the lock exception reaches the code that holds the transaction. The transaction and
 * version methods delegate directly.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

public class SQLiteDatabaseWrapper implements SqlDatabase {
    private static final String TAG = "SQLiteDatabaseWrapper";
    /**
     * The wrapper does not open or close this database; whoever created it owns its lifecycle.
     */
    private SQLiteDatabase database;

    SQLiteDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void beginTransaction() {
        this.database.beginTransaction();
    }

    public void endTransaction() {
        this.database.endTransaction();
    }

    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return this.database.inTransaction();
    }

    /**
     * Returns the row id that SQLiteDatabase.insert reports, and -1 stays the value for a failed
     * insert.
     */
    public long insert(String tableName, String insertSQL, ContentValues insertValues) {
        if (!this.database.inTransaction()) {
            long id = -1;
            int retryCount = 0;

            while (true) {
                try {
                    id = this.database.insert(tableName, insertSQL, insertValues);

                    break;
                } catch (SQLiteDatabaseLockedException ce) {
                    TbirdLogger.logWarning(TAG, FormatUtil.format("insert() - SQLiteDatabaseLockedException (attempt %d): %s", ++retryCount, ce.getMessage()));
                }
            }

            return id;
        } else {
            return this.database.insert(tableName, insertSQL, insertValues);
        }
    }

    /**
     * Returns the number of affected rows; criteriaArray fills the "?" placeholders in
     * criteriaClause.
     */
    public int update(String tableName, ContentValues values, String criteriaClause, String[] criteriaArray) {
        if (!this.database.inTransaction()) {
            int rows = 0;
            int retryCount = 0;

            while (true) {
                try {
                    rows = this.database.update(tableName, values, criteriaClause, criteriaArray);

                    break;
                } catch (SQLiteDatabaseLockedException ce) {
                    TbirdLogger.logWarning(TAG, FormatUtil.format("update() - SQLiteDatabaseLockedException (attempt %d): %s", ++retryCount, ce.getMessage()));
                }
            }

            return rows;
        } else {
            return this.database.update(tableName, values, criteriaClause, criteriaArray);
        }
    }

    /**
     * Returns the number of deleted rows. The retry loop only returns once a call has completed
     * without a lock exception.
     */
    public int delete(String tableName, String criteriaClause, String[] criteriaArray) {
        if (!this.database.inTransaction()) {
            int rows = 0;
            int retryCount = 0;

            while (true) {
                try {
                    rows = this.database.delete(tableName, criteriaClause, criteriaArray);

                    break;
                } catch (SQLiteDatabaseLockedException ce) {
                    TbirdLogger.logWarning(TAG, FormatUtil.format("delete() - SQLiteDatabaseLockedException (attempt %d): %s", ++retryCount, ce.getMessage()));
                }
            }

            return rows;
        } else {
            return this.database.delete(tableName, criteriaClause, criteriaArray);
        }
    }

    /**
     * The returned Cursor belongs to the caller, who must close it; the same holds for the
     * rawQuery method.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (!this.database.inTransaction()) {
            Cursor cursor = null;
            int retryCount = 0;

            while (true) {
                try {
                    cursor = this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

                    break;
                } catch (SQLiteDatabaseLockedException ce) {
                    TbirdLogger.logWarning(TAG, FormatUtil.format("query() - SQLiteDatabaseLockedException (attempt %d): %s", ++retryCount, ce.getMessage()));
                }
            }

            return cursor;
        } else {
            return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
    }

    /**
     * Same as the full query with no row limit, so it inherits the same retry rule.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return this.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (!this.database.inTransaction()) {
            Cursor cursor = null;
            int retryCount = 0;

            while (true) {
                try {
                    cursor = this.database.rawQuery(sql, selectionArgs);

                    break;
                } catch (SQLiteDatabaseLockedException ce) {
                    TbirdLogger.logWarning(TAG, FormatUtil.format("rawQuery() - SQLiteDatabaseLockedException (attempt %d): %s", ++retryCount, ce.getMessage()));
                }
            }

            return cursor;
        } else {
            return this.database.rawQuery(sql, selectionArgs);
        }
    }

    /**
     * Has nothing to return, so the loop only ends once execSQL runs without a lock exception;
     * other SQL errors leave the loop and propagate.
     */
    public void execSQL(String sql) {
        if (!this.database.inTransaction()) {
            int retryCount = 0;

            while (true) {
                try {
                    this.database.execSQL(sql);

                    break;
                } catch (SQLiteDatabaseLockedException ce) {
                    TbirdLogger.logWarning(TAG, FormatUtil.format("execSQL() - SQLiteDatabaseLockedException (attempt %d): %s", ++retryCount, ce.getMessage()));
                }
            }
        } else {
            this.database.execSQL(sql);
        }
    }

    public int getVersion() {
        return this.database.getVersion();
    }
}

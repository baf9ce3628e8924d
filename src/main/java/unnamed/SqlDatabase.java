package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * SqlDatabase interface for any SQL databases which provides common data
 * access construct.
 *
 */
public interface SqlDatabase {
    /**
     * Gets the version of the SQL database.
     * @return the current database version
     */
    int getVersion();

    /**
     * Checks whether the database is in the transaction mode.
     * @return true if the database is in the transaction mode; otherwise false
     */
    boolean inTransaction();

    /**
     * Begins a transaction.
     */
	void beginTransaction();

    /**
     * Executes the sql query.
     * @param sql query to be executed
     */
    void execSQL(final String sql) ;

    /**
     * Executes the query to get the data from DB.
     * @param sql the SQL query
     * @param selectionArgs query selection parameters
     * @return Cursor over the result set
     */
    Cursor rawQuery(final String sql,
                    final String[] selectionArgs) ;

    /**
     * Executes a SQL SELECT query.
     * @param table is the table name to compile the query against
     * @param columns is list of columns to include in the result
     * @param selection is the where clause
     * @param selectionArgs is the where clause arguments
     * @param groupBy the group by clause
     * @param having the having clause
     * @param orderBy how to order the rows
     * @param limit limits the number of rows returned by the query
     * @return cursor over the result set;
     */
    Cursor query(
            final String table,
            final String[] columns,
            final String selection,
            final String[] selectionArgs,
            final String groupBy,
            final String having,
            final String orderBy,
            final String limit) ;

    /**
     * Executes a SQL SELECT query.
     * @param table is the table name to compile the query against
     * @param columns is list of columns to include in the result
     * @param selection is the where clause
     * @param selectionArgs is the where clause arguments
     * @param groupBy the group by clause
     * @param having the having clause
     * @param orderBy how to order the rows
     * @return cursor over the result set;
     */
    Cursor query(final String table,
                 final String[] columns,
                 final String selection,
                 final String[] selectionArgs,
                 final String groupBy,
                 final String having,
                 final String orderBy) ;

    /**
     * Executes a SQL INSERT query.
     * @param table is the table name to insert the row into.
     * @param nullColumnHack name of a column that may be set to null when
     * the values are empty; may be <code>null</code>
     * @param values this map contains the initial column values for the row.
     * The keys should be the column names and the values the column values
     * @return the row ID of the newly inserted row
     */
    long insert(final String table, final String nullColumnHack,
                final ContentValues values);

    /**
     * Executes a SQL UPDATE query.
     * @param table table is the table name to compile the query against
     * @param contentValues set of values to be update for the table associated
     * with this update
     * @param whereClause is the where clause
     * @param whereArgs is the where clause arguments
     * @return the number of rows affected
     */
    int update(final String table, final ContentValues contentValues,
               final String whereClause, final String[] whereArgs);

    /**
     * Executes a SQL DELETE query.
     * @param table is the table name to compile the query against
     * @param whereClause is the where clause
     * @param whereArgs is the where clause arguments
     * @return the number of rows affected
     */
    int delete(final String table, final String whereClause,
               final String[] whereArgs);

    /**
     * Marks the current transaction as successful.
     */
    void setTransactionSuccessful();

    /**
     * Ends a transaction.
     */
    void endTransaction();
}

/*
 * Pool of compiled statements for one SQL string. create compiles a new statement on the helper's
 * writable database, and close closes every pooled statement and empties the pool.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;

/**
 * A pool of compiled statements for one SQL string, held as a value of a LoadingCache.
 */
public class StatementPool extends ObjectPool<SQLiteStatement> implements Closeable {
	
	
	@Override
	protected SQLiteStatement create() {
		return createStatement();
	}

	
	private final SQLiteOpenHelper dbHelper;
	private final String sql;
	
	public StatementPool(SQLiteOpenHelper dbHelper, String sql)
	{
		this.dbHelper = dbHelper;
		this.sql = sql;
	}

	protected SQLiteStatement createStatement()
	{
		// getWritableDatabase may open or upgrade the database on first use, so the first create
		// can take longer.
		return dbHelper.getWritableDatabase().compileStatement(sql);
	}
	
	@Override
	public void close() {
		for (PooledObject<SQLiteStatement> statement : pool) {
			SQLiteStatement stmt = statement.object;
			stmt.close();
		}
		// Clearing after closing keeps closed statements from being handed out again.
		pool.clear();
	}
}

package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

/**
 * SQLStatement caching for use on a single SQLiteOpenHelper instance.
 * Each SQL string maps to a pool of compiled statements; entries expire 10 minutes after last access.
 */
public class StatementCache extends CacheLoader<String, StatementPool> implements RemovalListener<String, StatementPool>, Closeable {
	
	final SQLiteOpenHelper dbHelper;
	final LoadingCache<String,StatementPool> cache;
	
	@Override
	public StatementPool load(String key) {
		return createEntry(key);
	}
	
	public StatementCache(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		// This object is the cache's loader, so a miss calls load and builds a new pool. An entry
		// not read for 10 minutes is evicted.
		this.cache = CacheBuilder.newBuilder().concurrencyLevel(3).expireAfterAccess(10, TimeUnit.MINUTES).removalListener(this).build(this);
	}
	/**
	 * Create or retrieve an entry from the cached statements pool
	 * @param sql the SQL string to create from
	 * @return a pool of cached statements
	 */
	public StatementPool getEntry(String sql) {
		// getUnchecked wraps a loader failure in an unchecked exception. The same SQL string
		// returns the same pool until that entry is evicted.
		return cache.getUnchecked(sql);
	}
	/**
	 * Invalidates all entries in the cache; each removed entry is closed.
	 */
	@Override
	public void close() {
		cache.invalidateAll();
	}
	
	/**
	 * Closes a statement pool when the loading cache removes it.
	 */
	@Override
	public void onRemoval(RemovalNotification<String, StatementPool> removal) {
		removal.getValue().close();
	}
	
	/**
	 * Create a new cache entry using dbHelper and the sql command.
	 * @param sql SQL string to create the new cache entry from.
	 * @return a new statement pool
	 */
	public StatementPool createEntry(String sql) {
		// The pool's own constructor only stores the helper and the SQL string.
		return new StatementPool(dbHelper, sql);
	}
}

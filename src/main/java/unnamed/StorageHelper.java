/*
 * Picks a cache root and creates cache entries under it. Plain copies are kept in a map by URI and
 * reused while fresh. Observed entries are appended to a list and are not looked up again in this
 * class. Each entry gets its own random folder under the cache root's filesystem folder.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.weltaza.astro.filesystem.FileSystemRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class StorageHelper
{
	/**
	 * Maps a URI to its latest plain copy; a new copy replaces the old value.
	 */
	HashMap<Uri, CacheEntry> entries = new HashMap<Uri, CacheEntry>();
	/**
	 * Observed entries in the order they were created.
	 */
	LinkedList<CacheEntry> watchedEntries = new LinkedList<CacheEntry>();
	private String cacheDir;

	public StorageHelper(Context context )
	{
		// External cache storage is preferred; getExternalCacheDir returns null when that storage
		// is unavailable.
		File cache = context.getExternalCacheDir();
		if( cache == null )
		{
			AppLog.warn( this, "External Cache not available, trying internal" );
			cache = context.getCacheDir();
		}
			
		// If neither directory is available, cacheDir stays null.
		if( cache == null )
		{
			AppLog.warn( this, "Could not initialize Cache dir" );
		}
		else
		{
			cacheDir = cache.getAbsolutePath();
			// Example: /x/cache and /x/cache/ both give /x/cache/filesystem/; the trailing slash
			// is needed because entries append their UUID folder directly.
			if (cacheDir.endsWith("/"))
			{
				cacheDir = cacheDir + "filesystem/";
			}
			else
			{
				cacheDir = cacheDir + "/filesystem/"; 
			}
			final File baseCachDir = new File(cacheDir);
			baseCachDir.mkdirs();
			AppLog.debug( this, "baseCachDir:", baseCachDir.getAbsolutePath() );
		}
	}

	public String getCachedPath( final Uri fileUri, final FileSystemRegistry mFileSystemRegistry, final ProgressListener progressListener )
			throws ParcelableException
	{
		CacheEntry cached = entries.get(fileUri);
		if (cached != null)
		{
			// A missing or stale entry falls through to a fresh copy.
			if (!cached.isStale(mFileSystemRegistry))
			{
				return cached.getPath();
			}
		}
		// Each new copy goes into a new folder under cacheDir.
		CopyEntry entry = new CopyEntry(fileUri, mFileSystemRegistry, cacheDir, progressListener);
		entries.put(fileUri, entry);
		return entry.getPath();
	}
		
	public CacheEntry createObservedEntry( final Uri fileUri, final FileSystemRegistry mFileSystemRegistry, final ProgressListener progressListener )
			throws ParcelableException
	{
		CacheEntry entry = new ObservedFileEntry(fileUri, mFileSystemRegistry, cacheDir, progressListener);
		// Added at the end, so the list keeps creation order.
		watchedEntries.addLast(entry);
		return entry;
	}
	
	public String cacheObservedCopy( final Uri fileUri, final FileSystemRegistry mFileSystemRegistry, final ProgressListener progressListener )
			throws ParcelableException
	{
		CacheEntry entry = new ObservedCopyEntry(fileUri, mFileSystemRegistry, cacheDir, progressListener);
		watchedEntries.addLast(entry);
		// Only the path is returned; the entry is kept in watchedEntries.
		return entry.getPath();
	}
}

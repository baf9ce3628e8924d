/*
 * Creates an empty file with the source's name in a fresh cache folder, for any URI scheme, and
 * watches it with a FileObserver. Access and finished-write events drive isStale and
 * checkWriteFinished as in the observed copy, and writeBack copies the local file over the source.
 * purge stops watching and deletes the folder.
 */
package unnamed;

import android.net.Uri;
import android.os.FileObserver;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ObservedFileEntry implements CacheEntry
{
	String path;
	private final Uri uri;
	FileObserver observer;
	long lastAccessTime;
	long writeFinishTime;

	public ObservedFileEntry(final Uri uri, final FileSystemRegistry mFileSystemRegistry, String baseCacchDir,
			final ProgressListener progresslistener) throws ParcelableException
	{
		this.uri = uri;
		// A fresh UUID subfolder per entry keeps sources with equal names apart.
		baseCacchDir += UUID.randomUUID().toString() + "/";
		final File cacchDir = new File(baseCacchDir);
		cacchDir.mkdirs();
		final FileInfo info = mFileSystemRegistry.getFile(uri).getInfo();

		try
		{
			// appendPath encodes the name, so "a b" is stored as "a%20b", and a slash is encoded
			// and cannot lead out of the folder.
			final Uri sdcardCacche = Uri.parse(baseCacchDir).buildUpon().appendPath(info.name).build();
			final File tempFile = new File(sdcardCacche.toString());
			tempFile.createNewFile();
			
			if (tempFile.getAbsolutePath() != null)
			{
				path = tempFile.getAbsolutePath();
			}
			else
			{
				path = sdcardCacche.toString();
			}	
			lastAccessTime = System.currentTimeMillis();
			// Long.MAX_VALUE means no finished write is pending yet.
			writeFinishTime = Long.MAX_VALUE;
			///1 == FileObserver.ACCESS
			///8 == FileObserver.CLOSE_WRITE
			observer = new FileObserver(path, 0x08 | 0x01 ) {
				@Override
				public void onEvent(int event, String file) {
					switch (event) {
					case 0x01:
						lastAccessTime = System.currentTimeMillis();
						break;
					case 0x08:
						writeFinishTime = System.currentTimeMillis();
						break;
					}
				}
			};
			// Watching starts after the file is created, so its creation is not reported.
			observer.startWatching();
		} catch (final IOException e)
		{
			AppLog.error(this, e);
			// If the file cannot be created, the source URI and the cause are passed up as a
			// FileOperationException.
			throw new FileOperationException(uri, e);
		}
	}

	/**
	 * Stale when not accessed for five minutes and no write has just finished.
	 */
	@Override
	public boolean isStale(final FileSystemRegistry mFileSystemRegistry)
	{
		// Five minutes is 300000 ms; an entry last accessed 299999 ms ago is not stale.
		return ((System.currentTimeMillis() - lastAccessTime > 5 * 60 * 1000) && !checkWriteFinished());
	}
    /**
     * Reports a finished write once: true only when the write finished more than 256 ms ago, after
     * which the mark is cleared.
     */
    public boolean checkWriteFinished()
    {
    	if (System.currentTimeMillis() - writeFinishTime > 256)
		{
    		//Reset writeFinish to nullify this check until next time the file is written to. (event occurs)
    		writeFinishTime = Long.MAX_VALUE;
    		return true;
		}
    	return false;
    }
	/**
	 * Copies the cached file back to its source.
	 */
	@Override
	public void writeBack(FileSystemRegistry mFileSystemRegistry) throws ParcelableException
	{
		// Looked up before the try, so a lookup failure propagates unchanged.
		final FileSource fileSource = mFileSystemRegistry.getFile(uri);
			
		// Cleared before copying, so the write being sent back is not reported again.
		writeFinishTime = Long.MAX_VALUE;
		try
		{
			File cachedFile = new File(path);
			final InputStream cachedFileStream = new FileInputStream(cachedFile);
			final OutputStream cloudOutputStream = fileSource.getOutputStream(cachedFile.length());
			AstroUtils.copyStream(cachedFileStream, cloudOutputStream, null, null, 0, false);
		}
		catch (final IOException e)
		{
			AppLog.error(this, e);
			throw new FileOperationException(uri, e);
		}
		catch (InterruptedException e)
		{
			// An interrupted copy is logged, and writeBack returns normally.
			AppLog.wtf(ObservedFileEntry.class , e);
		}
	}

	@Override
	public void purge()
	{
		// The constructor either sets observer or throws, so it is set on any built entry.
		observer.stopWatching();
		FileUtil.deleteRecursively(new File(path).getParentFile());
	}

	@Override
	public String getPath()
	{
		return this.path;
	}
}

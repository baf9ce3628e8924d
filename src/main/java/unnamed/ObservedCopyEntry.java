/*
 * Copies a non-file URI into a fresh cache folder, adding an extension for its mimetype, and
 * watches the copy with a FileObserver. Observer events update the last access time and the time a
 * write finished; isStale and checkWriteFinished use these to decide when the entry may go, and
 * writeBack copies the cached file over the source. A file-scheme URI is used where it is, gets no
 * observer, and writeBack and purge do nothing for it.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ObservedCopyEntry implements CacheEntry {

	String path;
	private final Uri uri;
	/**
	 * Stays null unless the copy succeeds; purge checks it before stopping.
	 */
	FileObserver observer = null;
	/**
	 * Both times are in milliseconds; writeFinishTime holds Long.MAX_VALUE while no finished write
	 * is pending.
	 */
	long lastAccessTime;
	long writeFinishTime;

	public ObservedCopyEntry(final Uri uri, final FileSystemRegistry mFileSystemRegistry, String baseCacchDir,
			final ProgressListener progressListener) throws ParcelableException {
		this.uri = uri;
		if (uri.getScheme().equals("file"))
		{
			path = uri.getPath();
		}
		else
		{
			// A fresh UUID subfolder per entry keeps sources with equal names apart.
			baseCacchDir += UUID.randomUUID().toString() + "/";
			final File cacchDir = new File(baseCacchDir);
			cacchDir.mkdirs();
			final FileSource fileSource = mFileSystemRegistry.getFile(uri);

			final FileInfo info = fileSource.getInfo();
			try
			{
				// The extension is added before the name check, so the checked name is the one
				// used on disk.
				final String fileName = MimeType.appendExtension(info.name, info.mimetype);
				
				
				final File tempFile = cacheFile(cacchDir, fileName);
				
				tempFile.createNewFile();
				path = tempFile.getAbsolutePath();
				final InputStream sourceSteam = fileSource.getInputStream();
				final OutputStream cachedFileStream = new FileOutputStream(tempFile);
				AstroUtils.copyStream(sourceSteam, cachedFileStream, null, progressListener, info.size);

				lastAccessTime = System.currentTimeMillis();
				// Long.MAX_VALUE makes the current time minus writeFinishTime negative, so
				// checkWriteFinished reports false until a finished write is observed.
				writeFinishTime = Long.MAX_VALUE;
				///1 == FileObserver.ACCESS
				///8 == FileObserver.CLOSE_WRITE
				observer = new FileObserver(path, 0x08 | 0x01 ) {
					@Override
					public void onEvent(int event, String file) {
						// FileObserver delivers events on its own thread, so these fields are
						// shared between that thread and callers of isStale.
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
				// Watching starts only after the copy, so the copy's own writes are not reported.
				observer.startWatching();

			}
			catch (final IOException e)
			{
				AppLog.error(this, e);
				// A failed read or a refused name leaves no entry behind: its folder is deleted
				// and the caller gets the error.
				FileUtil.deleteRecursively(cacchDir);
				throw new FileOperationException(uri, e);
			}
			catch (InterruptedException e)
			{
				AppLog.debug(this, "Thread was interrupted, purging cache item");
				purge();
			}
		}
	}

	/**
	 * Stale when not accessed for five minutes and no write has just finished.
	 */
	@Override
	public boolean isStale(final FileSystemRegistry mFileSystemRegistry) {
		// Example: last access six minutes ago and a write finished one second ago gives true for
		// the first test, but checkWriteFinished returns true, so the entry is not stale; that
		// call clears the mark, so the next check can report stale.
		return ((System.currentTimeMillis() - lastAccessTime > 5 * 60 * 1000) && !checkWriteFinished());
	}
    /**
     * Returns true once more than 256 ms have passed since a finished write, then clears the mark,
     * so each finished write is reported once; with no pending write it returns false.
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
		// A file-scheme entry is the source itself, so there is nothing to copy back.
		if ((uri.getScheme().equals("file")))
		{
			return;
		}
		// A failed lookup or copy propagates, so the caller keeps the cached edits.
		final FileSource fileSource = mFileSystemRegistry.getFile(uri);
			
		// The mark is cleared before copying, so the write just being handled is not reported
		// again.
		writeFinishTime = Long.MAX_VALUE;
		try
		{
			File cachedFile = new File(path);
			final InputStream cachedFileStream = new FileInputStream(cachedFile);
			// The output stream is opened with the cached file's length as its size hint.
			final OutputStream cloudOutputStream = fileSource.getOutputStream(cachedFile.length());
			// No progress listener or total is passed for the copy back.
			AstroUtils.copyStream(cachedFileStream, cloudOutputStream, null, null, 0, false);
		}
		catch (final IOException e)
		{
			AppLog.error(this, e);
			throw new FileOperationException(uri, e);
		}
		catch (NullPointerException e)
		{
			// A NullPointerException or an interrupt is only logged, so writeBack returns normally
			// in those cases.
			AppLog.error(this, e);
		}
		catch (InterruptedException e)
		{
			AppLog.error(ObservedCopyEntry.class , e);
		}
	}

	@Override
	public void purge() {
		if ((uri.getScheme().equals("file")))
		{
			return;
		}
		// observer is still null if the copy failed or was interrupted, since purge is then called
		// from the constructor.
		if (observer != null)
		{
			observer.stopWatching();
		}
		// Removes the UUID folder that holds the copy.
		FileUtil.deleteRecursively(new File(path).getParentFile());
	}

	@Override
	public String getPath() {
		return this.path;
	}

	private static File cacheFile(File dir, String name) throws IOException {
		final File file = new File(dir, name);
		// The name must not lead out of the folder; for "../x" the canonical parent is the folder
		// above, so the name is refused.
		if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile()))
		{
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

}

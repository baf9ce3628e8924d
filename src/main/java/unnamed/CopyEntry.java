/*
 * Gives a local file path for a source URI. A file-scheme URI is used where it is; any other URI
 * is copied once into its own random-named folder under the given cache directory. Staleness
 * compares the copy's modification time with the source's. writeBack does nothing, and purge
 * deletes the copy's folder, so each copied entry owns one folder.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CopyEntry implements CacheEntry {

	String path;
	private final Uri uri;

	public CopyEntry(final Uri uri, final FileSystemRegistry mFileSystemRegistry, String baseCacheDir,
			final ProgressListener progressListener) throws ParcelableException {
		 this.uri = uri;
		
		// purge repeats this scheme test: a file URI never gets a folder of its own, so purge must
		// not delete the parent of the user's file.
		if (uri.getScheme().equals("file"))
		{
			path = uri.getPath();
		}
		else
		{
			// A fresh UUID subfolder per entry keeps two sources with the same name apart, e.g.
			// two sources both named a.txt end up in different folders.
			baseCacheDir += UUID.randomUUID().toString() + "/";
			final File cacheDir = new File(baseCacheDir);
			cacheDir.mkdirs();
			final FileSource fileSource = mFileSystemRegistry.getFile(uri);

			final FileInfo info = fileSource.getInfo();
			try
			{
				// cacheFile refuses names that would leave the folder; its IOException sends
				// control to the catch below, which deletes the folder.
				final File tempFile = cacheFile(cacheDir, info.name);
				tempFile.createNewFile();
				// path is set before the copy starts, so purge after an interrupt can still find
				// the folder through it.
				path = tempFile.getAbsolutePath();
				final InputStream sourceStream = fileSource.getInputStream();
				final OutputStream cachedFileStream = new FileOutputStream(tempFile);
				// Progress is reported against info.size as the expected total.
				AstroUtils.copyStream(sourceStream, cachedFileStream, null, progressListener, info.size);

			}
			catch (final IOException e)
			{
				AppLog.error(this, e);
				// A failed read or a refused name leaves no entry behind: its folder is deleted
				// and the caller gets the error.
				FileUtil.deleteRecursively(cacheDir);
				throw new FileOperationException(uri, e);
			}
			catch (InterruptedException e)
			{
				AppLog.debug(this, "Interrupted while caching file, purging cache entry");
				// The interrupt is not rethrown: the folder is removed and construction still
				// completes.
				purge();
			}
		}
	}


	/**
	 * A cached copy is stale when the source file was modified after it.
	 */
	@Override
	public boolean isStale(final FileSystemRegistry mFileSystemRegistry) {
		try
		{
			final FileSource fileSource = mFileSystemRegistry.getFile(uri);
			FileInfo newInfo = fileSource.getInfo();
			File cachedFile = new File(path);
			// Example: a copy modified at 1000 ms and a source at 1200 ms gives 1000 >= 1200
			// false, so the entry is stale; equal times count as fresh.
			return !(cachedFile.lastModified() >= newInfo.lastModified);
		} catch (ParcelableException e)
		{
			AppLog.error(this, e);
		}

		// Any lookup failure counts as stale, so the caller makes a new copy.
		return true;
	}

	/**
	 * Nothing is sent back to the source; changes to the copy stay local.
	 */
	@Override
	public void writeBack(FileSystemRegistry mFileSystemRegistry) {
	}

	@Override
	public void purge() {
		if (!(uri.getScheme().equals("file")))
		{
			// The parent is the UUID folder that holds the copy, so the copy and its folder go
			// together.
			FileUtil.deleteRecursively(new File(path).getParentFile());
		}
	}

	@Override
	public String getPath() {
		return this.path;
	}

	private static File cacheFile(File dir, String name) throws IOException {
		final File file = new File(dir, name);
		// The canonical parent must equal the canonical cache folder; for the name "a/b" the
		// parent is dir/a, so the name is refused.
		if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile()))
		{
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
}

/*
 * Base provider that maps URIs to File subclasses and back. Subclasses define the mapping and the
 * file objects, and each URI lookup builds a new file object.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.filesystem.AbstractFileSystemProvider;
import com.weltaza.astro.filesystem.FileSource;

import java.io.File;

public abstract class LocalFileSystem2<T extends File> extends AbstractFileSystemProvider
{

	protected LocalFileSystem2()
	{
	}

	@Override
	protected final FileSource resolveUri(Uri uri) {
		return resolveFileObject(uri);
	}
	
	protected LocalFileObject<T, ?> resolveFileObject(Uri uri) {
		return createFileObject(uri, toFile(uri));
	}

	/**
	 * Adds a scheme check in front of the mapping; toFile alone does no check.
	 */
	public final T getFileForUri(Uri uri) throws InvalidUriException {
		checkScheme(uri);
		return toFile(uri);
	}

	protected abstract LocalFileObject<T, ?> createFileObject(Uri uri, T file);

	protected abstract T toFile(Uri uri);

	/**
	 * Builds a URI from the first scheme getSchemes returns, an empty authority and the absolute
	 * path, so at least one scheme is needed; e.g. /sdcard/a.txt keeps /sdcard/a.txt as its path.
	 */
	public synchronized Uri toUri(T file) {
		Uri.Builder b = Uri.EMPTY.buildUpon();
		b.scheme(getSchemes().iterator().next());
		b.authority("");
		b.path(file.getAbsolutePath());
		Uri uri = b.build();
		return uri;
	}
}

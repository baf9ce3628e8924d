/*
 * Serves the "zip" uri scheme by resolving each uri to a new ZipFileObject, which does all the
 * work.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AbstractFileSystemProvider;
import com.weltaza.astro.filesystem.FileSource;

public class ZipFileSystem extends AbstractFileSystemProvider {

	@Override
	public ImmutableSet<String> getSchemes() {
		return ImmutableSet.of("zip");
	}

	@Override
	protected FileSource resolveUri(Uri uri) {
		return new ZipFileObject(uri, this);
	}

}

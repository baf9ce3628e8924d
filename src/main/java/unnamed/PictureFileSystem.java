/*
 * Claims the "picture" scheme and resolves each picture uri to a new PictureFile bound to this
 * file system.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AbstractFileSystemProvider;
import com.weltaza.astro.filesystem.FileSource;

public class PictureFileSystem extends AbstractFileSystemProvider {
	/**
	 * This uri has an empty path, so PictureFile.listFiles lists buckets for it.
	 */
	public static final Uri BUCKETS_URI = Uri.parse("picture://buckets");
	public static final Uri PICTURES_URI = Uri.parse("picture://pic");

	@Override
	public ImmutableSet<String> getSchemes() {
		return ImmutableSet.of("picture");
	}

	@Override
	protected FileSource resolveUri(Uri uri) {
		return new PictureFile(uri, this);
	}

}

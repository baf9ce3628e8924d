/*
 * Serves the sftp scheme by turning each normalized URI into a new SftpFile bound to this
 * provider.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AbstractFileSystemProvider;
import com.weltaza.astro.filesystem.FileSource;

public class SftpFileSystem extends AbstractFileSystemProvider {

	@Override
	public ImmutableSet<String> getSchemes() {
		return ImmutableSet.of("sftp");

	}

	@Override
	protected FileSource resolveUri(Uri normalized) {
		// Makes a fresh source on every call; nothing is cached here.
		return new SftpFile(normalized, this);
	}

}

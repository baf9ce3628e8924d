/*
 * Contract for a local cached copy of a source file: its path, a staleness test against the
 * registry, copy-back to the source, and removal.
 */
package unnamed;

import com.weltaza.astro.filesystem.FileSystemRegistry;

public interface CacheEntry {

	public String getPath();

	public boolean isStale(final FileSystemRegistry mFileSystemRegistry);

	public void writeBack(final FileSystemRegistry mFileSystemRegistry) throws ParcelableException;

	public void purge();

}

/*
 * Registers PictureFileSystem under the "picture" key and gives this module a ProviderType built
 * from its own class.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astro.filesystem.FileSystem;

public final class PictureFileSystemProvider extends AbstractModule {
	public static final ProviderType TYPE = new ProviderType(
			PictureFileSystemProvider.class);

	@Override
	public ProviderType getType() {
		return TYPE;
	}

	@Override
	public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
		return ServiceMaps.single("picture", PictureFileSystem.class);
	}

}

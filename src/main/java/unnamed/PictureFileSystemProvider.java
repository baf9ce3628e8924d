package unnamed;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astro.filesystem.FileSystem;

/**
 * Registers PictureFileSystem under "picture". This scheme must match the one
 * PictureFileSystem.getSchemes returns.
 */
public final class PictureFileSystemProvider extends FileSystemProviderModule {
	public static final ProviderType TYPE = new ProviderType(
			PictureFileSystemProvider.class);

	@Override
	public ProviderType getType() {
		return TYPE;
	}

	@Override
	public ImmutableMap<String, Class<? extends FileSystem>> getSchemeClasses() {
		return ServiceMaps.single("picture", PictureFileSystem.class);
	}

}

/*
 * Registers ZipFileSystem as the file system class for the "zip" scheme, and identifies the module
 * by a ProviderType built from its own class.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astro.filesystem.FileSystem;

public class ZipFileSystemModule extends AbstractModule {

  public static final ProviderType TYPE = new ProviderType(ZipFileSystemModule.class);

  @Override
  public ProviderType getType() {
    return TYPE;
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
    return ServiceMaps.single("zip", ZipFileSystem.class);
  }

}

/*
 * Registers HttpFileSystem as the file system for every scheme in its SUPPORTED_SCHEMES set, under
 * a ProviderType descriptor built from this class.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astro.filesystem.FileSystem;

public final class HttpProvider extends AbstractModule {

  public static final ProviderType DESCRIPTOR = new ProviderType(HttpProvider.class);

  @Override
  public ProviderType getType() {
    return DESCRIPTOR;
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
    ImmutableMap.Builder<String, Class<? extends FileSystem>> result = ServiceMaps.builder();
    for (String scheme : HttpFileSystem.SUPPORTED_SCHEMES) {
      result.put(scheme, HttpFileSystem.class);
    }
    return result.build();
  }
}

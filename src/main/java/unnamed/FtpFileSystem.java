/*
 * Resolves ftp URIs to FtpFile objects and looks up the stored password for a URI's server. A
 * stored credential that cannot be read is deleted, and an empty password is used in its place.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AbstractFileSystemProvider;
import com.weltaza.astro.filesystem.FileSource;

public class FtpFileSystem extends AbstractFileSystemProvider {

  final String getPassword(Uri uri) {
    // Rejects a null URI or any scheme other than ftp before building the key.
    Preconditions.checkArgument("ftp".equals(Preconditions.checkNotNull(uri).getScheme()));
    String key = uri.getScheme() + "://" + uri.getAuthority();
    Optional<String> output;
    try {
      output = resolver.taskExecutor.getPassword(key);
    } catch (CredentialCorruptedException e) {
      resolver.taskExecutor.removePassword(key);
      output = Optional.absent();
    }
    // An empty string stands in for no password, so callers never receive null.
    return output.or("");
  }

  @Override
  public ImmutableSet<String> getSchemes() {
    return ImmutableSet.of("ftp");
  }

  @Override
  protected FileSource resolveUri(Uri uri) {
    return new FtpFile(uri, this);
  }
}

/*
 * Maps file URIs to LocalFile objects backed by java.io.File, using the URI path as the file path.
 * It also sends change notifications for a file URI and for every path MediaStoreHandler lists for
 * it. It also checks that the URI's storage volume is mounted.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.util.UriUtils;

import java.io.File;
import java.util.Locale;

public class LocalFileSystem extends LocalFileSystem2<java.io.File> {

  @Override
  protected LocalFile createFileObject(Uri uri, File target) {
    return createLocalFile(uri, target);
  }

  @Override
  public ImmutableSet<String> getSchemes() {
    return ImmutableSet.of("file");
  }

  @Override
  protected File toFile(Uri uri) {
    return new File(uri.getPath());
  }

  protected LocalFile createLocalFile(Uri uri, File target) {
    return new LocalFile(uri, target, this);
  }

  public static boolean isFileUri(Uri uri) {
    return "file".equals(uri.getScheme());
  }

  public static void notifyUriChanged(Uri uri, boolean notifyParent) {
    // Non-file URIs are ignored silently.
    if (isFileUri(uri)) {
      Uri.Builder builder = uri.buildUpon();
      // Each path reuses the original scheme and authority through the builder; with notifyParent
      // set, the parent of each of those URIs is notified too.
      for (String ancestorPath : MediaStoreHandler.allPathsFor(uri.getPath())) {
        builder.path(ancestorPath);

        Uri fileUri = builder.build();
        AppLog.debug(LocalFileSystem.class, "Notifying uri: ", fileUri);
        UriUtils.notifyChange(fileUri);

        if (notifyParent) {
          Uri parentUri = UriUtils.getParentUri(fileUri);
          AppLog.debug(LocalFileSystem.class, "Notifying parent: ", parentUri);
          UriUtils.notifyChange(parentUri);
        }
      }
    }
  }

  /**
   * Throws VolumeUnavailableException when no root volume is found for the URI path, which covers
   * unmounted volumes.
   */
  public void checkVolumeAvailable(Uri uri) throws VolumeUnavailableException {

    // Checks if the volume is unmounted.
    if (!DocumentsVolumes.getInstance().findRootVolume(uri.getPath(), true).isPresent()) {

      AppLog.debug("LocalFileSystem", String.format(Locale.CANADA, "--- Volumne %s is not available", uri.getPath()));
      throw new VolumeUnavailableException(uri);
    }
  }
}

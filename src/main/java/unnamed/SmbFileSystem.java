/*
 * File system for smb and cifs URIs that turns URIs into RemoteFile paths and RemoteDirectory
 * objects sharing one SmbFileManager client. A bare URI does not say whether it names a directory.
 * toSmbPath therefore consults a static set of directory URIs, refilled by cacheChildren after
 * each listing, together with the client's current location.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.util.HttpConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmbFileSystem
   extends LocalFileSystem2<RemoteFile> {

   public static final ImmutableSet<String> SCHEMES = ImmutableSet.of("smb", "cifs");

   public static final MimeType SERVER_TYPE =
      new MimeType("com.weltaza.network.smb", "server");

   public static final MimeType WORKGROUP_TYPE =
      new MimeType("com.weltaza.network.smb", "workgroup");

   public static final MimeType SHARE_TYPE =
      new MimeType("com.weltaza.network.smb", "share");

   public static final MimeType ROOT_TYPE =
      new MimeType("com.weltaza.network.smb", "root");

   /**
    * Static, so shared by every instance; it holds internal-form URI strings.
    */
   private static Set<String> knownDirectories = new HashSet<String>();

   private SmbFileManager client = SmbFileManager.Factory.getManager();

   @Override
   protected RemoteDirectory createFileObject(Uri uri, RemoteFile file) {
      return createSmbFile(uri, file);
   }

   @Override
   protected RemoteFile toFile(Uri uri) {
      return toSmbPath(uri);
   }

   protected RemoteDirectory createSmbFile(Uri uri, RemoteFile file) {
      return new RemoteDirectory(uri, file,this);
   }

   protected RemoteFile toSmbPath(Uri uri) {
      String path = "//" + Strings.nullToEmpty(uri.getHost()) +
                    Strings.nullToEmpty(uri.getPath());
      if (path.startsWith("/") && ! path.startsWith("//")) {
         path = path.substring(1);
      }
      boolean isDir = knownDirectories.contains(uri.toString());
      SmbLocation currentLocation = client.getCurrentLocation();
      isDir = isDir || (currentLocation != null &&
                        currentLocation.toInternalUri().toString().equals(uri.toString()));
      return new RemoteFile(path, isDir);
   }

   @Override
   public ImmutableSet<String> getSchemes() {
      AppLog.info(this, "<-> getScheme(), stack:" + Arrays.toString(Thread.currentThread().getStackTrace()));
      return SCHEMES;
   }

   @Override
   public void checkAccess(Uri uri)
      throws AccessDeniedException {
      if (!HttpConstants.isNetworkConnected(ASTRO.getInstance())) {
         throw new AccessDeniedException(uri);
      }
   }

   /**
    * The first path segment becomes the authority and the rest the path, so the file's path needs
    * at least one segment.
    */
   public synchronized Uri toUri(RemoteFile smbFile) {
      final List<String> segments = smbFile.pathUri().getPathSegments();
      final int size = segments.size();
      Uri.Builder uriBuilder = new Uri.Builder().
         scheme("smb").
         authority(segments.get(0));

      for (int i = 1; i < size; i++) {
         uriBuilder.appendPath(segments.get(i));
      }
      return uriBuilder.build();
   }

   /**
    * Needs a current location on the client. Clearing first leaves only the listed directory, each
    * ancestor up to the current root, and its child directories. Listing root/share/a adds
    * root/share/a, root/share and root, cutting one trailing segment at a time until the string
    * equals the root.
    */
   void cacheChildren(RemoteFile remoteFile, List<RemoteFile> children) {
      knownDirectories.clear();

      // cache certain directories so that we know how to process them in toSmbPath()
      final String directory = remoteFile.toContentUri().toString();
      final String currentRoot = client.getCurrentLocation().toInternalUri().toString();
      knownDirectories.add(directory);
      String parent = directory;
      while (!currentRoot.equals(parent)) {
         parent = parent.substring(0, parent.lastIndexOf("/"));
         knownDirectories.add(parent);
      }
      for (RemoteFile child : children) {
         Uri childUri = child.toContentUri();
         if (child.isDirectory()) {
            knownDirectories.add(childUri.toString());
         }
      }
   }
}

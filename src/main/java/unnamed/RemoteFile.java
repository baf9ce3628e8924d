package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * A File whose directory flag, size and modification time are given to the constructor. Nothing is
 * read from the local disk, and isDirectory is overridden to return that flag.
 */
public class RemoteFile
   extends File {

   private long lastModified;
   private long size;
   private boolean directory;

   RemoteFile(String path, boolean directory) {
      // Backslashes become slashes and all leading slashes are stripped before the path is stored.
      super(SmbPathUtils.normalizePath(path));
      this.directory = directory;
   }

   public RemoteFile(String path, boolean directory, long lastModified, long size) {
      this(path, directory);
      this.lastModified = lastModified;
      this.size = size;
   }

   @Override
   public boolean isDirectory() {
      return directory;
   }

   /**
    * Path segment 0 is skipped, segment 1 becomes the authority, and the rest are encoded and
    * appended.
    */
   public Uri toSmbUri() {
      Uri.Builder uriBuilder = new Uri.Builder().scheme("smb");
      Uri uri = pathUri();
      List<String> segments = uri.getPathSegments();
      int size = segments.size();
      int i = 1;
      for (; i < size; i++) {
         String segment = segments.get(i);
         if (i == 1) {
            uriBuilder.authority(segment);
         } else uriBuilder.appendPath(segment);
      }
      return uriBuilder.build();
   }

   /**
    * Drops a leading app-authority segment so that the rebuilt URI does not repeat it.
    */
   Uri toContentUri() {
      List<String> segments = pathUri().getPathSegments();
      boolean stripFirstSegment = segments.size() > 0 &&
                                  segments.get(0).equals("com.weltaza.beta_astro");
      return SmbPathUtils.buildUri("com.weltaza.beta_astro",
                                   stripFirstSegment ? segments.subList(1, segments.size()) : segments);

   }

   /**
    * A file Uri of the path, taken from the root: the path has no leading slash, and the working
    * directory must not be put in front of it.
    */
   Uri pathUri() {
      return Uri.fromFile(new File("/" + getPath()));
   }

   public long getLastModified() {
      return lastModified;
   }

   public long getSize() {
      return size;
   }
}

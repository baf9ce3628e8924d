/*
 * Splits an SMB URI into a host and a share-relative path, and rebuilds it in the public smb form
 * or the app's internal form.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class SmbLocation {

   private String host = "";
   private String domain = "";
   private String path = "";

   SmbLocation( Uri originalUri ) {
      Uri uri = SmbPathUtils.toLocalUri( originalUri );
      List<String> segments = uri.getPathSegments();
      int size = segments.size();

      final StringBuilder buffer = new StringBuilder();
      for ( int i=0; i < size; i++ ) {
         String segment = segments.get( i );
         if ( i == 0 ) {
            host = segment;
         } else {

            switch ( i ) {
               case 1:
                  buffer.append( "" );
                  break;
               default:
                  buffer.append( "/" );
            }
            buffer.append( segment );
         }
      }
      path = buffer.toString();
   }

   public String getHost() {
      return host;
   }

   public String getDomain() {
      return domain;
   }

   public String getPath() {
      return path;
   }

   /**
    * The first segment of the path.
    */
   public String getShareName() {
      int slash = path.indexOf( '/' );
      return slash < 0 ? path : path.substring( 0, slash );
   }

   public Uri toUri() {
      Uri.Builder b = new Uri.Builder().scheme("smb").authority(host);
      // Encoded, so the slashes inside the path stay path separators.
      if (!TextUtils.isEmpty(path))
         b.appendEncodedPath(path);
      return b.build();
   }

   /**
    * The host becomes a path segment under the fixed local authority, the same string form
    * SmbFileSystem caches and compares.
    */
   Uri toInternalUri() {
   Uri.Builder b = new Uri.Builder().scheme("smb").
                                      authority("com.weltaza.beta_astro").
                                      appendEncodedPath(host);
      if (!TextUtils.isEmpty(path))
         b.appendEncodedPath(path);
      return b.build();
   }
}

package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.weltaza.astro.ASTRO;

import java.util.List;

public class SmbPathUtils {

   /**
    * Backslashes become slashes, and the name is added encoded, so its slashes split it into
    * segments under the package-name authority.
    */
   public static Uri buildShortcutUri(String name) {
      Uri shortcutUri = Uri.EMPTY.buildUpon().
                                  scheme("smb").
                                  authority(
         ASTRO.getInstance().getPackageName()).appendEncodedPath(name.replace("\\", "/")).build();
      AppLog.info(SmbModule.class,"<-> buildUriForShortcut() - URI: " + shortcutUri);
      return shortcutUri;
   }

   /**
    * Reformats a URI into the SMB scheme format:
    * 'smb://authority.example.com/foo/bar'
    */
   public static Uri toSmbUri(Uri uri) {
      if (!isLocalAuthority(uri)) {
         return uri;
      }
      Uri.Builder uriBuilder = new Uri.Builder().scheme("smb");
      List<String> segments = uri.getPathSegments();
      int size = segments.size();
      for (int i = 0; i < size; i++) {
         String segment = segments.get(i);
         if (i == 0) {
            uriBuilder.authority(segment);
         } else uriBuilder.appendEncodedPath(segment);
      }
      return uriBuilder.build();
   }

   static Uri toLocalUri(Uri uri){
      Uri normalizedUri = normalizeUri(uri);
      if (isLocalAuthority(normalizedUri)) {
         return normalizedUri;
      }
      Uri.Builder uriBuilder = new Uri.Builder().scheme("smb").
         authority("com.weltaza.beta_astro").
         appendEncodedPath(normalizedUri.getAuthority());
      List<String> segments = normalizedUri.getPathSegments();
      int size = segments.size();
      for (int i = 0; i < size; i++) {
         String segment = segments.get(i);
         uriBuilder.appendEncodedPath(segment);
      }
      return uriBuilder.build();
   }

   private static boolean isLocalAuthority(Uri uri) {
      return TextUtils.equals(uri.getAuthority(), "com.weltaza.beta_astro")
         || TextUtils.equals(uri.getAuthority(), ASTRO.getInstance().getPackageName());
   }

   /**
    * Every leading slash is removed, so ///a gives a.
    */
   public static String stripLeadingSlash(String path) {
      if (path.startsWith("/")) return stripLeadingSlash(path.substring(1));
      return path;
   }

   static String normalizePath(String orig) {
      return stripLeadingSlash(orig.replace("\\", "/"));
   }

   static Uri normalizeUri(Uri uri) {
      Uri original = Uri.parse(uri.toString().replace("\\", "/"));
      return buildUri(original.getAuthority(), original.getPathSegments());
   }

   static Uri buildUri(String authority, List<String> pathSegments) {
      Uri.Builder builder = new Uri.Builder().scheme("smb");
      boolean hasAuthority = authority != null && !authority.isEmpty();
      int size = pathSegments.size();
      for (int i = 0; i < size; i++) {
         String pathSegment = pathSegments.get(i);
         if (i == 0 && ! hasAuthority) {
            builder.authority(pathSegment);
         } else {
            builder.appendEncodedPath(pathSegment);
         }
      }
      if (hasAuthority) {
         builder.authority(authority);
      }
      return builder.build();
   }
}

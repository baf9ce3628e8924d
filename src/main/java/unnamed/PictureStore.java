/*
 * Bridges the platform MediaStore image table and the app's file-cursor model. Buckets (folders of
 * images) and single pictures are queried through the ContentResolver and copied into FileCursor
 * rows: column 0 is an id, 1 a name, 2 a path or file URI, 4 the app's own bucket or picture URI,
 * and 8 and 9 the directory and file flags. fillInfo reads such a row back into a
 * FileInfo.Builder. App picture URIs end in the MediaStore id, which the thumbnail, path-lookup
 * and delete methods parse back out before querying MediaStore again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.util.AstroUtils;

import java.io.File;
import java.util.Arrays;

@SuppressLint("InlinedApi")
public class PictureStore {

   static final Class<PictureStore> TAG = PictureStore.class;

   public final static Uri BUCKET_URI = PictureFileSystem.BUCKETS_URI;

   public final static Uri PICTURES_URI = PictureFileSystem.PICTURES_URI;

   /**
    * Order matters: queryPictures reads _ID at 0, DISPLAY_NAME at 1 and DATA at 3 by position.
    */
   private final static String[] PICTURE_PROJECTION = { MediaStore.Images.Media._ID,
                                                        MediaStore.Images.Media.DISPLAY_NAME,
                                                        MediaStore.Images.Media.MINI_THUMB_MAGIC,
                                                        MediaStore.Images.Media.DATA };

   /**
    * Expects a row in the layout built by getBuckets and queryPictures: URI at 4, name at 1, path
    * at 2, last-modified at 7, directory flag at 8 and file flag at 9. Boolean.valueOf makes only
    * the text "true", in any case, count as true, and a null cell false. Directories get the
    * bucket mime type and size 0, and files get a type from their name.
    */
   public static void fillInfo(final FileInfo.Builder info, final Cursor cursor) {
      AppLog.debug(PictureStore.class, "updateInfo ", cursor.getString(1));
      info.setUri(Uri.parse(cursor.getString(4)));
      info.name = cursor.getString(1);
      info.lastModified = cursor.getLong(7);
      info.isFile = Boolean.valueOf(cursor.getString(9));
      info.isDir = Boolean.valueOf(cursor.getString(8));
      info.exists = true;
      info.hidden = false;
      info.path = cursor.getString(2);
      if (info.isDir) {
         info.mimetype = MimeType.DIR_BUCKET;
         info.size = 0l;
      } else {
         info.mimetype = MimeType.fromFileName(info.name);
      }
   }

   private final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
   static {
      URI_MATCHER.addURI("pic", "", 1);
      URI_MATCHER.addURI("pic", "/#", 2);
      URI_MATCHER.addURI("buckets", "", 3);
      URI_MATCHER.addURI("buckets", "/#", 4);
   }

   public static FileCursor getBuckets( final Context context, Uri uri, final String selection,
                                          final String[] selectionArgs, final String sortOrder ) {
      AppLog.info( TAG, "getBuckets" );
      final FileCursor resultCursor =
               new FileCursor( FileCursorContract.Columns.columnNames );

      // The DISTINCT prefix makes the provider's SELECT return each bucket id and name pair once,
      // not once per image.
      final String[] projection = new String[] {"DISTINCT " + MediaStore.MediaColumns.BUCKET_ID,
                                          MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
      Cursor cursor = context.getContentResolver()
       .query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder );
      // A failed query gives an empty cursor here, while queryPictures returns null.
      if ( cursor == null ) {
         return resultCursor;
      }
      AppLog.verbose( PictureStore.class, "getBuckets found ", cursor.getCount(), "  buckets" );


      final Object row[] = new Object[FileCursorContract.Columns.columnNames.length];
      while ( cursor.moveToNext() ) {
         // The row array is reused for every bucket, so it is cleared first and unset columns stay
         // null instead of keeping the previous bucket's values.
         Arrays.fill( row, null );
         final String id = cursor.getString( 0 );
         final String bucket = cursor.getString( 1 );
         // Each bucket row gets id 1. Column 2 is built from the display name and column 4 from
         // the bucket id, so bucket "Camera" with id 123 gets BUCKET_URI/Camera and
         // BUCKET_URI/123.
         row[0] = 1;
         row[1] = bucket;
         AppLog.debug( PictureStore.class, "getBuckets adding bucket " , bucket );
         row[2] = getBucketUri( bucket );
         row[4] = getBucketUri( id );
         row[8] = true;
         row[9] = false;
         row[14] = uri.toString();
         resultCursor.addRow( row );
      }
      cursor.close();
      return resultCursor;

   }

   public static Uri getFileUriForBucket( final Context context, final String bucket ) {
      AppLog.debug( PictureStore.class, "getUriForBucket bucket:", bucket );
      final String[] projection = new String[] { MediaStore.MediaColumns.DATA };
      final String selection = MediaStore.MediaColumns.BUCKET_ID + "=?";
      final String[] selectionArgs = new String[] { bucket };
      final Cursor cursor = context.getContentResolver()
                                   .query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                           projection,
                                           selection,
                                           selectionArgs,
                                           MediaStore.MediaColumns.DATA + " limit 1" );
      if ( cursor == null ) {
         return null;
      }
      if ( !cursor.moveToFirst() ) {
         cursor.close();
         return null;
      }
      final String path = cursor.getString( 0 );
      cursor.close();
      if ( path == null ) {
         return null;
      }
      return Uri.parse( "file://" + path );
   }

   public static Cursor queryPictures( final Context context, Uri contentUri,
                                       final String selection,
                                       final String[] selectionArgs, final String sortOrder ) {
      AppLog.info( TAG, "getPictures uri:" );
      Cursor cursor = context.getContentResolver()
          .query( contentUri, PICTURE_PROJECTION, selection, selectionArgs, sortOrder );
      if ( cursor == null ) {
         return null;
      }
      final FileCursor resultCursor = new FileCursor( FileCursorContract.Columns.columnNames );
      final Object row[] = new Object[FileCursorContract.Columns.columnNames.length];
      while ( cursor.moveToNext() ) {
         final int id = cursor.getInt( 0 );
         row[0] = id;
         row[1] = cursor.getString( 1 );
         row[2] = "file://" + cursor.getString( 3 );
         row[4] = getPictureUri( id );
         row[8] = false;
         row[9] = true;
         resultCursor.addRow( row );
      }
      cursor.close();
      return resultCursor;
   }

   public final static Uri getBucketUri( String bucket ) {
      return BUCKET_URI.buildUpon().appendPath( bucket ).build();
   }

   public final static Uri getPictureUri( long id ) {
      return PICTURES_URI.buildUpon().appendPath( String.valueOf( id ) ).build();
   }

   public static Bitmap getImageThumbnail( Context context, Uri uri ) {
      AppLog.debug( PictureStore.class, "getImageThumbnail uri:", uri );
      return getThumbnail( context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri );
   }

   public static Bitmap getVideoThumbnail( Context context, Uri uri ) {
      AppLog.debug( PictureStore.class, "getVideoThumbnail uri:", uri );
      return getThumbnail( context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, uri );
   }

   /**
    * Dispatches on the authority. A pic URI carries the image id in its last segment and gets a
    * micro image thumbnail directly. A buckets URI goes to getBucketThumbnail and is treated as
    * video only when its first path segment is "video". Other authorities, or any exception such
    * as a non-numeric id, give null.
    */
   public static Bitmap getThumbnail( Context context, Uri contentUri, Uri uri ) {
      try {
         final String authority = uri.getAuthority();
         AppLog.verbose( TAG, "getThumbnail uriStr:", uri, "  authority:", authority );
         if ( "pic".equals( authority ) ) {
            final long id = Long.parseLong( uri.getLastPathSegment() );
            return MediaStore.Images.Thumbnails.getThumbnail( context.getContentResolver(), id,
                                                   MediaStore.Images.Thumbnails.MICRO_KIND, null );
         }
         if ( "buckets".equals( authority ) ) {
            boolean video = "video".equals( uri.getPathSegments().get( 0 ) );
            String bucketId = uri.getLastPathSegment();
            return getBucketThumbnail( context, contentUri, uri, video );
         }
      } catch ( Exception e ) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * The bucket's thumbnail is that of its newest usable item. The id is parsed from the picture
    * URI's last segment and passed to the video or image thumbnail API, depending on the flag.
    */
   public static Bitmap getBucketThumbnail( Context context, Uri contentUri,
                                            Uri bucketUri, boolean video ) {
      AppLog.verbose( PictureStore.class, "getBucketThumbnail bucketUri:", bucketUri,
                       "  uri:", contentUri );
      final String bucketId = bucketUri.getLastPathSegment();
      AppLog.debug( TAG, "getting bucket thumb bucketId:", bucketId );

      // grab the top pic
      final Uri picUri = getImageUriForBucket( context, contentUri, bucketId );
      if ( picUri == null ) {
         return null;
      }

      final long picId = Long.parseLong( picUri.getLastPathSegment() );

      Bitmap bmp = null;
      if ( video ) {
         bmp =
               MediaStore.Video.Thumbnails.getThumbnail( context.getContentResolver(), picId,
                                              MediaStore.Video.Thumbnails.MICRO_KIND, null );
      } else {
         bmp =
               MediaStore.Images.Thumbnails.getThumbnail( context.getContentResolver(), picId,
                                               MediaStore.Images.Thumbnails.MICRO_KIND, null );
      }

      AppLog.verbose( PictureStore.class, "getBucketThumbnail bucketUri:", bucketUri, "  picUri:",
                       picUri, "  bmp:", bmp );
      return bmp;
   }

   /**
    * The sort order "date_added desc limit 1" makes the provider return only the most recently
    * added row of the bucket. Its picture URI is returned only if DATA names an existing file
    * longer than zero bytes. An empty bucket, a null cursor, or a missing or empty file give null.
    */
   public static Uri getImageUriForBucket( Context context, Uri contentUri, String bucketId ) {
      AppLog.info( PictureStore.class, "getImageUriForBucket id:" + bucketId );

      Cursor cursor = null;
      final String[] selectionArgs = { String.valueOf( bucketId ) };
      final String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
      cursor =
            context.getContentResolver()
                   .query( contentUri,
                                           projection, "bucket_id =  ? ", selectionArgs,
                                           "date_added desc limit 1" );
      if ( cursor == null ) {
         return null;
      }
      if ( !cursor.moveToFirst() ) {
         cursor.close();
         return null;
      }
      long id = cursor.getLong( 0 );
      String path = cursor.getString( 1 );
      cursor.close();
      AppLog.verbose( PictureStore.class, "getImageUriForBucket bucketId:", bucketId,
                                           "  found imageId:", id, "  path:", path );

      File file = new File( path );

      if ( file.exists() && file.length() != 0 ) {
         final Cursor c =
               queryPictures( context, contentUri, "_id=?", new String[] {String.valueOf( id )}, null );
         AstroUtils.logCursor( "DATA ON IMAGE:", c );
         c.close();
         return getPictureUri( id );
      }
      AppLog.debug( PictureStore.class, "File for bucket ", bucketId, " is missing or empty" );
      return null;
   }

   /**
    * A URI with no path gives null, and a non-numeric last segment throws NumberFormatException.
    */
   public static Uri getRealUriForPicture( Uri uri ) {
      final String idStr = uri.getLastPathSegment();
      if ( idStr == null ) {
         return null;
      }
      return findRealUriForPictureId( Long.parseLong( idStr ) );
   }

   public static Uri findRealUriForPictureId( final long id ) {
      AppLog.verbose( PictureStore.class, "findRealUriForPictureId uri:", "  id:" ,id);
      if ( id == 0l ) {
         return null;
      }
      final String[] selectionArgs = { String.valueOf( id ) };
      final Cursor c = queryPictures( ASTRO.getInstance(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                      MediaStore.Images.Media._ID + "=?",
                                      selectionArgs, null );
      if ( c == null || c.getCount() == 0 ) {
         AppLog.error( PictureStore.class,
                       "findRealUriForPictureId:  No picture found for id:", id );
         return null;
      }
      Uri resultUri = null;
      c.moveToFirst();
      final String path = c.getString( 2 );
      c.close();
      if ( path != null ) {
         resultUri = Uri.parse( path );
      }
      return resultUri;
   }

   /**
    * Removes only the MediaStore row, never the file, and returns the number of rows deleted.
    */
   public static int deletePictureDbEntry( final Context context, final long id ) {
      final String[] selectionArgs = { String.valueOf( id ) };
      final int r = context.getContentResolver().delete( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                             MediaStore.Images.Media._ID + "=?", selectionArgs );
      AppLog.verbose( PictureStore.class, "deletePictureDBEntry id:" ,id, "  r:", r);
      return r;
   }

   /**
    * The file is deleted before the row. If the path cannot be resolved or the file is already
    * gone, fileDeleted stays true and only the row is removed. If file.delete() fails, &&
    * short-circuits, so the row is kept and false is returned.
    */
   public static boolean deletePicture( final Context context, final Uri uri ) {
      // get real path
      boolean fileDeleted = true;
      final Uri realUri = getRealUriForPicture( uri );
      if ( realUri != null ) {
         final File file = new File( realUri.getPath() );
         if ( file.exists() ) {
            fileDeleted = file.delete();
         }
      }
      return fileDeleted && deletePictureDbEntry( context,
                                                  Long.valueOf( uri.getLastPathSegment() ) ) > 0;
   }
}

package com.weltaza.astro.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Looks up media store rows of local files.
 */
public class MediaStoreUtil {

    /**
     * @return the media store id of the image at path, or -1 when the media store has none
     */
    public static long getImageId(Context context, String path) {
        return getId(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * @return the media store id of the video at path, or -1 when the media store has none
     */
    public static long getVideoId(Context context, String path) {
        return getId(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * @return the rotation in degrees that the media store records for the image, 0 when none
     */
    public static int getImageRotation(Context context, long imageId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static long getId(Context context, Uri contentUri, String path) {
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}

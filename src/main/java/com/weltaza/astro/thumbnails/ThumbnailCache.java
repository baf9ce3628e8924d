/*
 * Keeps 96x96 thumbnail pixels as raw files in a "thumbnails" folder under the app's external
 * cache dir, one file per Uri. The file name is the URL-safe Base64 of the MD5 of the Uri string.
 * saveToDisk writes the bitmap's bare pixel bytes with no header. loadFromDisk reads the whole
 * file into a direct buffer, and bitmapFromBuffer rebuilds a bitmap, choosing the pixel config
 * from the byte count alone. ensureCacheDir wipes and recreates the folder, so thumbnails saved in
 * earlier runs are dropped. With no external cache dir, nothing is read or written.
 */
package com.weltaza.astro.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppLog;

public class ThumbnailCache {

  /**
   * Returns null when there is no external cache dir or MD5 is unavailable, and every caller
   * treats null as "no cache". The same Uri string always gives the same name; URL_SAFE keeps '/'
   * out of it and NO_WRAP keeps it on one line.
   */
  private static File getCacheFile(Uri uri) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(uri.toString().getBytes());
      byte[] digest = md.digest();
      String str = new String(Base64.encode(digest, Base64.URL_SAFE | Base64.NO_WRAP));
      if (ASTRO.getInstance().getExternalCacheDir() != null) {
        String filename = ASTRO.getInstance().getExternalCacheDir().getAbsolutePath() + "/thumbnails/" + str;
        return new File(filename);
      } else {
        return null;
      }
    } catch (NoSuchAlgorithmException e) {
      AppLog.verbose(ThumbnailCache.class, e);
    }
    return null;
  }

  public static void ensureCacheDir() {
    File fc = ASTRO.getInstance().getExternalCacheDir();
    if (fc == null) {
      return;
    }
    String filename = fc.getAbsolutePath() + "/thumbnails/";
    File f = new File(filename);
    // Deleting before mkdirs leaves the folder existing but empty.
    FileUtil.deleteRecursively(f);
    f.mkdirs();
  }

  public static Optional<Drawable> loadFromDisk(Uri uri) {
    File cacheFile = getCacheFile(uri);
    if (cacheFile != null) {
      if (cacheFile.exists()) {
        BitmapDrawable drawable = null;
        try {
          AppLog.verbose(ThumbnailCache.class ,"newThumb getThumbnail size: ", cacheFile.length());
          ByteBuffer buffer = ByteBuffer.allocateDirect((int) cacheFile.length());
          FileInputStream fs = new FileInputStream(cacheFile);
          FileChannel fc = fs.getChannel();
          fc.read(buffer);
          fc.close();
          fs.close();
          ((Buffer) buffer).flip();
          drawable = bitmapFromBuffer(buffer);
        } catch (IOException e) {
          e.printStackTrace();
        }

        // An IOException leaves drawable null, so a read failure gives absent just like a missing
        // file.
        return Optional.<Drawable> fromNullable(drawable);

      }
    }

    return Optional.absent();
  }

  public static void saveToDisk(Uri uri, Bitmap drawable) {
    File cacheFile = getCacheFile(uri);
    if (cacheFile != null) {
      // Creates the folder here too, so saving works even if ensureCacheDir has not run since the
      // wipe.
      cacheFile.getParentFile().mkdirs();
      try {
        FileOutputStream fs = new FileOutputStream(cacheFile);
        // rowBytes times height is the exact pixel byte count; a 96x96 RGB_565 bitmap gives 192 *
        // 96 = 18432 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(drawable.getRowBytes() * drawable.getHeight());
        drawable.copyPixelsToBuffer(buffer);
        ((Buffer) buffer).flip();
        FileChannel fc = fs.getChannel();
        fc.write(buffer);
        fc.close();
        fs.close();
      } catch (Exception e) {
        AppLog.error(ThumbnailCache.class, "Error saving cache file ", cacheFile.getName());
        // Deletes the partly written file so a later load cannot read a truncated one.
        cacheFile.delete();
      }

    }

  }

  public static BitmapDrawable bitmapFromBuffer(ByteBuffer buffer) {

    Bitmap bitmap;
    // more than 2 bytes per pixel means the pixels were stored as ARGB_8888
    if (buffer.capacity() > 96 * 96 * 2) {
      bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
    } else {
      bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565);
    }
    bitmap.copyPixelsFromBuffer(buffer);
    return new BitmapDrawable(ASTRO.getInstance().getResources(), bitmap);
  }

}

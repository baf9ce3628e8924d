/*
 * Builds a thumbnail Drawable for one Uri, trying the memory cache, the failed-Uri set, the disk
 * cache and then the file system, in that order. start answers at once from the two static
 * collections without using the pool; otherwise super.start runs onStart on the class's shared
 * pool. A successful onStart fills both caches. A missing thumbnail records the Uri in failedUris.
 * A null result means no thumbnail. Both collections are static and shared by every loader and by
 * ThumbnailView.
 */
package com.weltaza.astro.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.futures.ExecutorFactory;
import com.weltaza.astro.futures.ResultFuture;
import com.weltaza.astro.util.BitmapUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.AppLog;
import unnamed.FileExistsException;
import unnamed.InvalidUriException;
import unnamed.MimeType;
import unnamed.ParcelableException;

public class ThumbnailLoader extends ResultFuture<Drawable> {

  @Override
  protected void onStop() {
  }

  @Override
  protected void onError(Exception e) {
  }

  /**
   * Guava evicts entries once more than 100 drawables are held.
   */
  public static final Cache<Uri, Drawable> memoryCache = CacheBuilder.newBuilder().maximumSize(100).build();
  // Uris that produced no thumbnail; only the newest 1000 are remembered
  public static final Set<Uri> failedUris = Collections.synchronizedSet(Collections.newSetFromMap(new LinkedHashMap<Uri, Boolean>() {

    @Override
    protected boolean removeEldestEntry(Map.Entry<Uri, Boolean> eldest) {
      return this.size() > 1000;
    }
  }));

  @Override
  public void start() {
    // A memory hit sets the result and notifies listeners on the calling thread, without queueing
    // any work.
    Drawable bmd = memoryCache.getIfPresent(uri);
    if (bmd != null) {
      setResult(bmd);
      notifyListeners();
    } else if (failedUris.contains(uri)) {
      // A Uri that already failed resolves to null without asking the file system again.
      setResult(null);
      notifyListeners();
    } else {
      super.start();
    }
  }

  MimeType mimeType;
  public ThumbnailLoader(Uri uri, MimeType mime) {
    this(uri, mime, 96, 96);
  }

  /**
   * One pool serves all ThumbnailLoader instances.
   */
  private static final ThreadPoolExecutor executor = ExecutorFactory.createThreadPool(6, 19);
  final Uri uri;
  final int width;
  final int height;

  public ThumbnailLoader(Uri uri, MimeType mime, int width, int height) {
    this.uri = uri;
    this.width = width;
    this.height = height;
    this.mimeType = mime;
  }

  @Override
  protected ThreadPoolExecutor getThreadPool() {
    return executor;
  }

  @Override
  protected void onStart() {
    final Optional<Drawable> diskValue = ThumbnailCache.loadFromDisk(uri);

    if (diskValue.isPresent()) {
      Drawable bmd = diskValue.get();
      memoryCache.put(uri, bmd);
      // A disk hit also clears any earlier failure for this Uri.
      failedUris.remove(uri);
      setResult(bmd);
      return;
    }
    final FileSystemRegistry fileSystemRegistry = FileSystemRegistry.instance;
    try {
      // Only an absent thumbnail adds the Uri to failedUris; the three caught exceptions do not,
      // so those Uris are tried again on the next load.
      Optional<Bitmap> thumb = fileSystemRegistry.getFile(uri).getThumbnail(96, 96);
      if (thumb.isPresent()) {
        Bitmap bitmap = thumb.get();

        // APK icons stay ARGB_8888 to keep their alpha, while other files drop to RGB_565 at 2
        // bytes per pixel. This config sets the file size that bitmapFromBuffer later reads back.
        Bitmap correctedBmPixels = MimeType.APK.equals(mimeType) ? BitmapUtil.copyWithConfig(bitmap,
            Bitmap.Config.ARGB_8888) : BitmapUtil.copyWithConfig(bitmap, Bitmap.Config.RGB_565);

        // crop and scale to the final 96x96 thumbnail
        correctedBmPixels = ThumbnailUtils.extractThumbnail(correctedBmPixels, 96, 96);
        // Saving after the crop means the file always holds 96x96 pixels, the fixed size
        // bitmapFromBuffer rebuilds.
        ThumbnailCache.saveToDisk(uri, correctedBmPixels);

        BitmapDrawable bmd = new BitmapDrawable(ASTRO.getInstance().getResources(), correctedBmPixels);
        memoryCache.put(uri, bmd);
        failedUris.remove(uri);
        setResult(bmd);
        return;
      } else {
        failedUris.add(uri);
      }
    } catch (InvalidUriException e) {
      AppLog.verbose(ThumbnailLoader.class, e);
    } catch (FileExistsException e) {
      AppLog.verbose(ThumbnailLoader.class, e);
    } catch (ParcelableException e) {
      AppLog.verbose(ThumbnailLoader.class, e);
    }
    // Reached when the thumbnail is absent or one of the three exceptions was caught.
    setResult(null);
  }

}

/*
 * Loads an image and its description for one Uri as a cancellable background job. setArgs must
 * receive a LoadRequest before computeResult runs. loadImage then opens the file, decodes a bitmap
 * through shared decode options, and reads the file's info for a description and an existence
 * flag. cancel() may run on another thread: it asks the in-flight decode to stop through those
 * shared options, and loadImage checks isCancelled between steps so that a cancelled job yields
 * null instead of a LoadResult.
 */
package com.weltaza.astro.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.BitmapUtil;
import com.weltaza.astro.util.ParcelUtils;

import unnamed.AppLog;

public final class ImageLoadJob extends BaseJob {

  final static JobType LOG = new JobType(ImageLoadJob.class);
  LoadRequest request;
  /**
   * Volatile because cancel() reads and clears it from another thread while loadImage writes it.
   */
  volatile BitmapFactory.Options decodeOptions;

  @Override
  protected JobResult computeResult() {
    return loadImage();
  }

  @Override
  public void setArgs(JobArgs args) throws JobException {
    // Any other argument type is rejected with JobException, and request keeps its previous value.
    if (!(args instanceof LoadRequest)) {
      throw new JobException();
    }
    request = (LoadRequest) args;
  }

  /**
   * Bitmap and description are Optional, so a missing one is absent rather than null.
   */
  static final class LoadResult implements JobResult {
    final Uri uri;
    final Optional<Bitmap> bitmap;
    final Optional<String> description;
    final boolean exists;

    LoadResult(Uri uri, Optional<Bitmap> bitmap, Optional<String> description, boolean exists) {
      this.uri = uri;
      this.bitmap = bitmap;
      this.description = description;
      this.exists = exists;
    }
  }

  /**
   * Returns null only when cancellation is seen. Otherwise it always returns a LoadResult, even
   * when opening or decoding the file throws; in that case bitmap and description are absent and
   * exists is false.
   */
  protected LoadResult loadImage() {
    LoadResult result = null;
    boolean exists = false;
    // Load up the Bitmap and the info for the file that we're currently having
    try {
      FileSource source = fileSystem.getFile(request.uri);
      // Created before the decode so that cancel() can reach it and interrupt the decode in
      // progress.
      decodeOptions = new BitmapFactory.Options();

      if (isCancelled()) {
        return null;
      }

      // A failed decode is only logged, and the job still goes on to read the description.
      Optional<Bitmap> optBitmap = BitmapUtil.decodeSampledSource(source, 720, 720, decodeOptions);

      if (!optBitmap.isPresent()) {
        AppLog.wtf(this, "Bitmap failed to load");
      } else {
        Bitmap bb = optBitmap.get();

        AppLog.debug(this, "Loaded bitmap width: ", bb.getWidth(), " Loaded bitmap height: ",
            bb.getHeight());
      }

      if (isCancelled()) {
        return null;
      }

      Optional<String> optDesc;
      try {
        FileInfo info = source.getInfo();

        exists = info.exists;
        // When the description extra is missing, a non-empty file name is used instead: a name
        // "moon.jpg" gives the description "moon.jpg", while an empty name leaves it absent.
        optDesc = info.getStringExtra("file_description");

        if (!optDesc.isPresent()) {
          AppLog.wtf(this, "Could not find a description, attempting to use the filename");
          if (!Strings.isNullOrEmpty(info.name)) {
            optDesc = Optional.of(info.name);
          }
        }
      } catch (Exception e) {
        // A failure while reading the info only drops the description; the decoded bitmap is still
        // returned.
        AppLog.error(this, e, "Error trying to get description for file ", request.uri);
        optDesc = Optional.absent();
      }

      if (!isCancelled()) {
        result = new LoadResult(request.uri, optBitmap, optDesc, exists);
      }
    } catch (Exception e) {
      AppLog.debug(this, e, "c ", request.uri);
    }

    // Reached after an outer failure, so callers get a result with absent bitmap and description
    // rather than null.
    if (!isCancelled() && result == null) {
      result = new LoadResult(request.uri, Optional.<Bitmap>absent(), Optional.<String>absent(),
          exists);
    }

    return result;
  }

  static final class LoadRequest extends JobArgs {

    final Uri uri;

    protected LoadRequest(Uri uri) {
      super(LOG, false);
      this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(uri, flags);
    }

    public static final Parcelable.Creator<LoadRequest> CREATOR = new ParcelUtils.ParcelCreator<LoadRequest>(
        LoadRequest.class) {

      @Override
      protected LoadRequest createFromParcel(Parcel parcel, ClassLoader loader) {
        Uri uri = parcel.readParcelable(loader);
        return new LoadRequest(uri);
      }
    };

  }

  /**
   * The local copy keeps the null check and the call on the same object even if the field changes
   * in between. Clearing the field afterwards means a later cancel() does not signal the same
   * options again.
   */
  @Override
  public synchronized boolean cancel() {
    final BitmapFactory.Options op = decodeOptions;
    if (op != null) {
      AppLog.verbose(this, "Requesting bitmap factory to cancel decoding");
      op.requestCancelDecode();
    }
    decodeOptions = null;
    return super.cancel();
  }
}

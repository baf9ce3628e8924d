/*
 * Presents one Facebook video as a file: its source URL, update time, name and description come
 * from a facebook4j Video. The video is either fetched by id or handed in by a folder listing. The
 * base class calls the FacebookResponse hooks, and each one casts to Video and forwards to a typed
 * overload, which subclasses can override. Thumbnails are downloaded from the video's picture URL
 * and decoded into a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.common.base.Optional;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import facebook4j.FacebookException;
import facebook4j.FacebookResponse;
import facebook4j.Reading;
import facebook4j.Video;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * FileSource which presents a video from Facebook
 */
public class FacebookVideoFile extends FacebookMediaFile {
  /**
   * These fields are used both for single-video fetches and by FacebookVideosFolder listings, so
   * the two return Video objects with the same data.
   */
  public static Reading VIDEO_FIELDS =
      new Reading().fields("id", "picture", "source", "name", "updated_time", "description");

  @Override
  public FileInfo.Builder applyOptions(
      FileInfo.Builder builder) throws ParcelableException {
    return super.applyOptions(builder);
  }

  @Override
  protected FacebookResponse fetchResponse() throws FacebookAuthException, FacebookException {
    return fetchVideo();
  }

  @Override
  protected URL sourceUrl(FacebookResponse media) {
    // The cast assumes the base class only passes responses built by this class or its folder. Any
    // other type would throw ClassCastException.
    return sourceUrl((Video) media);
  }

  @Override
  protected Date updatedTime(FacebookResponse media) {
    return updatedTime((Video) media);
  }

  @Override
  protected String title(FacebookResponse media) {
    return title((Video) media);
  }

  @Override
  public boolean delete() throws FileExistsException {
    return super.delete();
  }

  @Override
  protected String description(FacebookResponse media) {
    return description((Video) media);
  }

  @Override
  public InputStream getInputStream() throws ParcelableException {
    return super.getInputStream();
  }

  public FacebookVideoFile(Uri uri, FacebookFilesystem fileSystem) {
    super(uri, fileSystem);
  }

  public FacebookVideoFile(Uri uri, FacebookFilesystem fileSystem, Video media) {
    super(uri, fileSystem, media);
  }

  protected Video fetchVideo() throws FacebookAuthException, FacebookException {
    // Looks the video up by the objectId kept by the base class, asking only for VIDEO_FIELDS.
    return getFacebook().videos().getVideo(objectId, VIDEO_FIELDS);
  }

  protected URL sourceUrl(Video media) {
    return media.getSource();
  }

  protected Date updatedTime(Video media) {
    return media.getUpdatedTime();
  }

  protected String title(Video media) {
    return media.getName();
  }

  protected String description(Video media) {
    return media.getDescription();
  }

  @Override
  public Optional<Bitmap> getThumbnail(int width, int height) throws ParcelableException {
    // A network failure while loading the thumbnail is logged and treated as having no thumbnail,
    // so callers never see the IOException.
    Video media = (Video) getMedia();

    try {
      return loadThumbnail(media, width, height);
    } catch (IOException e) {
      AppLog.warn(this, e);
      return Optional.absent();
    }
  }

  /**
   * Returns absent when the video has no picture URL, or when BitmapFactory cannot decode the
   * downloaded bytes and returns null. The stream is closed in finally even when decoding throws.
   * The width and height are not applied here.
   */
  public static Optional<Bitmap> loadThumbnail(Video media, int width, int height)
      throws IOException {
    URL url = media.getPicture();
    if (url == null)
      return Optional.absent();

    InputStream s = url.openStream();
    try {
      return Optional.fromNullable(BitmapFactory.decodeStream(s));
    } finally {
      s.close();
    }
  }
}

/*
 * Lists the user's Facebook videos, tagged or uploaded depending on the constructor's path type,
 * and uploads video files into that list. Listing checks the user_videos permission and asks for
 * VIDEO_FIELDS. Each result is wrapped as a FacebookVideoFile at this folder's URI plus the video
 * id. Uploads go through onFileProcessed, which validates the source and builds a VideoUpdate
 * titled with the file name. It posts the video unpublished, with an optional description taken
 * from the request's extras.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileProcessCallback;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import facebook4j.FacebookException;
import facebook4j.FacebookResponse;
import facebook4j.Media;
import facebook4j.ResponseList;
import facebook4j.Video;
import facebook4j.VideoUpdate;

/**
 * FileSource which enumerates the user's Facebook videos
 */
public class FacebookVideosFolder extends FacebookListFolder implements FileProcessCallback {
  private final FacebookFilesystem.PathType videosLocation;

  @Override
  protected FileSource wrapResponse(FacebookResponse response) {
    return wrapVideo((Video) response);
  }

  /**
   * Only VIDEOS_TAGGED and VIDEOS_UPLOADED are accepted. Any other type throws while the
   * constructor's super call is being built.
   */
  static int titleResource(FacebookFilesystem.PathType videosLocation) {
    switch (videosLocation) {
    case VIDEOS_TAGGED:
      return R.string.facebook_videos_tagged;
    case VIDEOS_UPLOADED:
      return R.string.facebook_videos_uploaded;
    default:
      throw new IllegalArgumentException("Invalid photos location " + videosLocation);
    }
  }

  public FacebookVideosFolder(Uri uri, FacebookFilesystem fileSystem,
      FacebookFilesystem.PathType videosLocation) {
    super(uri, fileSystem, titleResource(videosLocation));
    this.videosLocation = videosLocation;
  }

  @Override
  protected ResponseList<Video> fetchResponseList() throws FacebookAuthException, FacebookException {
    // Checked first, so without permission neither listing request is sent.
    getFacebook().checkPermission("user_videos");
    switch (videosLocation) {
    case VIDEOS_UPLOADED:
      // The uploaded list comes from the top-level Facebook object, while the tagged list, the
      // only other type the constructor allows, comes through videos().
      return getFacebook().getUploadedVideos(FacebookVideoFile.VIDEO_FIELDS);
    default:
      return getFacebook().videos().getVideos(FacebookVideoFile.VIDEO_FIELDS);
    }
  }

  protected FileSource wrapVideo(Video video) {
    // For example, video id 456 under .../videos becomes .../videos/456.
    Uri videoUri = Uri.withAppendedPath(uri, video.getId());
    return new FacebookVideoFile(videoUri, getFileSystem(), video);
  }

  @Override
  public void onFileProcessed(FileInfo desiredParams, boolean directFileOperation,
      FileSource srcFile, ProgressListener progressListener) throws ParcelableException {
    AppLog.debug(this, "mkSimpleFile desiredParams: ", desiredParams, " srcFile: ",
        srcFile);
    FileInfo srcInfo = srcFile.getInfo();
    // The MIME type is checked before existence, so a non-video file fails with a name error even
    // if it is missing.
    if (!MimeType.isVideo(srcInfo.mimetype)) {
      AppLog.warn(this, "Can only upload videos to Facebook videos");
      throw new FileNameException(srcInfo.name);
    }
    // A size of zero or less is rejected so that ProgressInputStream always has a positive total
    // to report against.
    if (!srcInfo.exists || srcInfo.size <= 0) {
      AppLog.warn(this, "Can't upload empty or non-existant files");
      throw new FileOperationException(desiredParams.uri());
    }
    try {
      getFacebook().checkPermission("publish_actions");
      ProgressInputStream stream =
          new ProgressInputStream(srcFile.getInputStream(), progressListener, srcInfo.size);
      Media videoToPublish = new Media(srcInfo.name, stream);
      // The file name serves as both the media name and the video title. setPublished(false) posts
      // the video without publishing it.
      VideoUpdate update = new VideoUpdate(videoToPublish);
      update.setTitle(srcInfo.name);
      update.setPublished(false);
      // The description is set only when the extra exists and actually holds a string, so an
      // absent Optional leaves the video with no description.
      if (desiredParams.hasExtra("file_description") && desiredParams.getStringExtra("file_description").isPresent()) {
        AppLog.info(this, "Setting description for video");
        update.setDescription(desiredParams.getStringExtra("file_description").get());
      }
      AppLog.debug(this, "Posting video to Facebook");
      getFacebook().postVideo(update);
      AppLog.info(this, "Finished posting video to Facebook");
    } catch (FacebookException e) {
      AppLog.debug(this, e);
      handleException(e);
    }
  }
}

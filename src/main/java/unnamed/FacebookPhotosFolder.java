/*
 * Lists the user's Facebook photos, either tagged or uploaded depending on the path type given to
 * the constructor, and uploads image files into that list. fetchResponseList loads the photos from
 * the Graph API, and wrapResponse turns each one into a FacebookPhoto child whose URI is this
 * folder's URI plus the photo id. Uploads arrive through onFileProcessed. It checks the source
 * file, then streams it to Facebook with progress reporting. Facebook errors are passed to
 * handleException rather than thrown directly.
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
import facebook4j.Photo;
import facebook4j.ResponseList;

/**
 * FileSource which enumerates the user's Facebook photos
 */
public class FacebookPhotosFolder extends FacebookListFolder implements FileProcessCallback {
  /**
   * Fixed at construction. The constructor only accepts PHOTOS_TAGGED or PHOTOS_UPLOADED.
   */
  final FacebookFilesystem.PathType photosLocation;

  @Override
  protected FileSource wrapResponse(FacebookResponse response) {
    return wrapPhoto((Photo) response);
  }

  /**
   * Maps the path type to the folder title. Any other type throws here, and because this runs as
   * the super constructor's argument, the folder is never built.
   */
  static int titleResource(FacebookFilesystem.PathType photosLocation) {
    switch (photosLocation) {
    case PHOTOS_TAGGED:
      return R.string.facebook_photos_tagged;
    case PHOTOS_UPLOADED:
      return R.string.facebook_photos_uploaded;
    default:
      throw new IllegalArgumentException("Invalid photos location " + photosLocation);
    }
  }

  public FacebookPhotosFolder(Uri uri, FacebookFilesystem fileSystem,
      FacebookFilesystem.PathType photosLocation) {
    super(uri, fileSystem, titleResource(photosLocation));
    this.photosLocation = photosLocation;
  }

  @Override
  protected ResponseList<Photo> fetchResponseList() throws FacebookAuthException, FacebookException {
    // Checked before either request, so a missing photo permission fails before any listing call
    // is made.
    getFacebook().checkPermission("user_photos");
    switch (photosLocation) {
    case PHOTOS_UPLOADED:
      return getFacebook().photos().getUploadedPhotos(FacebookPhoto.PHOTO_FIELDS);
    // titleResource rejects every type except the two photo types, so only PHOTOS_TAGGED reaches
    // this branch.
    default:
      return getFacebook().photos().getPhotos(FacebookPhoto.PHOTO_FIELDS);
    }
  }

  protected FileSource wrapPhoto(Photo photo) {
    // For example, a folder at .../photos holding photo id 123 yields the child URI
    // .../photos/123.
    Uri photoUri = Uri.withAppendedPath(uri, photo.getId());
    return new FacebookPhoto(photoUri, getFileSystem(), photo);
  }

  @Override
  public void onFileProcessed(FileInfo desiredParams, boolean directFileOperation,
      FileSource srcFile, ProgressListener progressListener) throws ParcelableException {
    AppLog.debug(this, "mkSimpleFile desiredParams: ", desiredParams, " srcFile: ",
        srcFile);
    FileInfo srcInfo = srcFile.getInfo();
    // The type check runs first, so a missing non-image file is reported as a name error and not
    // as an operation error.
    if (!MimeType.isImage(srcInfo.mimetype)) {
      AppLog.warn(this, "Can only upload images to Facebook photos");
      throw new FileNameException(srcInfo.name);
    }
    // A size of zero or less is rejected together with a missing file, so Facebook never receives
    // an empty upload.
    if (!srcInfo.exists || srcInfo.size <= 0) {
      AppLog.warn(this, "Can't upload empty or non-existant files");
      throw new FileOperationException(desiredParams.uri());
    }
    try {
      // Publishing needs a different permission from listing, so it is checked separately, just
      // before the upload stream is opened.
      getFacebook().checkPermission("publish_actions");
      // The listener measures progress against srcInfo.size, which has already been checked to be
      // positive.
      ProgressInputStream stream =
          new ProgressInputStream(srcFile.getInputStream(), progressListener, srcInfo.size);
      Media photoToPublish = new Media(srcInfo.name, stream);
      AppLog.debug(this, "Posting photo to Facebook");
      getFacebook().postPhoto(photoToPublish);
      AppLog.info(this, "Finished posting photo to Facebook");
    } catch (FacebookException e) {
      AppLog.debug(this, e);
      handleException(e);
    }
  }
}

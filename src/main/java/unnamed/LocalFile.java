/*
 * Represents a file on device storage. Display metadata rewrites the path so it starts with a
 * storage volume's description or the primary storage name, and flags removable volumes that match
 * the stored USB device path. Writes, moves, renames, deletes and child creation first ask
 * getDocumentsDelegate whether direct java.io access will fail. If it will, the operation goes
 * through a documents file from the registry; otherwise it goes through the superclass. Moves,
 * renames, deletes and child creation are then reported to MediaStoreHandler. getThumbnail tries
 * media store thumbnails and APK icons before falling back to the superclass.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileInfo.Builder;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.util.AppInfoUtil;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.BitmapUtil;
import com.weltaza.astro.util.FileUtil;
import com.weltaza.astro.util.MediaStoreUtil;
import com.weltaza.astro.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFile extends LocalFileObject<File, LocalFileSystem> {

  @Override
  public OutputStream getOutputStream(long offset) throws ParcelableException {
    return openOutputStream(offset);
  }

  public LocalFile(Uri uri, File target, LocalFileSystem fileSystem) {
    super(uri, target, fileSystem);
  }

  @Override
  public Builder applyOptions(Builder builder) {

    AppLog.verbose(this, "buildFileInfo");
    // The superclass fills the base fields first; the path and name set below override them.
    super.applyOptions(builder);

    Optional<StorageVolume> vol = DocumentsVolumes.getInstance().getRootVolume(uri.getPath());

    if (vol.isPresent()) {

      AppLog.info(this, "Found a root volume for file. Using volume name as the root for the path.");
      String volumeName = vol.get().getDescription(ASTRO.getInstance());
      // Example: a volume path of /storage/ABCD, a URI path of /storage/ABCD/Music/a.mp3 and the
      // description SD card give /SD card/Music/a.mp3.
      String path = "/" + volumeName + uri.getPath().substring(vol.get().getPath().length());

      AppLog.debug(this, "new path: ", path);
      builder.path = path;

      // Check if the uri of this file source matches that of an attached usb connection
      if (vol.get().isRemovable()) {
        SharedPreferences prefs = ASTRO.getInstance().getPreferenceStore("firststart", Context.MODE_PRIVATE);
        String usbPath = prefs.getString("usb.device.path", "");

        // The volume's file URI string must exactly equal the value saved under usb.device.path in
        // the firststart preferences; the extra is only ever set to true here, never cleared.
        if (Uri.fromFile(vol.get().getFile()).toString().equals(usbPath)) {
          builder.putExtra("usb.device", "true");
        }
      }

      try {
        // Canonical paths resolve symlinks and relative parts, so the volume root is detected even
        // when the URI spells it differently. If canonicalisation fails, the name is left as the
        // superclass set it.
        if (file.getCanonicalPath().equals(vol.get().getFile().getCanonicalPath())) {

          AppLog.info(this, "File is root of a volume. Setting the name to the volume name");
          builder.name = volumeName;
        }

      } catch (IOException e) {
        AppLog.error(this, e);
      }

    } else {

      // Only reached when no storage volume matched the URI path.
      addExternalStorageInfo(builder);
    }

    return builder;
  }

  protected void addExternalStorageInfo(Builder builder) {

    // If no volume is found. Try to use the primary external storage
    // directory and special string as the path.
    File primaryExternalDir =
        Environment.getExternalStorageDirectory();

    // Files outside the primary external storage directory keep the path and name from the
    // superclass.
    if (FileUtil.isFileWithin(primaryExternalDir, file)) {

      AppLog.info(this, "File is in external storage directory");
      String primaryName = ResourceUtil.getString(R.string.primary_storage_location_name);
      // Example: with the directory /storage/emulated/0, the path /storage/emulated/0/DCIM/x.jpg
      // becomes a slash, the primary storage name, then /DCIM/x.jpg.
      String path = "/" + primaryName + uri.getPath().substring(primaryExternalDir.toString().length());
      builder.path = path;

      try {
        if (file.getCanonicalPath().equals(primaryExternalDir.getCanonicalPath())) {

          AppLog.info(this, "File is primary, setting to primary string");
          builder.name = primaryName;
        }

      } catch (IOException e) {
        AppLog.error(this, e);
      }
    }
  }

  /**
   * Open an output stream for writing.
   *
   * @throws ParcelableException
   */
  @Override
  public UriOutputStream openOutputStream(long offset) throws ParcelableException {

    // May throw PermissionRequiredException instead of returning, when the file needs access the
    // app has not been granted.
    Optional<FileSource> documentsDelegate = getDocumentsDelegate();

    if (documentsDelegate.isPresent()) {
      AppLog.verbose(this, "Getting an OutputStream from documents delegate");

      OutputStream outputStream = documentsDelegate.get().getOutputStream(offset);
      // Wraps the delegate's stream in the same output channel type that the superclass returns.
      return createOutputChannel(outputStream);
    }

    return super.openOutputStream(offset);
  }

  @Override
  protected InputStream createInputStream() throws FileNotFoundException {
    return new FileInputStream(file);
  }

  @Override
  protected OutputStream openOutputStream() throws FileNotFoundException, ParcelableException {

    try {
      // LocalFileOutputStream creates missing parent directories and the file, and scans the file
      // when closed. Any IOException from that setup is reported as FileNotFoundException.
      return new LocalFileOutputStream(getInfo());
    } catch (IOException ioe) {
      throw new FileNotFoundException();
    }
  }

  @Override
  public FileInfo move(Uri newLocation, String mimetype, boolean overwrite)
    throws ParcelableException {

    FileInfo info;
    Optional<FileSource> documentsFile = getDocumentsDelegate();

    if (documentsFile.isPresent()) {
      AppLog.verbose(this, "Moving file using a documents delegate");

      FileSource fileSource = documentsFile.get();
      info = fileSource.move(newLocation, mimetype, overwrite);

    } else {

      info = super.move(newLocation, mimetype, overwrite);
    }
    // Both the destination and this source are scanned, so the media store learns of the new entry
    // and of the old one's removal.
    MediaStoreHandler.scanFileInfo(info);
    MediaStoreHandler.scanFileInfo(getInfo());
    return info;
  }

  @Override
  public FileInfo rename(String filename, boolean overwrite) throws ParcelableException {

    FileInfo info;

    Optional<FileSource> documentsFile = getDocumentsDelegate();

    if (documentsFile.isPresent()) {
      AppLog.verbose(this, "Renaming file using a documents delegate");

      FileSource fileSource = documentsFile.get();
      info = fileSource.rename(filename, overwrite);

    } else {

      info = super.rename(filename, overwrite);
    }

    // As in move, the new and old locations are both scanned.
    MediaStoreHandler.scanFileInfo(info);
    MediaStoreHandler.scanFileInfo(getInfo());
    return info;
  }

  @Override
  public boolean delete() throws ParcelableException {

    Optional<FileSource> documentsFile = getDocumentsDelegate();
    boolean isDeleted = false;

    if (documentsFile.isPresent()) {
      AppLog.info(this, "Using documents file to delete the file");

      FileSource fileSource = documentsFile.get();
      isDeleted = fileSource.delete();

    } else {
      isDeleted = super.delete();
    }

    // The media store entry is removed only when the delete succeeded; a failure is logged and
    // false is returned to the caller.
    if (isDeleted) {
      AppLog.verbose(this, "Successfully deleted file. Deleting from media storage");
      MediaStoreHandler.requestDelete(uri);

    } else {

      AppLog.error(this, "Failed to delete file ", uri);
    }

    return isDeleted;
  }

  @Override
  protected void notifyChange(boolean notifyParent) {
    AppLog.verbose(this, "notifyChange");
    // Always goes through LocalFileSystem, which ignores URIs that are not file URIs.
    LocalFileSystem.notifyUriChanged(uri, notifyParent);
  }

  @Override
  public FileInfo makeChild(FileInfo source, boolean overwrite) throws ParcelableException {

    FileInfo info;
    Optional<FileSource> documentsFile = getDocumentsDelegate();

    if (documentsFile.isPresent()) {
      AppLog.verbose(this, "Making child using a documents delegate");

      FileSource fileSource = documentsFile.get();
      info = fileSource.makeChild(source, overwrite);

    } else {
      info = super.makeChild(source, overwrite);
    }

    // Only the created child is scanned.
    MediaStoreHandler.scanFileInfo(info);
    return info;
  }

  /**
   * Attempt to fetch the media store id for files in the system media store. If not attempts to
   * fetch a thumbnail via the super class.
   */
  @Override
  public Optional<Bitmap> getThumbnail(int width, int height) throws ParcelableException {

    FileInfo info = getInfo();

    // A missing or zero-byte file gets no thumbnail, and the superclass is not consulted.
    if (!info.exists || info.size == 0) {
      AppLog.info(this, "File for path", info.path, " is missing or empty");
      return Optional.absent();
    }

    Bitmap bitmap = null;

    String path = info.uri().getPath();

    // The media path conversion can fail to link on some devices; the raw URI path is then used
    // for the lookups.
    if (AppInfoUtil.requiresMediaPathFix()) {
      try {
        path = MediaStoreHandler.toMediaPath(path);
      } catch (NoClassDefFoundError | UnsatisfiedLinkError err) {
        path = info.uri().getPath();
      }
    }

    if (MimeType.isImage(info.mimetype)) {
      long imageId = MediaStoreUtil.getImageId(ASTRO.getInstance(), path);

      // MediaStoreUtil returns -1 when the path has no media store row. Otherwise the micro
      // thumbnail is read and returned even if it is null, which gives absent without trying the
      // superclass.
      if (imageId != -1) {
        AppLog.info(this, "MEDIA STORE FOUND IMAGE");
        bitmap =
            MediaStore.Images.Thumbnails.getThumbnail(ASTRO.getInstance()
                .getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

        if (bitmap != null) {

          // Check image rotation need and rotate if so.
          int rotationNeed = MediaStoreUtil.getImageRotation(ASTRO.getInstance(), imageId);
          if (rotationNeed != 0) {
            // Any nonzero rotation stored for the image id is applied to the thumbnail before it
            // is returned.
            bitmap = BitmapUtil.rotateBitmap(bitmap, rotationNeed, true);
          }
        }

        return Optional.fromNullable(bitmap);
      }

    } else if (MimeType.isVideo(info.mimetype)) {
      // If this is a video, lets try to fetch one from media store.
      long videoId = MediaStoreUtil.getVideoId(ASTRO.getInstance(), path);
      if (videoId != -1) {
        AppLog.info(this, "MEDIA STORE FOUND VIDEO");
        bitmap =
            MediaStore.Video.Thumbnails.getThumbnail(ASTRO.getInstance()
                .getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);

        // As for images, a found id ends the search even when no bitmap comes back.
        return Optional.fromNullable(bitmap);
      }

    } else if (MimeType.isApk(info.mimetype)) {

      // Get an apk icon
      final PackageManager pm = ASTRO.getInstance().getApplicationContext().getPackageManager();
      // Reads the archive's package info without installing it; a null result for an unreadable
      // archive falls through to the superclass.
      final PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

      if (pkgInfo != null) {
        final Drawable icon;

        // Both source directories are set to the archive path so that loadIcon resolves the icon
        // from that file.
        if (pkgInfo.applicationInfo != null) {
          if (Build.VERSION.SDK_INT >= 8) {
            pkgInfo.applicationInfo.sourceDir = path;
            pkgInfo.applicationInfo.publicSourceDir = path;
          }

          icon = pkgInfo.applicationInfo.loadIcon(pm);

        } else {
          // Without application info, the platform's default activity icon is used.
          icon = pm.getDefaultActivityIcon();
        }

        return Optional.fromNullable(AstroUtils.drawableToBitmap(icon));
      }
    }

    AppLog.info(this, "Couldn't find an image in the media store");
    // if we reach this point, lets just let the super class attempt to get a thumbnail.
    return super.getThumbnail(width, height);
  }

  /**
   * Decides whether a file operation must go through the documents framework. It returns absent,
   * meaning direct access should be used, below KitKat, when neither the file nor its parent
   * exists, when a probe write succeeds, or when no documents file can be resolved. It throws
   * PermissionRequiredException when Lollipop or later lacks write permission on the converted
   * URI, or when, on KitKat, the file is under a secondary storage path.
   */
  Optional<FileSource> getDocumentsDelegate() throws PermissionRequiredException {
    AppLog.verbose(this, "checkSDCardWrite");

    if (!AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
      AppLog.info(this, "Device isn't KitKat");
      return Optional.absent();
    }

    // A new file in an existing directory still passes, since only the parent needs to exist for
    // the probe below.
    if (!file.exists() && !file.getParentFile().exists()) {
      AppLog.info(this, "Parent directory doesn't exist");
      return Optional.absent();
    }

    if (canWriteDirectly()) {
      AppLog.info(this, "Can write to file");
      return Optional.absent();
    }

    if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
      AppLog.verbose(this, "Running on >lollipop attempting to use documents system");

      // An absent conversion skips the permission check and leads to the final absent return.
      Optional<Uri> documentsUri = DocumentsVolumes.getInstance().convertUri(getUri());
      if (documentsUri.isPresent()) {
        AppLog.debug(this, "Got a document uri ", documentsUri);

        // Check if we have write permission for the document uri.
        if (ASTRO.getInstance().checkCallingOrSelfUriPermission(documentsUri.get(),
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
          AppLog.warn(this, "Missing write permission for uri ", documentsUri);
          throw new PermissionRequiredException(uri);
        }

        AppLog
            .verbose(this, "Have write permissions for uri ", documentsUri, " Returning content file");
        try {
          // A successful lookup makes every caller route its operation through this documents
          // file.
          return Optional.of(getRegistry().getFile(documentsUri.get()));
        } catch (Exception e) {
          // getFile throws its ParcelableExceptions undeclared.
          // A lookup failure falls through to absent, so the caller then tries direct access.
          AppLog.verbose(this, e, "Failed to get an MFile for documents uri ", documentsUri);
        }

      }
    } else {

      // On KitKat, a file under any secondary storage path raises PermissionRequiredException, the
      // type that SdCardAccessJob in LocalProvider handles.
      String[] kSecondaryStorageLocations = AstroUtils.getStoragePaths();

      // Check if this file is in an unowned directory on a
      // kitkat+ device
      for (String location : kSecondaryStorageLocations) {
        if (FileUtil.isPathWithin(location, file.getAbsolutePath())) {
          AppLog.warn(this, "File is on external SD Card and can't be written.");
          throw new PermissionRequiredException(uri);
        }
      }
    }
    return Optional.absent();
  }

  /**
   * Probes write access by creating and deleting a temporary file in the target directory, or in
   * the file's parent when the file is not a directory. Returns true only if both steps succeed;
   * an IOException, such as one from a read-only volume, gives false. The probe briefly leaves a
   * file named with the prefix astro and the suffix test.
   */
  boolean canWriteDirectly() {
    File directory;
    if (file.isDirectory()) {
      directory = file;
    } else {
      directory = file.getParentFile();
    }

    try {

      if (File.createTempFile("astro", "test", directory).delete()) {
        AppLog.info(this, "Can write to directory");
        return true;
      }

    } catch (IOException e) {
      AppLog.error(LocalFile.class, e);
    }

    AppLog.warn(this, "Cannot write to directory: ", directory);
    return false;
  }
}

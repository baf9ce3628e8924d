package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.google.api.services.drive.model.File;
import com.google.common.base.Strings;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.module.google.drive.DriveFile;
import com.weltaza.astro.module.google.drive.DriveFileSystem;
import com.weltaza.astro.provider.FileContentProvider;
import com.weltaza.astro.util.AppInfoUtil;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.ResourceUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.util.List;

public class OpenFileJob extends BaseJob {

  static final JobType jobType = new JobType(OpenFileJob.class);

  Uri targetUri;
  /**
   * When true, Drive files are always downloaded instead of opened through their web link; setArgs
   * fills it from the request's shared flag.
   */
  boolean alwaysDownload;
  /**
   * Chooses cacheToDownloads over fetchToCache; setArgs fills it from the request's trashed flag.
   */
  boolean useDownloads;

  @Override
  protected JobResult computeResult() throws IOException, ParcelableException {
    return downloadAndOpen();
  }

  /**
   * Builds the UriRequest that setArgs expects; any other JobArgs type makes setArgs throw.
   */
  public static JobArgs create(Uri uri, boolean background, boolean shared) {
    return new UriRequest(uri, background, shared);
  }

  @Override
  public void setArgs(JobArgs args) throws JobException {
    // Only a UriRequest is accepted, and the check comes before any field is set, so a rejected
    // call leaves the job's state untouched.
    if (!(args instanceof UriRequest)) {
      throw new JobException();
    }

    UriRequest req = (UriRequest) args;
    targetUri = req.uri;
    setBackground(req.background);
    alwaysDownload = req.shared;
    useDownloads = req.trashed;
  }

  protected OpenResult downloadAndOpen() throws IOException, ParcelableException {

    AppLog.debug(this, "doInBackground alwaysDownload:  ", alwaysDownload, " useDownloads: ",
        useDownloads);

    final String title = context.getString(R.string.openjob_title);
    final String message = context.getString(R.string.downloading);

    // The file info is read before any download, so both cache paths can use its name, size and
    // MIME type.
    FileSource src = fileSystem.getFile(targetUri);
    FileInfo info = src.getInfo();

    postProgress(title, message, 0, "", "", -1, R.drawable.ic_open_as);

    // The direct-open path is skipped when alwaysDownload is set, when the source is not a Drive
    // file, or when no activity resolves for the Drive open-URL component.
    if (!alwaysDownload && src instanceof DriveFile && isDriveOpenAvailable()) {
      File file = ((DriveFile) src).loadFile(true);

      // Only Drive MIME types listed in EXPORT_FORMATS qualify; a file with no entry, or with a
      // blank export MIME type, falls through to a download.
      DriveFileSystem.DriveExportFormat exportFormat =
          DriveFileSystem.EXPORT_FORMATS.get(file.getMimeType());
      String mimeType = exportFormat == null ? null : exportFormat.exportMimeType;

      if (mimeType != null && mimeType.trim().length() != 0) {
        Uri directUri = Uri.parse(file.getAlternateLink());
        MimeType type = null;
        if (exportFormat != null) {
          type = new MimeType(exportFormat.exportMimeType);
        }
        // The web link, not a local copy, is returned with isDirectOpen set, which makes
        // OpenResultHandlerJob pick the file info's MIME type over this one.
        return new OpenResult(directUri, type, info, true);
      }
    }

    // cache
    if (useDownloads) {
      return cacheToDownloads(src, info);
    } else {
      return fetchToCache(src, info);
    }
  }

  private OpenResult cacheToDownloads(FileSource src, FileInfo info)
      throws IOException, ParcelableException {

    // Local files need no copy; on API 23 (M) and later the path is rewrapped as a content URI
    // served by FileContentProvider.
    if (info.uri().getScheme().equals("file")) {
      // local file, open it directly
      Uri destUri = info.uri();
      if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
        destUri = FileContentProvider.buildUri(info.uri().getPath());
      }
      return new OpenResult(destUri, info.mimetype, info, false);
    }

    java.io.File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    dir.mkdirs();

    // An extension is derived from the MIME type; if the name still yields none, ".NONE" is
    // appended, so "report" with no resolvable extension is saved as "report.NONE".
    String name = MimeType.appendExtension(info.name, info.mimetype);
    String ext = ExtensionMimeResolver.getExtension(name);
    if (Strings.isNullOrEmpty(ext)) {
      name += ".NONE";
    }
    // A file of the same name in Downloads is overwritten: createNewFile leaves an existing file
    // alone and FileOutputStream then truncates it.
    java.io.File dest = new java.io.File(dir.getAbsolutePath() + "/" + name);

    AppLog.debug(this, "Caching ", src, " to ", dest);

    dest.createNewFile();
    InputStream is = src.getInputStream();
    FileOutputStream os = new FileOutputStream(dest);

    final String title = context.getString(R.string.openjob_title);
    final String message = context.getString(R.string.downloading);

    postProgress(title, message, 0, "", "", -1, R.drawable.ic_open_as);

    // Each callback reports bytes copied against the total as a percentage; info.size is passed to
    // the copy as the expected length.
    ProgressListener callback = new ProgressListener() {
      @Override
      public void onProgress(long curr, long max) {
        postProgress(title, ResourceUtil.getString(R.string.downloading),
            AstroUtils.percentOf(curr, max), "", "", -1, R.drawable.ic_open_as);
      }
    };

    try {
      AstroUtils.copyStream(is, os, null, callback, info.size);
    } catch (InterruptedException e) {
      // An interrupted copy is rethrown as InterruptedIOException so it fits the method's
      // IOException signature.
      throw new InterruptedIOException();
    }

    postProgress(title, "", 100, "", "", -1, R.drawable.ic_open_as);
    Uri destUri;
    if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
      destUri = FileContentProvider.buildUri(dest.getAbsolutePath());
    } else {
      destUri = Uri.EMPTY.buildUpon().scheme("file").authority("").path(dest.getAbsolutePath())
          .build();
    }
    // The result's info is rebuilt from the new Downloads copy, so its name, size and MIME type
    // describe that copy and not the remote source.
    info = FileInfo.from(ContentUriFile.resolveContentUri(destUri));
    return new OpenResult(destUri, info.mimetype, info, false);
  }

  /**
   * Downloading and caching are left to storageHelper.getCachedPath, which returns a local path
   * that is then wrapped as a URI.
   */
  private OpenResult fetchToCache(FileSource src, FileInfo info) throws ParcelableException {
    final String title = context.getString(R.string.openjob_title);
    String progressMessage = context.getString(R.string.downloading);

    postProgress(title, progressMessage, 0, "", "", -1, R.drawable.ic_open_as);

    final ProgressListener listener = new ProgressListener() {
      @Override
      public void onProgress(long curr, long max) {
        String message = ResourceUtil.getString(R.string.downloading);
        postProgress(title, message, AstroUtils.percentOf(curr, max), "", "", -1,
            R.drawable.ic_open_as);
      }
    };

    String result = fileSystem.storageHelper.getCachedPath(targetUri, fileSystem, listener);
    postProgress(title, "", 100, "", "", -1, R.drawable.ic_open_as);
    // A cancelled job returns null, so a caller reading the result must handle the null case.
    if (isCancelled()) {
      return null;
    }

    MimeType mimeType = info.mimetype;
    String ext = ExtensionMimeResolver.getExtension(result);
    Uri fileUri;
    if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
      fileUri = FileContentProvider.buildUri(result);
    } else {
      fileUri = Uri.parse("file://" + result);
    }
    // don't rewrite the mimetype if we couldn't get one in the first place
    // (preserves UNKNOWN)
    if (info.mimetype != null && info.mimetype != MimeType.UNKNOWN
        && src instanceof DriveFile) {
      // use the Drive export mimetype
      mimeType = new MimeType(((DriveFile) src).getExportMimeType());
    }

    // For a Drive source with a known, non-UNKNOWN type, the returned MIME type is the Drive
    // export type; otherwise the source's own type is kept as it is.
    return new OpenResult(fileUri, mimeType, info, false);
  }

  /**
   * Tests whether Google Drive open is available (by checking if Google Drive is installed).
   */
  public static boolean isDriveOpenAvailable() {
    // Builds an explicit intent for the Drive app's open-URL activity and asks the package manager
    // whether any activity resolves it with MATCH_DEFAULT_ONLY.
    final PackageManager packageManager = ASTRO.getInstance().getApplicationContext().getPackageManager();

    Intent intent = new Intent();
    intent.setClassName("com.google.android.apps.docs",
        "com.google.android.apps.docs.openurl.OpenUrlActivity");

    List<ResolveInfo> results = packageManager.queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY);

    // Return whether or not any apps can handle our custom intent.
    return results != null && results.size() > 0;
  }

  /**
   * Outcome of the job: the URI to open, its MIME type, the source file info, and whether the URI
   * is a Drive web link instead of a local copy; all fields are final and set once in the
   * constructor.
   */
  public static class OpenResult implements JobResult {

    public final boolean isDirectOpen;
    public final FileInfo info;
    public final Uri uri;
    public final MimeType mimeType;

    OpenResult(Uri contentUri, MimeType mimeType, FileInfo info, boolean isDirectOpen) {
      this.mimeType = mimeType;
      this.isDirectOpen = isDirectOpen;
      this.info = info;
      this.uri = contentUri;
    }
  }
}

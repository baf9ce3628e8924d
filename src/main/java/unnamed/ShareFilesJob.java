/*
 * Background job that prepares files for sharing: for each requested URI it reads the file info,
 * makes a local cached copy through storageHelper, and turns the copy's path into a shareable URI.
 * setArgs must receive a ShareRequest before computeResult runs. Progress pairs each item's
 * position with the byte progress of the current file. The result holds the local URIs in request
 * order and one MIME type merged from all files' types.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.provider.FileContentProvider;
import com.weltaza.astro.util.AppInfoUtil;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.ParcelUtils.ParcelCreator;
import com.weltaza.astro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShareFilesJob extends BaseJob {

  static final JobType jobType = new JobType(ShareFilesJob.class);
  ShareRequest request;

  @Override
  protected JobResult computeResult() throws ParcelableException {
    return runShare();
  }

  public static final ShareRequest createRequest(Collection<Uri> uris) {
    return new ShareRequest(uris);
  }

  static final MimeType mergeMimetypes(Collection<FileInfo> infos) {
    MimeType merge = null;

    for (FileInfo finfo : infos) {
      if (merge == null) {
        merge = AstroUtils.getMimeType(finfo);
      } else if (!finfo.mimetype.type.equals(merge.type)) {
        merge = MimeType.WILDCARD;
        break;
      } else {
        if (!"*".equals(merge.subtype)
            && !merge.subtype.equals(finfo.mimetype.subtype)) {
          merge = new MimeType(merge.type, "*");
        }
      }
    }
    return merge;
  }

  @Override
  public void setArgs(JobArgs args) throws JobException {
    if (!(args instanceof ShareRequest)) {
      throw new JobException();
    }
    this.request = (ShareRequest) args;
  }

  static final Uri toUri(String path) {
    if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
      return FileContentProvider.buildUri(path);
    } else {
      return new Uri.Builder()
          .scheme("file")
          .authority("")
          .path(path)
          .build();
    }
  }

  protected ShareResult runShare() throws ParcelableException {
    AppLog.verbose(this, "doInBackground");
    final String title = context.getString(R.string.openjob_title);
    final String downloading = ResourceUtil.getString(R.string.downloading);

    List<FileInfo> infos = Lists.newLinkedList();

    ArrayList<Uri> localFiles = Lists.newArrayList();

    postProgress(title, "", 0, "", "", -1, R.drawable.ic_share);

    int max = request.uris.size();
    for (int pos = 0; pos < max; pos++) {
      // The overall percentage comes from the index before this file downloads, so it never
      // reaches 100 here; byte progress for the current file goes in the secondary slot.
      final int percent = AstroUtils.percentOf(pos, max);
      Uri src = request.uris.get(pos);
      FileInfo info = fileSystem.getFile(src).getInfo();
      infos.add(info);
      // Local URIs line up index for index with request.uris, and infos keeps the same order for
      // the MIME merge.
      localFiles.add(toUri(fileSystem.storageHelper.getCachedPath(src, fileSystem,
          new ProgressListener() {
            @Override
            public void onProgress(long curr, long max) {
              int percentComplete = AstroUtils.percentOf(curr, max);
              postProgress(title, downloading, percent, info.name, "",
                  percentComplete, R.drawable.ic_share);

            }
          })));
    }
    return new ShareResult(mergeMimetypes(infos), localFiles);
  }

  /**
   * Holds the local URIs to share and their merged MIME type, both final and set in the
   * constructor.
   */
  public static class ShareResult implements JobResult {

    public final ArrayList<Uri> uris;
    public final MimeType mimetype;

    ShareResult(MimeType mimetype, ArrayList<Uri> localFiles) {
      this.uris = localFiles;
      this.mimetype = mimetype;
    }
  }

  /**
   * Parcelable list of URIs to share; writeToParcel writes them as a typed list and CREATOR reads
   * them back as a typed array in the same order.
   */
  public static class ShareRequest extends JobArgs {

    final ArrayList<Uri> uris;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Parcelable.Creator<ShareRequest> CREATOR = new ParcelCreator(
        ShareRequest.class) {

      @Override
      protected Object createFromParcel(Parcel source, ClassLoader loader) {
        return readRequest(source, loader);
      }

      protected ShareRequest readRequest(Parcel source, ClassLoader loader) {
        Uri[] uris = source.createTypedArray(Uri.CREATOR);
        return new ShareRequest(uris);
      }
    };

    /**
     * Used by CREATOR after unparcelling; the collection constructor below serves createRequest.
     */
    protected ShareRequest(Uri... uris) {
      super(jobType, false);
      this.uris = Lists.newArrayList(uris);
    }

    protected ShareRequest(Collection<Uri> uris) {
      super(jobType, false);
      this.uris = Lists.newArrayList(uris);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeTypedList(uris);
    }

  }
}

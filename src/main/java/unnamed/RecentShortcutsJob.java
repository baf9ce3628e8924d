/*
 * Background job that searches the external-storage Documents and Download folders recursively,
 * with a date range that starts about a month ago. It records up to 20 results per folder as
 * recent shortcuts through ShortcutManager. A SearchShortcut holds the targets and filters, and
 * each target is searched through its file source with a listener that turns results into
 * RecentShortcut entries. It returns null instead of a result object, and setArgs does nothing.
 */
package unnamed;

import android.net.Uri;
import android.os.Environment;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileListListener;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class RecentShortcutsJob extends BaseJob {

  public static final JobType jobType = new JobType(RecentShortcutsJob.class);

  @Override
  protected JobResult computeResult() {
    return buildRecentShortcuts();
  }

  public static JobArgs createRecentRequest() {
    return new JobArgs(jobType, true, false);
  }

  protected JobResult.EmptyJobResult buildRecentShortcuts() {
    SearchShortcut searchShortcut = new SearchShortcut();

    File externalStorage = Environment.getExternalStorageDirectory();
    File documents = new File(externalStorage, "Documents");
    File downloads = new File(externalStorage,
        Environment.DIRECTORY_DOWNLOADS);

    searchShortcut.addTargetUri(Uri.parse("file://"
        + documents.getAbsolutePath()));

    searchShortcut.addTargetUri(Uri.parse("file://"
        + downloads.getAbsolutePath()));

    // Time range from a month ago with an open end.
    long month = 2629740000L;
    long now = System.currentTimeMillis();
    // The start lies 2,629,740,000 ms before now, about 30.44 days.
    Date startDate = new Date(now - month);
    // The end date is far in the future, so the range has no practical upper bound.
    Date endDate = new Date(Long.MAX_VALUE - 1000000);

    searchShortcut.setRecursive(true);
    searchShortcut.getViewOptions().setShowHiddenFiles(true);
    searchShortcut.setDateIncludes(startDate.getTime(),
        endDate.getTime());
    searchShortcut.setFileType(MimeType.DIR_PLAIN);

    for (Uri uriFull : searchShortcut.getTargetSet()) {
      FileSource mFileSource = fileSystem.getFile(uriFull);
      mFileSource.search(searchShortcut, new FileListListener() {
        // count lives in each listener, so the 20-entry cap applies per target folder and carries
        // across batches delivered for that folder.
        int count = 0;

        @Override
        public void onFilesLoaded(List<FileInfo> files) {

          for (FileInfo info : files) {
            if (count < 20) {
              AppLog.debug(this, "RECENT SHORTCUT TIMESTAMP ",
                  new Date(info.lastModified), "  ", info.toString());

              RecentShortcut recentShortcut = new RecentShortcut();
              recentShortcut.setLabelName(info.name);
              recentShortcut.setIconType(LocationTypes
                  .getIconType(info.mimetype));
              recentShortcut.setFileType(info.mimetype);
              recentShortcut.setUri(info.getUri());
              recentShortcut.setTimeStamp(info.lastModified);

              ShortcutManager.updateRecent(recentShortcut, true);

              count++;
            }
          }
        }
      });
    }
    // Returns null, not an EmptyJobResult instance.
    return null;
  }

  @Override
  public void setArgs(JobArgs args) {
  }
}

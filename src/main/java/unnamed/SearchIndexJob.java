/*
 * Background job that walks a list of root URIs, runs a recursive search from each and counts
 * every file reported. While it runs it posts progress about once a second with the running count
 * and elapsed time. setArgs must run first: it turns recursion on and, when no targets are set,
 * fills targetUris from the view preferences' default search targets, falling back to the storage
 * URIs. refreshIndex then takes targets from the front of the list, removes each after its search
 * call, and returns null.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileListListener;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.AstroUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class SearchIndexJob extends BaseJob {

  final ReentrantLock lock = new ReentrantLock(true);
  ArrayList<FileInfo> pendingFiles = new ArrayList<FileInfo>();
  final ArrayList<FileInfo> indexedFiles = new ArrayList<FileInfo>();
  final ArrayList<FileInfo> filesToIndex = new ArrayList<FileInfo>();
  final ArrayList<Uri> targetUris = new ArrayList<Uri>();
  final SearchShortcut2 searchCriteria = new SearchShortcut2(LocationConstants.ShortcutType.USER_SEARCH);
  boolean cancelled = false;
  /**
   * A running total shared by all listeners, so the count accumulates across targets.
   */
  long indexedCount;

  @Override
  protected JobResult computeResult() throws ParcelableException {
    return refreshIndex();
  }

  @Override
  public void setArgs(JobArgs args) {

    this.searchCriteria.setRecursive(true);

    AppLog.debug(this, "SEARCH TARGET SIZE ", targetUris.size());

    if (targetUris.size() == 0) {
      targetUris.addAll(ViewPrefs.getInstance().defaultSearchTargets);
    }

    if (targetUris.size() == 0) {
      targetUris.addAll(AstroUtils.getStorageUris());
    }

    AppLog.debug(this, "SEARCH TARGET SIZE 2 ", targetUris.size());
  }

  protected IndexResult refreshIndex() throws ParcelableException {
    postProgress("Refreshing Index", "", -1, "", "", -1, 0);

    AppLog.info(this, "REFRESH INDEX START");

    final long startTime = System.currentTimeMillis();
    while (!cancelled && targetUris.size() > 0) {
      Uri uri = targetUris.get(0);

      FileSource mFileSource = fileSystem.getFile(uri);
      FileInfo info = mFileSource.getInfo();
      // Only each root's info is kept in indexedFiles; files found by the search are counted, not
      // stored.
      indexedFiles.add(info);
      mFileSource.search(searchCriteria, new FileListListener() {
        long lastReport = 0;

        @Override
        public void onFilesLoaded(List<FileInfo> files) {
          indexedCount += files.size();

          long currentTime = System.currentTimeMillis();

          // Posts at most once a second per target; lastReport starts at 0 in each new listener,
          // so each target's first batch always reports.
          if (currentTime - lastReport > 1000) {
            lastReport = currentTime;

            long elapsedTime = (currentTime - startTime);

            String progressPrimary = "Files indexed: " + indexedCount;

            // Example: 125,000 ms elapsed gives 2 minutes and 125 - 120 = 5 seconds, shown as
            // 02:05.
            long elapsedMinutes = elapsedTime / 1000 / 60;
            long elapsedSeconds = (elapsedTime / 1000) - (elapsedMinutes * 60);

            String progressDetails = String.format(Locale.getDefault(),
                    "Elapsed time: %02d:%02d", elapsedMinutes, elapsedSeconds);
            postProgress("Refreshing Index",
              progressPrimary, -1, progressDetails, null, -1, 0);
          }
        }
      });
      // Removing after the search keeps the head of the list pointing at the target in progress.
      targetUris.remove(0);
    }

    AppLog.info(this, "REFRESH INDEX DONE");
    return null;
  }
}

/*
 * Builds a zip archive from a list of files and folders as a background job that can be rerun.
 * setArgs turns the job arguments into a queue of pending items. createZip first creates the
 * destination file and a local cache file, then drains the queue into a ZipOutputStream, expanding
 * each folder into its children as it goes. The progress listener reads the counters filesDone and
 * size, which the loop updates. The stream is closed and the cache file written back to the
 * destination only when the queue is empty and the job was not cancelled.
 */
package unnamed;

import android.net.Uri;

import com.google.common.io.Closeables;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.util.AstroUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CreateZipJob extends BaseJob {

  String name;
  Uri sourceUri;
  Uri zipUri;
  /**
   * Work queue of items still to add; each folder pushes its children onto it while the archive is
   * built.
   */
  LinkedList<PendingEntry> pendingEntries;
  /**
   * Copy of the starting queue, used to start the archive over after a failure inside an entry.
   */
  LinkedList<PendingEntry> rootEntries;
  boolean emptyArchive;

  String title = ASTRO.getInstance().getString(R.string.creating_zip);

  /**
   * Count of finished queue items, folders included; size holds the queue length taken at the
   * start of the current item, and together they form the progress total.
   */
  long filesDone = 0;
  long size = 0;

  /**
   * Both stay set between runs, so a rerun of createZip writes to the same cache file and, unless
   * a failure reset it, the same stream.
   */
  CacheEntry tempFile = null;
  ZipOutputStream zipStream = null;

  private static class PendingEntry {
    public final Uri uri;
    public final String entryPath;

    public PendingEntry(Uri uri, String entryPath) {
      this.uri = uri;
      this.entryPath = entryPath;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setArgs(JobArgs args) {
    // setArgs requires the ZipJob argument type, and any other JobArgs fails the cast; each uri
    // starts with an empty entry path so it lands at the archive's top level.
    ZipJob ca = (ZipJob) args;
    this.name = ca.name;
    this.sourceUri = ca.sourceUri;
    this.pendingEntries = new LinkedList<PendingEntry>();
    for (Uri u : ca.uris) {
      this.pendingEntries.add(new PendingEntry(u, ""));
    }
    this.rootEntries = new LinkedList<PendingEntry>(this.pendingEntries);

    // With no uris the archive still gets one signature entry in createZip.
    emptyArchive = (this.pendingEntries.size() <= 0);
  }

  /**
   * Called with (0, 0) at the start of each item and with byte counts while a file is copied; it
   * posts nothing once the job is cancelled.
   */
  private final ProgressListener progressListener = new ProgressListener() {
    @Override
    public void onProgress(long current, long total) {
      if (!isCancelled()) {

        // Example: 2 items done and 3 in the queue (the current one included) give 5, so the
        // current file's percentage is divided by 5 and adds at most one item's share; size is at
        // least 1 whenever the loop runs, so the divisor is never zero.
        long totalFiles = filesDone + size;
        int overallPercent = AstroUtils.percentOf(filesDone, totalFiles)
            + (AstroUtils.percentOf(current, total) / (int) totalFiles);
        String progressString = String.format(Locale.US, "%d %%   -- %d / %d %s ",
            overallPercent, filesDone, totalFiles, ASTRO.getInstance().getString(R.string.files));

        // The per-file percentage is computed only when more than one item is counted, and -1 is
        // passed otherwise; the size text stays empty unless that percentage is above zero.
        int individualPercent = -1;
        if (totalFiles > 1)
          individualPercent = AstroUtils.percentOf(current, total);

        String sizeString = "";
        if (individualPercent > 0) {
          sizeString = AstroUtils.formatSize(current) + " / " + AstroUtils.formatSize(total);
        }

        postProgress(title, progressString, overallPercent, sizeString, "", individualPercent,
            R.drawable.ic_zip);
      }

    }
  };

  void prepareOutput() throws ParcelableException {
    FileSource file = fileSystem.getFile(sourceUri);

    FileInfo.Builder destInfo = FileInfo.builder();
    destInfo.name = this.name;
    destInfo.mimetype = MimeType.parse("application/zip");

    // Creates the zip as a child of the source folder, named by the job's name with the zip mime
    // type; the archive is first written to a local cache entry for that uri.
    FileInfo info = file.makeChild(destInfo.build(), false);
    zipUri = info.uri();
    tempFile = fileSystem.storageHelper.createObservedEntry(zipUri, fileSystem, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JobResult computeResult() throws IOException, ParcelableException {

    return createZip();

  }

  protected JobResult.EmptyJobResult createZip() throws IOException, ParcelableException {
    // If the job runs again after an exception, the same cache file is reused; the stream and queue
    // are reused unless an entry had already been started.
    if (tempFile == null) {
      prepareOutput();
      // Without a local path there is nowhere to write, so the job fails with an IOException.
      if (tempFile == null || tempFile.getPath() == null)
        throw new IOException();
    }
    if (zipStream == null) {
      zipStream = new ZipOutputStream(new FileOutputStream(tempFile.getPath()));
    }

    // An empty job gets only the signature entry; its queue is empty, so the loop is skipped and
    // the final block writes the archive back.
    if (emptyArchive) {
      ZipEntry en = new ZipEntry("POWERED BY ASTRO");
      zipStream.putNextEntry(en);
      zipStream.close();
    }

    while (pendingEntries.size() > 0) {

      if (isCancelled()) {
        break;
      }

      // Taken before removeFirst, so the current item counts in the progress total.
      size = pendingEntries.size();

      PendingEntry entry = pendingEntries.removeFirst();
      AppLog.debug(this, "ADDING TO ZIP ", entry.uri);

      // Posts progress for the new item before any bytes are copied.
      progressListener.onProgress(0, 0);

      boolean entryStarted = false;
      try {
        FileSource file = fileSystem.getFile(entry.uri);
        FileInfo info = file.getInfo();

        if (info.isFile) {
          // Example: entryPath "/docs" and name "a.txt" build "/docs/a.txt", stored as
          // "docs/a.txt"; at the top level the empty path gives "a.txt".
          Uri childUri = Uri.EMPTY.buildUpon().path(entry.entryPath).appendPath(info.name).build();

          // Entry names are relative: the built path's leading "/" is dropped.
          ZipEntry zipEntry = new ZipEntry(MimeType.appendExtension(childUri.getPath().substring(1),
              info.mimetype));

          zipStream.putNextEntry(zipEntry);
          entryStarted = true;
          InputStream in = null;
          try {
            in = file.getInputStream();
            in = StreamBuffers.buffer(in);
            AstroUtils.copyWithProgress(in, zipStream, null, progressListener, info.size);
          } catch (InterruptedException e) {
            // Turns an interrupt during the copy into an IOException, so it leaves through the
            // declared exceptions and passes through the catch below.
            throw new InterruptedIOException();
          } finally {
            Closeables.closeQuietly(in);
          }
          zipStream.closeEntry();
          filesDone++;

        } else if (info.isDir) {
          Uri childUri = Uri.EMPTY.buildUpon().path(entry.entryPath).appendPath(info.name).build();

          String zipPathName = childUri.getPath().substring(1);

          // The trailing slash is what marks a zip entry as a directory; ZipEntryInfos reads it
          // back the same way.
          if (!zipPathName.endsWith("/")) {
            zipPathName += "/";
          }

          ZipEntry zipEntry = new ZipEntry(MimeType.appendExtension(zipPathName, info.mimetype));

          zipStream.putNextEntry(zipEntry);
          entryStarted = true;
          zipStream.closeEntry();

          List<FileInfo> children = file.listFiles();

          // files go to the end of the queue, folders to its front
          for (FileInfo fi : children) {
            // Children get childUri's path, with its leading slash, as their entry path, and the
            // name building above strips the slash again.
            if (fi.exists && fi.isFile)
              pendingEntries.addLast(new PendingEntry(fi.uri(), childUri.getPath()));
          }
          // Each folder is pushed onto the front in listing order, so sibling folders are
          // processed in reverse order, and all of them with their contents before the files
          // already waiting at the end.
          for (FileInfo fi : children) {
            if (fi.exists && fi.isDir)
              pendingEntries.addFirst(new PendingEntry(fi.uri(), childUri.getPath()));
          }
          filesDone++;
        }
      } catch (Exception e) {
        // entryStarted marks that this item already wrote an entry header, which decides between
        // retrying only this item and rebuilding the whole archive.
        if (entryStarted) {
          // A started entry cannot be written again, so the archive starts over.
          try {
            zipStream.close();
          } catch (IOException ignored) {
          }
          // With the stream cleared, the next run opens a new FileOutputStream on the cache path,
          // which truncates the partial archive; the queue and the count return to the starting
          // items.
          zipStream = null;
          pendingEntries = new LinkedList<PendingEntry>(rootEntries);
          filesDone = 0;
        } else {
          // add back the entry when an exception is thrown.
          pendingEntries.addFirst(entry);
        }
        // The queue is restored before the error leaves the job.
        throw e;
      }
    }

    // A cancelled or unfinished run leaves the cache file in place and writes nothing back.
    if (pendingEntries.size() <= 0 && !isCancelled()) {
      zipStream.close();
      tempFile.writeBack(fileSystem);
      tempFile.purge();

    }

    return null;
  }

}

/*
 * Rewrites a zip archive through a local cache file so that one entry can be written, replaced or
 * removed. The uri's authority holds the archive's uri, and its path names the entry. The
 * constructor copies each old entry into a new ZipOutputStream, except the signature entry and
 * those under the prefix. It then opens the entry to write unless that is the archive root. The
 * write methods feed that open entry, and close finishes the archive and writes the cache file
 * back, so an unclosed writer never changes the archive.
 */
package unnamed;

import android.net.Uri;

import com.google.common.io.Closeables;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.AstroUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipArchiveWriter extends OutputStream {

  private final Uri archiveUri;
  private final Uri uri;
  private final ZipOutputStream zipStream;
  private final CacheEntry tempFile;
  private final FileSystemRegistry fileSystemContext;
  private final ProgressListener progressListener;

  /**
   * Stays true only until an old entry is copied; close checks it to decide on the signature
   * entry.
   */
  private boolean needsDefaultEntry = true;
  /**
   * Old entries equal to this prefix or below it are left out of the copy; a null prefix falls
   * back to the signature name.
   */
  private String entryPrefix;

  public ZipArchiveWriter(FileSystemRegistry fileSystemContext, Uri uri, String entryPrefix,
      ProgressListener progressListener) throws ParcelableException {
    this.uri = uri;
    // this is the original archive uri.
    this.archiveUri = Uri.parse(uri.getAuthority());
    this.fileSystemContext = fileSystemContext;

    this.progressListener = progressListener;

    if (entryPrefix == null) {
      this.entryPrefix = "POWERED BY ASTRO";
    } else {
      this.entryPrefix = entryPrefix;
    }

    // Entry names are compared without a leading slash, so both the prefix and the entry path drop
    // it.
    if (this.entryPrefix.startsWith("/"))
      this.entryPrefix = this.entryPrefix.substring(1);

    // so if we have something like entryPrefix = %32
    // and we get an entryPath of abc/def/ghi, it shouldnt match, because it
    // doesnt start with %32
    // an entryPath of %32.test doesn't match either; %32 itself and %32/test do

    String entryPath = uri.getPath();
    if (entryPath.startsWith("/"))
      entryPath = entryPath.substring(1);

    // The archive root has an empty path and maps to the signature entry name; the check further
    // down opens no entry for it once old entries were copied.
    if (entryPath.equals(""))
      entryPath = "POWERED BY ASTRO";

    if (entryPath.endsWith("/")) {
      // this is a folder
    }

    try {

      String existingPath = null;

      // A missing archive has no old entries to copy, so the new archive starts empty.
      if (!fileSystemContext.getFile(archiveUri).getInfo().exists) {
        // file doesnt exist, so no point trying to open it
        existingPath = null;
      } else {
        String localPath = fileSystemContext.storageHelper.getCachedPath(
            archiveUri, fileSystemContext, null);
        existingPath = localPath;
      }

      // The rebuilt archive goes to a cache entry for the archive uri and only reaches the
      // archive's file system in close.
      tempFile = fileSystemContext.storageHelper.createObservedEntry(archiveUri, fileSystemContext,
          null);
      zipStream = new ZipOutputStream(StreamBuffers.buffer(new FileOutputStream(tempFile.getPath())));

      if (existingPath != null) {
        // file already existed, now we need to copy the old entries
        AppLog.debug(this, "READ PATH ", existingPath);
        ZipFile zf = new ZipFile(existingPath);
        Enumeration<? extends ZipEntry> entries = zf.entries();
        while (entries.hasMoreElements()) {
          ZipEntry entry = entries.nextElement();

          String entryName = entry.getName();

          // Only the prefix test uses the stripped name; the signature test below uses the raw
          // name.
          if (entryName.startsWith("/")) {
            entryName = entryName.substring(1);
          }

          // the signature entry and the entries under the prefix are not copied
          if (!entry.getName().equals("POWERED BY ASTRO") && this.entryPrefix != null
              && !isUnderPrefix(entryName, this.entryPrefix)) {

            // Reuses the old ZipEntry object with its name; names ending in "/" are directories
            // and get no data copied.
            zipStream.putNextEntry(entry);

            AppLog.debug(this, "COPYING ZIP ENTRY ", entry.getName());

            if (!entry.getName().endsWith("/")) {

              InputStream in = null;

              try {
                in = zf.getInputStream(entry);
                in = StreamBuffers.buffer(in);
                AstroUtils.copyWithProgress(in, this.zipStream, null, progressListener, entry.getSize());
              } finally {
                Closeables.closeQuietly(in);
              }

              in.close();
            }
            this.zipStream.closeEntry();
            // Set once any old entry is copied, directories included.
            needsDefaultEntry = false;
          }
        }

        zf.close();
      }

      // Same as: open the entry unless old entries were copied and the target is the root; writing
      // "docs/a.txt" always opens that entry, while deleting "docs" from an archive that keeps
      // other entries opens none.
      if (needsDefaultEntry || (!needsDefaultEntry && !entryPath.equals("POWERED BY ASTRO"))) {
        ZipEntry entry = new ZipEntry(entryPath);
        entry.setTime(System.currentTimeMillis() + 2000L);
        entry.setMethod(ZipEntry.DEFLATED);

        zipStream.putNextEntry(entry);
      }

    } catch (IOException e) {
      AppLog.debug(this, e);
      throw new UriCauseException(uri);
    } catch (InterruptedException e) {
      AppLog.verbose(ZipArchiveWriter.class, e);
      throw new UriCauseException(uri);
    }
  }

  /**
   * Example: prefix "docs/" is used as given and matches "docs/" and "docs/x"; an empty prefix
   * matches every name, since every name starts with "".
   */
  private static boolean isUnderPrefix(String name, String prefix) {
    if (name.equals(prefix)) {
      return true;
    }
    String dir = (prefix.isEmpty() || prefix.endsWith("/")) ? prefix : prefix + "/";
    return name.startsWith(dir);
  }

  /**
   * Bytes go straight into the entry the constructor left open.
   */
  @Override
  public void write(int oneByte) throws IOException {
    zipStream.write(oneByte);
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    zipStream.write(buffer);
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException {
    zipStream.write(buffer, offset, count);
  }

  @Override
  public void flush() throws IOException {
    zipStream.flush();
  }

  /**
   * Closes the stream and writes the archive back to its file system.
   */
  @Override
  public void close() throws IOException {
    // an archive into which no old entry was copied gets the signature entry
    if (needsDefaultEntry) {
      // Ends the entry the constructor may have opened; a failure is ignored so the signature step
      // still runs.
      try {
        zipStream.closeEntry();
      } catch (IOException e) {
        /* ignore */
      }
      // A failure to add the signature entry is only logged, and closing goes on.
      try {
        zipStream.putNextEntry(new ZipEntry("POWERED BY ASTRO"));
        zipStream.closeEntry();
      } catch (Exception e) {
        AppLog.debug(this, e);
      }
    }

    // Closing the ZipOutputStream writes the central directory, so the cache file is a complete
    // archive before it is copied back.
    zipStream.close();
    try {
      tempFile.writeBack(fileSystemContext);
      tempFile.purge();
    } catch (ParcelableException ex) {
      AppLog.debug(this, ex);
      throw new IOException();
    }
  }

}

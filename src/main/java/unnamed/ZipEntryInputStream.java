/*
 * Reads one zip entry as a stream, with read calls passed straight through to the entry's stream;
 * when closeZipFile is true the stream owns its ZipFile and closes it too.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipEntryInputStream extends InputStream {

  private final InputStream in;
  private final ZipFile zipFile;
  private final boolean closeZipFile;

  public ZipEntryInputStream(ZipFile zipFile, ZipEntry entry, boolean closeZipFile)
      throws IOException {
    this.zipFile = zipFile;
    this.in = zipFile.getInputStream(entry);
    this.closeZipFile = closeZipFile;
  }

  @Override
  public void close() throws IOException {
    // The entry stream is closed first; if that throws, the ZipFile stays open.
    in.close();

    if (closeZipFile)
      zipFile.close();
  }

  @Override
  public int read() throws IOException {
    return in.read();
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException {
    return in.read(b, offset, length);
  }

  @Override
  public int read(byte[] b) throws IOException {
    return in.read(b);
  }

}

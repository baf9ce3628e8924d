/*
 * Streams a file to an upload session URL in fixed-size pieces, sending each piece as its own PUT
 * with a Content-Range header. Written bytes are queued in a deque. After every array write,
 * takeChunk pulls out the ready pieces and uploadChunk sends them in order, advancing bytesSent.
 * The last partial piece goes out only when the buffered count equals the bytes still owed against
 * totalSize.
 */
package com.weltaza.astro.module.one_drive.api;

import android.annotation.SuppressLint;

import com.weltaza.astro.module.one_drive.OneDriveUri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import unnamed.AppLog;

@SuppressLint("DefaultLocale")
public class ChunkedUploadStream extends OutputStream {

  private final long totalSize;

  private Deque<Byte> buffer;
  private String uploadUrl;
  private String accessToken;
  private HttpURLConnection connection;
  /**
   * Offset of the next byte to upload; it grows only after a chunk's response has been read
   * without an exception.
   */
  private long bytesSent = 0;

  public ChunkedUploadStream(String uploadUrl, String accessToken, long totalSize) {
    this.uploadUrl = uploadUrl;
    this.accessToken = accessToken;
    this.totalSize = totalSize;
    this.buffer = new ArrayDeque<>();
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    super.write(buffer);
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException {
    bufferBytes(buffer, offset, count);
    // Every ready chunk is sent, so only a partial chunk short of the file end stays buffered.
    byte[] bytesToWrite = takeChunk();
    while (bytesToWrite.length > 0) {
      uploadChunk(bytesToWrite);
      bytesToWrite = takeChunk();
    }
  }

  private void bufferBytes(byte buffer[], int offset, int count) {
    if (buffer == null) {
      throw new NullPointerException();
    }

    if (offset < 0 || offset > buffer.length || count < 0 ||
            (offset + count) > buffer.length || (offset + count) < 0) {
      throw new IndexOutOfBoundsException();
    }

    if (count == 0) {
      return;
    }

    for (int i = 0; i < count; i++) {
      this.buffer.add(buffer[offset + i]);
    }
  }

  // Returns a full chunk, or the remainder once it completes the file; otherwise nothing.
  private byte[] takeChunk() {
    final int bufferSize = buffer.size();
    final int chunkSize;
    // Example with totalSize 5000000: a 4000000-byte write gives one 3276800-byte chunk and leaves
    // 723200 buffered against 1723200 owed, so nothing more is sent. A later 1000000-byte write
    // makes the buffer 1723200, equal to the remainder, so it goes out as the final chunk.
    if (bufferSize >= 3276800) {
      chunkSize = 3276800;
    } else {
      chunkSize = bufferSize;
    }

    if (bufferSize < 3276800) {
      final int bytesLeft = (int) (this.totalSize - this.bytesSent);
      if (bufferSize != bytesLeft) {
        return new byte[0];
      }
    }

    byte[] byteArray = new byte[chunkSize];
    for (int i = 0; i < chunkSize; i++) {
      byteArray[i] = buffer.remove();
    }
    return byteArray;
  }

  private void uploadChunk(byte[] bytes) throws IOException {
    this.connection = OneDriveClient.createPutConnection(new URL(this.uploadUrl));
    OneDriveClient.addCommonHeaders(this.connection, this.accessToken);

    final int byteCount = bytes.length * 1;
    // For the first chunk above the header reads "bytes 0-3276799/5000000"; the end index is
    // inclusive, hence the minus one.
    final String rangeHeader = String.format("bytes %d-%d/%d",
            this.bytesSent,
            this.bytesSent + byteCount - 1,
            this.totalSize);
    this.connection.setRequestProperty("Content-Length", String.valueOf(byteCount));
    this.connection.setRequestProperty("Content-Range", rangeHeader);
    this.connection.setDoOutput(true);

    OutputStream output = this.connection.getOutputStream();
    long startTime = System.currentTimeMillis();
    output.write(bytes, 0, byteCount);
    long timeDiff = System.currentTimeMillis() - startTime;
    // A zero elapsed time is raised to 1 ms so the rate calculation never divides by zero.
    if (timeDiff == 0) {
      timeDiff = 1;
    }

    long bytesPerSecond = 1000L * byteCount / timeDiff;
    AppLog.info(this, String.format("Uploading %d bytes took %d ms (%d b/s)", byteCount, timeDiff, bytesPerSecond));

    // Reading the response runs the status check. A 401 surfaces as OneDriveUri and is rethrown
    // wrapped in IOException, because OutputStream methods may only throw IOException; bytesSent
    // is then left unchanged.
    try {
      String uploadResponse = OneDriveClient.readJson(this.connection);
      AppLog.debug(this, "uploadResponse: ", uploadResponse);
    } catch (OneDriveUri oneDriveUri) {
      AppLog.debug(this, oneDriveUri);
      throw new IOException(oneDriveUri);
    }
    this.bytesSent += byteCount;
  }

  @Override
  public void write(int oneByte) {
  }
}

/*
 * Wraps an smbj remote file's input stream and passes every read, skip and mark call straight
 * through. This lets the file handle be closed together with the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.hierynomus.smbj.share.File;

public class ShareInputStream extends InputStream {
	private File connection;
	private InputStream stream;

	ShareInputStream(File file) {
		this.connection = file;
		this.stream = file.getInputStream();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return stream.skip(byteCount);
	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	@Override
	public synchronized void mark(int readlimit) {
		stream.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		stream.reset();
	}

	@Override
	public boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return stream.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		return stream.read(buffer, byteOffset, byteCount);
	}

	@Override
	public int read() throws IOException {
		return stream.read();
	}

	@Override
	public void close() throws IOException {
		// The stream is closed before the file handle that produced it.
		stream.close();
		connection.close();
	}

}

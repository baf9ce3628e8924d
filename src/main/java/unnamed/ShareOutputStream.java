/*
 * Wraps an smbj remote file's output stream, forwarding writes and flushes, and closes the file
 * handle after the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import com.hierynomus.smbj.share.File;

public class ShareOutputStream extends OutputStream {
	private File connection;
	private OutputStream stream;

	ShareOutputStream(File file) {
		this.connection = file;
		this.stream = file.getOutputStream();
	}

	@Override
	public void write(int oneByte) throws IOException {
		stream.write(oneByte);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		stream.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		stream.write(buffer, offset, count);
	}

	@Override
	public void flush() throws IOException {
		stream.flush();
	}

	@Override
	public void close() throws IOException {
		// The stream is closed before the handle it writes through.
		stream.close();
		connection.close();
	}

}

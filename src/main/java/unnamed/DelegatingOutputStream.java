/*
 * Output stream that forwards each write, flush, close and toString straight to a wrapped stream.
 * This gives subclasses one place to hook extra work around those calls.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class DelegatingOutputStream extends OutputStream {

	public final OutputStream out;

	public DelegatingOutputStream(OutputStream out) {
		this.out = out;
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public String toString() {
		return out.toString();
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
	}
}

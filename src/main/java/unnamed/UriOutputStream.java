/*
 * Output stream that records whether any write went through. On close it sends a change
 * notification for its Uri, but only if something was written.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.util.UriUtils;

import java.io.IOException;
import java.io.OutputStream;

public class UriOutputStream extends DelegatingOutputStream {

	final Uri uri;

	public UriOutputStream(Uri uri, OutputStream out) {
		super(out);
		this.uri = uri;
	}

	boolean dirty;

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		super.write(buffer, offset, count);
		// Set after the delegate write returns, so a write that throws leaves the flag unchanged.
		dirty = true;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		super.write(buffer);
		dirty = true;
	}

	@Override
	public void write(int oneByte) throws IOException {
		super.write(oneByte);
		dirty = true;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		}
		finally {
			// Kept in finally so the notification still happens when the delegate's close throws.
			// Clearing the flag makes a second close skip it.
			if (dirty) {
				onWritten();
				dirty = false;
			}
		}
	}

	/**
	 * Subclasses may override this to react differently once data has been written.
	 */
	protected void onWritten() {
		UriUtils.notifyChange(uri);
	}
}

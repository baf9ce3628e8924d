package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an InputStream and updates a given ProgressListener.  The ProgressListener
 * will be given the number of bytes read in and the total number of bytes to be read.
 * 
 */
public class ProgressInputStream extends FilterInputStream {
	
	protected final ProgressListener listener;
	
	/**
	 * Starting at 0 makes the first read past time zero always update the listener.
	 */
	long lastUpdateTime = 0;
	final long total;
	long bytesRead = 0;
	/**
	 * Counts nested read calls, such as a base read(byte[]) that calls read(byte[],int,int). Only
	 * the outermost call reports progress, so bytes are not counted twice.
	 */
	int readDepth = 0;
	

	/**
	 * Wraps the given inputStream. Onprogress will be called on the delegate with the current bytes read so far over 
	 * the total number we expect to read. No delegate means no listening
	 * 
	 * @param listener the ProgressListener to update. Can be null.
	 * @param bytesToRead the total number of bytes we expect to read in
	 */
	public ProgressInputStream(final InputStream inputStream, final ProgressListener listener, long bytesToRead) {
		super(inputStream);
		this.listener = listener;
		this.total = bytesToRead;
		if ( listener != null ) {
			// Reports 0 of the total right away so the listener has a starting point before any
			// read.
			listener.onProgress(0, bytesToRead);
		}
	}

	/**
	 * This method updates the listener's progress with the number of 
	 * bytes that we just read. It only actually updates the progress listener
	 * if more than 100 milliseconds has passed since the last update or
	 * the total has been reached
	 */
	protected void addProgress(final long readCount) {
		bytesRead += readCount;
		// Updates are limited to one every 100 ms. The exact total always reports, so the final
		// 100% is not dropped.
		if ( listener != null &&
				(((System.currentTimeMillis() - lastUpdateTime) > 100) || 
						bytesRead == total)) {
			AppLog.debug(this, "Updating progress listener.");
			listener.onProgress(bytesRead, total);
			lastUpdateTime = System.currentTimeMillis();
		}
	}
	

	protected void enterRead() {
		AppLog.debug(this, "in");
		readDepth++;
	}

	protected int exitRead(int result) {
		exit(result);
		return result;
	}

	protected long exit(long result) {
		AppLog.debug(this, "out");
		readDepth--;
		// At the end of a stream a read returns -1, and that -1 is added to bytesRead as is.
		if(readDepth == 0) {
			AppLog.debug(this, "calling update");
			addProgress(result);
		}
		return result;
	}

	@Override
	public int read() throws IOException {
		enterRead();
		final int b = super.read();
		exit(b == -1 ? -1 : 1);
		return b;
	}

	@Override
	public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
		enterRead();
		return exitRead(super.read(buffer, byteOffset, byteCount));
	}

	@Override
	public int read(final byte[] buffer) throws IOException {
		enterRead();
		return exitRead(super.read(buffer));
	}

	@Override
	public long skip(final long byteCount) throws IOException {
		enterRead();
		return exit(super.skip(byteCount));
	}

	@Override
	public boolean markSupported() {
		// Mark and reset are refused because rewinding would make bytesRead count some bytes
		// twice.
		return false;
	}

	@Override
	public void mark(final int readLimit) {
		throw new UnsupportedOperationException();
	}

}

/*
 * Writes straight to a local file through a FileOutputStream. After closing, it asks
 * MediaStoreHandler to scan the file's info, so the media store sees the finished contents.
 */
package unnamed;

import com.weltaza.astro.filesystem.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocalFileOutputStream extends OutputStream {

	private final FileInfo fileInfo;
	final FileOutputStream outputStream;

	public LocalFileOutputStream(final FileInfo fileInfo) throws IOException {

		this.fileInfo = fileInfo;

		// Missing parent directories and the file are created first; opening the FileOutputStream
		// then truncates any existing content.
		File f = new File(fileInfo.uri().getPath());

		f.getParentFile().mkdirs();
		f.createNewFile();

		this.outputStream = new FileOutputStream(f);
	}

	@Override
	public void write(byte[] buffer, int offset, int byteCount)
			throws IOException {

		outputStream.write(buffer, offset, byteCount);

	}

	@Override
	public void write(byte[] buffer) throws IOException {

		outputStream.write(buffer);

	}

	@Override
	public void write(int oneByte) throws IOException {

		outputStream.write(oneByte);

	}

	/**
	 * Close the File and inform the media system of the newly saved file
	 */
	@Override
	public void close() throws IOException {

		// The scan runs only after a successful close; if close throws, no scan happens.
		outputStream.close();
		MediaStoreHandler.scanFileInfo(fileInfo);
	}

	@Override
	public void flush() throws IOException {

		outputStream.flush();

	}
}

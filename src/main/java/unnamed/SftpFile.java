/*
 * Exposes one SFTP path as a file source. Each operation opens its own session and channel through
 * SftpHelper and releases both when done: in a finally block, or for streams, when the caller
 * closes the stream. Reads fill FileInfo builders from remote attributes, and writes and deletes
 * call notifyChange afterwards. The password prompt works through getMetadata and setLabels, which
 * save the password under the same scheme-and-authority key that SftpHelper reads. Creating,
 * moving and renaming by path always fail with FileExistsException.
 */
package unnamed;

import android.net.Uri;
import android.util.SparseArray;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystem;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SftpFile extends AbstractFileSource implements AdvancedFileSource {

	public SftpFile(final Uri uri, final FileSystem provider) {
		super(uri, provider);
	}

	@Override
	public OutputStream getOutputStream(long index) throws MetadataException, FileOperationException {
		return openOutputStream(index);
	}

	@Override
	public FileInfo.Builder applyOptions(FileInfo.Builder info) throws MetadataException, FileOperationException {
		ChannelSftp chan = SftpHelper.openChannel(uri, resolver);
		try {
			SftpHelper.fillInfo(uri, chan, info);
			return info;
		} finally {
			releaseChannel(chan);
		}
	}

	@Override
	public List<FileSource> getChildren() throws MetadataException, FileOperationException {
		ChannelSftp chan = SftpHelper.openChannel(uri, resolver);
		List<Uri> uris;
		try {
			uris = SftpHelper.listChildren(uri, chan);
		} finally {
			releaseChannel(chan);
		}
		List<FileSource> sources = new ArrayList<FileSource>(uris.size());
		for(Uri uri: uris) {
			sources.add(new SftpFile(uri, provider));
		}
		return sources;
	}

	@Override
	public List<FileInfo> listFiles() throws MetadataException, FileOperationException {
		FileInfo.Builder fb = FileInfo.builder();
		ChannelSftp chan = SftpHelper.openChannel(uri, resolver);
		List<FileInfo> infos;
		try {
			infos = SftpHelper.listInfos(uri, chan, fb);
		} finally {
			releaseChannel(chan);
		}
		indexFileInfos(infos);
		return infos;
	}

	@Override
	public boolean delete() throws ParcelableException {
		// This entry's info is read first and decides between rmdir and rm. Any SftpException
		// gives false rather than an exception.
		FileInfo fi = getInfo();
		ChannelSftp chan = SftpHelper.openChannel(uri, resolver);
		try {
			if (fi.isDir) {
				// rmdir takes only an empty folder, so its entries go first.
				for (FileSource child : getChildren()) {
					// Each child delete opens its own channel while this one stays open, so
					// recursing holds one connection per level of depth.
					child.delete();
				}
				chan.rmdir(fi.path);
				notifyChange(true);
				return true;
			} else {
				chan.rm(fi.path);
				notifyChange(true);
				return true;
			}
		} catch (SftpException e) {
			AppLog.debug(this, e);
			return false;
		} finally {
			releaseChannel(chan);
		}
	}

	@Override
	public FileInfo makeChild(FileInfo source, boolean overwriteIfExists) throws ParcelableException {
		ChannelSftp chan = SftpHelper.openChannel(uri, resolver);
		final FileInfo.Builder fib = FileInfo.builder(source);
		// The extension for the MIME type is added before the child URI is built, so the stored
		// name and the URI agree.
		fib.name = MimeType.appendExtension(source.name, source.mimetype);
		Uri uri = this.uri.buildUpon().appendPath(fib.name).build();
		fib.setUri(uri);
		try {
			// Only an existing entry is removed before the new one is made.
			if (overwriteIfExists && exists(chan, fib.path)) {
				if (chan.stat(fib.path).isDir()) {
					chan.rmdir(fib.path);
				} else {
					chan.rm(fib.path);
				}
			}
			// A folder is made with mkdir. A file is made empty by opening a put stream and
			// closing it at once. Info that is neither creates nothing.
			if (fib.isDir) {
				chan.mkdir(fib.path);
			} else if (fib.isFile) {
				OutputStream out = chan.put(fib.path);
				out.close();
			}
			notifyChange(false);
			// The info is read back through the resolver, so it reflects the server rather than
			// the source.
			return resolver.getFile(uri).getInfo();
		} catch (SftpException e) {
			AppLog.debug(this, e);
			throw new FileOperationException(uri);
		} catch (IOException e) {
			AppLog.debug(this, e);
			throw new FileOperationException(uri);
		} finally {
			releaseChannel(chan);
		}
	}

	/**
	 * The session is fetched before the channel disconnects. If that lookup fails, only the
	 * channel is disconnected.
	 */
	private static void releaseChannel(ChannelSftp chan) {
		try {
			Session session = chan.getSession();
			chan.disconnect();
			session.disconnect();
		} catch (JSchException e) {
			chan.disconnect();
		}
	}

	/**
	 * Any stat failure counts as absent, not only a missing path.
	 */
	private static boolean exists(ChannelSftp chan, String path) {
		try {
			chan.stat(path);
			return true;
		} catch (SftpException e) {
			return false;
		}
	}

	@Override
	public FileInfo createFile(Uri path, String mime, boolean overwriteIfExists) throws FileExistsException {
		throw new FileExistsException();
	}

	@Override
	public FileInfo move(Uri path, String name, boolean overwriteIfExists) throws FileExistsException {
		throw new FileExistsException();
	}

	@Override
	public FileInfo rename(String name, boolean mustExist) throws FileExistsException {
		throw new FileExistsException();
	}

	@Override
	public InputStream getInputStream() throws MetadataException, FileOperationException {
		// The channel stays open for the stream's life, and close releases it even when closing
		// the wrapped stream fails. On a failed get the channel is released at once, because no
		// stream will own it.
		final ChannelSftp chan = SftpHelper.openChannel(uri, resolver);
		try {
			return new FilterInputStream(chan.get(uri.getPath())) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						releaseChannel(chan);
					}
				}
			};
		} catch (SftpException e) {
			releaseChannel(chan);
			AppLog.debug(this, e);
			throw new FileOperationException(uri);
		}
	}

	@Override
	public UriOutputStream openOutputStream(long index) throws MetadataException, FileOperationException {
		// As in getInputStream, the put stream holds the channel until it is closed.
		final ChannelSftp chan = SftpHelper.openChannel(uri, resolver);
		try {
			return createOutputChannel(new DelegatingOutputStream(chan.put(uri.getPath())) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						releaseChannel(chan);
					}
				}
			});
		} catch (SftpException e) {
			releaseChannel(chan);
			AppLog.debug(this, e);
			throw new FileOperationException(uri);
		}
	}

	/**
	 * Always throws, asking for the password label; the answer comes back through setLabels.
	 */
	@Override
	public MetadataException getMetadata() throws MetadataException {
		throw new MetadataException(uri, R.string.password);
	}

	@Override
	public void setLabels(SparseArray<String> labels, boolean persist) {
		resolver.taskExecutor
				.savePassword(uri.getScheme() + "://" + uri.getAuthority(), labels.get(R.string.password),
						persist);
	}
}

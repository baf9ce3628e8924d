/*
 * Gives one shared smbj client for remote file work. connect logs in and stores the location,
 * credentials and session, and every later call reads them, so connect must succeed first. Each
 * file call reopens the location's share and turns the remote file's URI into a path inside that
 * share with toSmbPath. It maps smbj runtime failures to OperationFailedException. Streams come
 * back wrapped, so closing them also closes the remote file handle, and listFiles turns directory
 * entries into RemoteFile objects.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.common.SMBRuntimeException;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import lombok.SneakyThrows;

public class SambaManager implements SmbFileManager {
	private static SambaManager instance;

	/**
	 * Returns the shared instance.
	 * 
	 * @return SambaManager instance
	 */
	public synchronized static SambaManager getInstance() {
		if (instance == null) {
			instance = new SambaManager();
		}
		return instance;
	}

	/**
	 * Set by connect and cleared when connect fails. listFiles also clears location when listing
	 * fails.
	 */
	private SmbLocation location;
	private SmbCredentials credentials;
	private SMBClient client;
	/**
	 * Holds the authenticated session, from which each call reopens the share by name.
	 */
	private Session share;

	private SambaManager() {
		client = new SMBClient();
	}

	@SneakyThrows
	@Override
	public boolean connect(SmbLocation location,
								 SmbCredentials credentials, RemoteFile file) {
		Log.d("SmbjSambaManager", "--> authenticate()");
		this.location = location;
		this.credentials = credentials;

		try {
			// No user name: a guest login (smbj fails an anonymous one with a NullPointerException).
			share = client.connect(location.getHost())
					.authenticate(credentials.getUsername().isEmpty() ? AuthenticationContext.guest() : new AuthenticationContext(credentials
							.getUsername(), credentials.getPassword()
							.toCharArray(), location.getDomain()));
		} catch (SMBApiException e) {
			AppLog.error(this, "<-- authenticate() - false", e);
			// The URI is taken before location is cleared, because the exception needs it.
			Uri uri = this.location.toUri();
			this.location = null;
			this.share = null;
			if (e.getStatus() == NtStatus.STATUS_LOGON_FAILURE) {
				throw new MetadataException(uri);
			} else {
				return false;
			}
		} catch (IOException e) {
			AppLog.error(this, "<-- authenticate() - false", e);
			this.location = null;
			this.share = null;
			throw new ConnectionException();
		}

		Log.d("SmbjSambaManager", "<-- authenticate() - true");
		return true;
	}

	@Override
	public OutputStream openOutputStream(RemoteFile file) {
		// FILE_OVERWRITE_IF creates the file or truncates an existing one, which is then opened
		// for writing only.
		File openFile = ((DiskShare) share
				.connectShare(location.getShareName())).openFile(toSmbPath(file),
				EnumSet.of(AccessMask.GENERIC_WRITE),
				EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL),
				EnumSet.of(SMB2ShareAccess.FILE_SHARE_WRITE),
				SMB2CreateDisposition.FILE_OVERWRITE_IF, EnumSet.noneOf(SMB2CreateOptions.class));

		ShareOutputStream output = new ShareOutputStream(openFile);
		return output;
	}

	@Override
	public InputStream openInputStream(RemoteFile file) {
		// FILE_OPEN needs the file to exist. The file is opened for reading only, and others may
		// read it at the same time.
		File openFile = ((DiskShare) share
				.connectShare(location.getShareName())).openFile(toSmbPath(file),
				EnumSet.of(AccessMask.GENERIC_READ),
				EnumSet.of(FileAttributes.FILE_ATTRIBUTE_NORMAL),
				EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ),
				SMB2CreateDisposition.FILE_OPEN, EnumSet.noneOf(SMB2CreateOptions.class));

		ShareInputStream input = new ShareInputStream(openFile);
		return input;
	}

	@Override
	public boolean createFile(RemoteFile newFile) throws OperationFailedException {
		try {
			// Opening for write and closing at once leaves an empty file, or empties an existing
			// one. Only an IOException from close is caught here; smbj runtime failures from
			// opening pass through.
			openOutputStream(newFile).close();
			return true;
		} catch (IOException e) {
			AppLog.error(this, "--- createFile() e: ", e);
		}

		throw new OperationFailedException();
	}

	@Override
	public boolean makeDirectory(RemoteFile file) throws OperationFailedException {
		try {
			((DiskShare) share.connectShare(location.getShareName()))
					.mkdir(toSmbPath(file));
			return true;
		} catch (SMBRuntimeException e) {
			throw new OperationFailedException();
		}
	}

	/**
	 * Not recursive: rmdir with false takes only an empty directory, unlike deleteDirectory.
	 */
	public boolean removeDirectory(RemoteFile file) throws OperationFailedException {
		try {
			((DiskShare) share.connectShare(location.getShareName()))
					.rmdir(relativePathOf(file), false);
			return true;
		} catch (SMBRuntimeException e) {
			throw new OperationFailedException();
		}
	}

	@Override
	public boolean deleteFile(RemoteFile file) throws OperationFailedException {
		try {
			((DiskShare) share.connectShare(location.getShareName()))
					.rm(toSmbPath(file));
			return true;
		} catch (SMBRuntimeException e) {
			throw new OperationFailedException();
		}
	}

	@Override
	public boolean deleteDirectory(RemoteFile file) throws OperationFailedException {
		try {
			((DiskShare) share
					.connectShare(location.getShareName())).rmdir(relativePathOf(file), true);
			return true;
		} catch (SMBRuntimeException e) {
			throw new OperationFailedException();
		}
	}

	@Override
	public List<RemoteFile> listFiles(RemoteDirectory dir) throws MetadataException, ConnectionException {
		// Refuses to list before a connect, and refuses a directory whose URI lies outside the
		// connected location's URI.
		if (location == null || share == null) {
			throw new MetadataException(dir.getUri());
		}
		final List<RemoteFile> list = new ArrayList<RemoteFile>();
		String baseUri = location.toUri().toString();
		String currentUri = dir.getSmbUri().toString();
		if (!currentUri.startsWith(baseUri)) {
			throw new MetadataException(dir.getUri());
		}

		String relativePath = relativePathOf(dir.file);

		try {
			List<FileIdBothDirectoryInformation> entries = ((DiskShare) share
					.connectShare(location.getShareName())).list(relativePath, "*");
			// A null entry list counts as empty.
			final int N = entries != null ? entries.size() : 0;
			for (int i = 0; i < N; i++) {
				FileIdBothDirectoryInformation ent = entries.get(i);
				// The self and parent entries are skipped.
				if (ent.getFileName().equals(".")
						|| ent.getFileName().equals("..")) {
				} else {
					list.add(toRemoteFile(dir, ent));
				}
			}
		} catch (SMBApiException e) {
			this.location = null;
			throw new ConnectionException(e);
		} catch (SMBRuntimeException e) {
			if ("DiskShare has already been closed".equals(e.getMessage())) {
				// Reconnect and retry when the share was closed
				connect(location, credentials, dir.file);
				return listFiles(dir);
			}
			this.location = null;
			throw new ConnectionException(e);
		}
		return list;
	}

	@Override
	public SmbLocation getCurrentLocation() {
		return location;
	}

	/**
	 * Builds the child's id from the parent path and entry name, so path /a and name b.txt give
	 * /a/b.txt. The time is the last write in epoch milliseconds, and the size is the end-of-file
	 * offset.
	 */
	private RemoteFile toRemoteFile(RemoteDirectory dir, FileIdBothDirectoryInformation dirEntry) {
		String id = dir.file.getPath() + "/" + dirEntry.getFileName();
		long dateLong = dirEntry.getLastWriteTime().toEpochMillis();
		long size = dirEntry.getEndOfFile();
		return new RemoteFile(id, isDirectory(dirEntry), dateLong, size);
	}

	private boolean isDirectory(FileIdBothDirectoryInformation dirEntry) {
		return hasAttribute(dirEntry, FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
	}

	/**
	 * True only when every bit of the attribute's value is set in the entry's attribute mask.
	 */
	private boolean hasAttribute(FileIdBothDirectoryInformation dirEntry, FileAttributes attr) {
		return (dirEntry.getFileAttributes() & attr.getValue()) == attr
				.getValue();
	}

	/**
	 * Drops the first URI segment when it equals the share name, which makes the path relative to
	 * the share. Segments docs, a, b.txt with share docs give /a/b.txt before normalizing. A first
	 * segment that differs is kept.
	 */
	private String toSmbPath(RemoteFile file) {
		StringBuilder sb = new StringBuilder();
		List<String> paths = file.toSmbUri().getPathSegments();
		int N = paths.size();
		for (int i = 0; i < N; i++) {
			String path = paths.get(i);

			if (i == 0 && path.equals(location.getShareName())) {
			} else {
				sb.append("/");
				sb.append(path);
			}
		}

		return SmbPathUtils.normalizePath(sb.toString());
	}

	/**
	 * The path of the file inside its share, which is what the share's calls take.
	 */
	private String relativePathOf(RemoteFile file) {
		return toSmbPath(file);
	}

}

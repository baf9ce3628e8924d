package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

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

	private SmbLocation location;
	private SmbCredentials credentials;
	private SmbClient client;
	private SmbSession share;

	private SambaManager() {
		client = new SmbClient();
	}

	@SneakyThrows
	@Override
	public boolean authenticate2(SmbLocation location,
								 SmbCredentials credentials, RemoteFile file) {
		Log.d("SmbjSambaManager", "--> authenticate()");
		this.location = location;
		this.credentials = credentials;

		try {
			share = client.connect(location.getHost())
					.authenticate(new SmbAuthContext(credentials
							.getUsername(), credentials.getPassword()
							.toCharArray(), location.getDomain()));
		} catch (SmbStatusException e) {
			AppLog.error(this, "<-- authenticate() - false", e);
			Uri uri = this.location.toUri();
			this.location = null;
			this.share = null;
			if (e.getStatus() == SmbStatus.STATUS_LOGON_FAILURE) {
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
		SmbOpenFile openFile = ((SmbDiskShare) share
				.connectShare(location.getShareName())).openFile(toSmbPath(file),
				EnumSet.of(SmbAccess.GENERIC_WRITE),
				EnumSet.of(SmbFileAttributes.FILE_ATTRIBUTE_NORMAL),
				EnumSet.of(SmbShareAccess.FILE_SHARE_WRITE),
				SmbCreateDisposition.FILE_OVERWRITE_IF, EnumSet.noneOf(SmbCreateOptions.class));

		ShareOutputStream output = new ShareOutputStream(openFile);
		return output;
	}

	@Override
	public InputStream openInputStream(RemoteFile file) {
		SmbOpenFile openFile = ((SmbDiskShare) share
				.connectShare(location.getShareName())).openFile(toSmbPath(file),
				EnumSet.of(SmbAccess.GENERIC_READ),
				EnumSet.of(SmbFileAttributes.FILE_ATTRIBUTE_NORMAL),
				EnumSet.of(SmbShareAccess.FILE_SHARE_READ),
				SmbCreateDisposition.FILE_OPEN, EnumSet.noneOf(SmbCreateOptions.class));

		ShareInputStream input = new ShareInputStream(openFile);
		return input;
	}

	@Override
	public boolean createFile2(RemoteFile newFile) throws OperationFailedException {
		try {
			openOutputStream(newFile).close();
			return true;
		} catch (IOException e) {
			AppLog.error(this, "--- createFile() e: ", e);
		}

		throw new OperationFailedException();
	}

	@Override
	public boolean removeDirectory(RemoteFile file) throws OperationFailedException {
		try {
			((SmbDiskShare) share.connectShare(location.getShareName()))
					.removeDirectory(relativePathOf(file));
			return true;
		} catch (SmbOperationException e) {
			throw new OperationFailedException();
		}
	}

	@Override
	public boolean deleteFile(RemoteFile file) throws OperationFailedException {
		try {
			((SmbDiskShare) share.connectShare(location.getShareName()))
					.deleteFile(toSmbPath(file));
			return true;
		} catch (SmbOperationException e) {
			throw new OperationFailedException();
		}
	}

	@Override
	public boolean deleteRecursively(RemoteFile file) throws OperationFailedException {
		try {
			((SmbDiskShare) share
					.connectShare(location.getShareName())).deleteTree(relativePathOf(file), true);
			return true;
		} catch (SmbOperationException e) {
			throw new OperationFailedException();
		}
	}

	@Override
	public List<RemoteFile> listFiles(RemoteDirectory dir) throws MetadataException, ConnectionException {
		if (location == null || share == null) {
			throw new MetadataException(dir.getUri());
		}
		final List<RemoteFile> list = new ArrayList<RemoteFile>();
		String baseUri = location.toUri().toString();
		String currentUri = dir.getUri().toString();
		if (!currentUri.startsWith(baseUri)) {
			throw new MetadataException(dir.getUri());
		}

		String relativePath = relativePath(baseUri, currentUri);

		try {
			List<SmbDirEntry> entries = ((SmbDiskShare) share
					.connectShare(location.getShareName())).list(relativePath, "*");
			final int N = entries != null ? entries.size() : 0;
			for (int i = 0; i < N; i++) {
				SmbDirEntry ent = entries.get(i);
				if (ent.getFileName().equals(".")
						|| ent.getFileName().equals("..")) {
				} else {
					list.add(toRemoteFile(dir, ent));
				}
			}
		} catch (SmbStatusException e) {
			this.location = null;
			throw new ConnectionException(e);
		} catch (SmbOperationException e) {
			if ("DiskShare has already been closed".equals(e.getMessage())) {
				// Reconnect and retry when the share was closed
				authenticate2(location, credentials, dir.file);
				return listFiles(dir);
			}
			this.location = null;
			throw new ConnectionException(e);
		}
		return list;
	}

	@Override
	public SmbLocation getLocation() {
		return location;
	}

	private boolean isBlank(String path) {
		return path.replace("/", "").length() == 0;
	}

	private RemoteFile toRemoteFile(RemoteDirectory dir, SmbDirEntry dirEntry) {
		String id = dir.file.getPath() + "/" + dirEntry.getFileName();
		long dateLong = dirEntry.getLastWriteTime().toEpochMillis();
		long size = dirEntry.getEndOfFile();
		return new RemoteFile(id, isDirectory(dirEntry), dateLong, size);
	}

	private boolean isDirectory(SmbDirEntry dirEntry) {
		return hasAttribute(dirEntry, SmbFileAttributes.FILE_ATTRIBUTE_DIRECTORY);
	}

	private boolean hasAttribute(SmbDirEntry dirEntry, SmbFileAttributes attr) {
		return (dirEntry.getFileAttributes() & attr.getValue()) == attr
				.getValue();
	}

	private String toSmbPath(RemoteFile file) {
		StringBuilder sb = new StringBuilder();
		List<String> paths = file.getUri().getPathSegments();
		int N = paths.size();
		for (int i = 0; i < N; i++) {
			String path = paths.get(i);

			if (i == 0 && path.equals(location.getShareName())) {
			} else {
				sb.append("/");
				sb.append(path);
			}
		}

		return SmbPathUtils.normalize(sb.toString());
	}

	private String relativePath(String baseUri, String currentUri) {
		String suffix = (currentUri.length() > baseUri.length() ? currentUri
				.substring(baseUri.length()) : "");
		suffix = (suffix + (suffix.endsWith("/") ? "" : "/"));
		if (suffix.startsWith("/")) {
			suffix = suffix.substring(1);
		}
		if (isBlank(suffix)) {
			suffix = "";
		}
		return suffix;
	}

	private String relativePathOf(RemoteFile file) {
		String basePath = location.toUri().toString();
		String path = file.getUri().toString();
		String relative = relativePath(basePath, path);
		return relative;
	}

}

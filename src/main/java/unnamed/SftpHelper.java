/*
 * Holds the JSch steps that every SFTP operation uses. connect builds a session from the URI and a
 * stored password, and openChannel opens an sftp channel on it rooted at /. The fill and list
 * methods turn remote attributes into FileInfo builders. JSch and SFTP errors become
 * FileOperationException, or a MetadataException asking for a password when authentication fails.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSystemRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SftpHelper {

	final static Class<SftpHelper> logClass = SftpHelper.class;

	public static Session connect(final Uri uri, final FileSystemRegistry registry) throws MetadataException, FileOperationException {
		final String host = uri.getHost();
		String user = uri.getUserInfo();
		int port = uri.getPort();

		AppLog.verbose(uri, "SFTP uri ", uri.toString(), "user ", user, " host ", host, " port ",
		                  port);

		// With no user info the user defaults to guest, and with no port (-1) the port defaults to
		// 22.
		if (user == null) {
			user = "guest";
		}

		if (port == -1) {
			port = 22;
		}

		String key = uri.getScheme() + "://" + uri.getAuthority();
		Optional<String> pass;
		try {
			pass = registry.taskExecutor.getPassword(key);
		} catch (CredentialCorruptedException e) {
			registry.taskExecutor.removePassword(key);
			pass = Optional.absent();
		}
		try {
			Session sess = new JSch().getSession(user, host, port);
			if (pass.isPresent()) {
				sess.setPassword(pass.get());
			}
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			sess.setConfig(config);
			sess.connect();
			return sess;
		} catch (JSchException e) {
			AppLog.debug(logClass, e);
			// Only these two messages mean a refused login and ask for a password. Any other JSch
			// failure, or a null message, is a plain operation failure.
			if (e.getMessage() != null && (e.getMessage().equals("Auth cancel") || e
					.getMessage().equals("Auth fail"))) {
				throw new MetadataException(uri, R.string.password);
			}
			throw new FileOperationException(uri);
		}
	}

	public static ChannelSftp openChannel(final Uri uri, final FileSystemRegistry registry) throws MetadataException, FileOperationException {
		final Session sess = connect(uri, registry);
		try {
			Channel chan = sess.openChannel("sftp");
			chan.connect();
			ChannelSftp sftp = ((ChannelSftp) chan);
			// The working directory is set to the root, so any relative path resolves from /.
			sftp.cd("/");
			return ((ChannelSftp) chan);
		} catch (JSchException e) {
			AppLog.debug(logClass, e);
			throw new FileOperationException(uri);
		} catch (SftpException e) {
			AppLog.debug(logClass, e);
			throw new FileOperationException(uri);
		}
	}

	/**
	 * Stats the URI's path and fills the given builder in place, returning that same builder.
	 */
	public static FileInfo.Builder fillInfo(final Uri uri, final ChannelSftp chan, final FileInfo.Builder info) throws FileOperationException {
		info.setUri(uri);
		try {
			SftpATTRS attrs = chan.stat(uri.getPath());
					// MTime is in seconds. Multiplying by 1000L keeps the result a long, since
					// 1700000000 * 1000 would overflow an int.
					info.lastModified = attrs
					.getMTime() * 1000L;
			info.size = attrs.getSize();
			info.isDir = attrs.isDir();
			// A link counts as neither a file nor existing. Directories get the folder MIME type
			// and size 0.
			info.isFile = !attrs.isLink() && !attrs
					.isDir();
			info.exists = !attrs.isLink();
			if (info.isDir) {
				info.mimetype = MimeType.DIR_PLAIN;
				info.size = 0L;
			}
			return info;
		} catch (SftpException e) {
			AppLog.debug(logClass, e);
			throw new FileOperationException(uri);
		}
	}

	/**
	 * Same mapping as fillInfo, but it reads attributes already returned by a listing, so there is
	 * no extra stat per entry.
	 */
	public static FileInfo.Builder fillInfoFromAttrs(final Uri uri, final SftpATTRS attrs, final FileInfo.Builder info) {
		info.setUri(uri);
		info.lastModified = attrs.getMTime() * 1000L;
		info.size = attrs.getSize();
		info.isDir = attrs.isDir();
		info.isFile = !attrs.isLink() && !attrs
				.isDir();
		info.exists = !attrs.isLink();
		if (info.isDir) {
			info.mimetype = MimeType.DIR_PLAIN;
			info.size = 0L;
		}
		return info;
	}


	/**
	 * Lists the directory and returns child URIs, skipping the self and parent entries.
	 */
	public static List<Uri> listChildren(Uri uri, ChannelSftp chan) throws FileOperationException {
		try {
			Vector<ChannelSftp.LsEntry> list = chan.ls(uri.getPath());
			final List<Uri> kids;
			kids = new ArrayList<Uri>(list.size());

			for (ChannelSftp.LsEntry entry : list) {
				if (!entry.getFilename().equals(".") && !entry.getFilename()
																	  .equals("..")) {
					Uri childUri = uri.buildUpon().appendPath(entry.getFilename()).build();
					kids.add(childUri);
				}
			}
			return kids;
		} catch (SftpException e) {
			AppLog.debug(logClass, e);
			throw new FileOperationException(uri);
		}
	}

	/**
	 * The one builder passed in is refilled and built for each entry, so each FileInfo is a
	 * snapshot of the builder at that moment.
	 */
	public static List<FileInfo> listInfos(final Uri uri, final ChannelSftp chan, final FileInfo.Builder info) throws FileOperationException {
		try {
			Vector<ChannelSftp.LsEntry> list = chan.ls(uri.getPath());
			final List<FileInfo> kids;
			kids = new ArrayList<FileInfo>(list.size());
			for (ChannelSftp.LsEntry entry : list) {
				if (!entry.getFilename().equals(".") && !entry.getFilename()
																	  .equals("..")) {
					Uri childUri = uri.buildUpon().appendPath(entry.getFilename()).build();
					fillInfoFromAttrs(childUri, entry.getAttrs(), info);
					kids.add(info.build());
				}
			}
			return kids;
		} catch (SftpException e) {
			AppLog.debug(logClass, e);
			throw new FileOperationException(uri);
		}
	}
}

/*
 * Shares one FTPClient per URI authority for short commands such as listing, metadata and delete.
 * It probes a cached client with NOOP and reconnects when the probe fails. It also maps an FTP
 * directory entry onto FileInfo fields and deletes a tree depth-first. The completingStream
 * wrappers finish a data transfer when its stream closes. Callers lock on the returned client for
 * each command sequence, because its working directory and pending transfer are per-connection
 * state.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpClientManager {

  static final Class<FtpClientManager> LOG_CLASS = FtpClientManager.class;

  /**
   * Keyed by the full authority, so the same host reached with different user info or ports gets
   * separate connections. It is guarded by the class lock through getClient.
   */
  private static final Map<String, FTPClient> clients = new HashMap<String, FTPClient>();

  /**
   * The class lock serialises lookups and reconnects across every authority. The inner lock on the
   * client waits for any command sequence already running on it before it is probed.
   */
  public static synchronized FTPClient getClient(Uri uri, String password) throws MetadataException,
      UriCauseException {

    String authority = uri.getAuthority();
    FTPClient client = clients.get(authority);

    if (client != null) {

      synchronized (client) {

        AppLog.debug("FTP", "FTP CLIENT ", client.isConnected(), " ",
            client.isAvailable());

        try {
          // A NOOP that succeeds shows the control connection is still usable, so the cached
          // client is returned as it is.
          client.sendNoOp();
          return client;
        } catch (IOException ioe) {
          // Errors while tearing down a dead connection are ignored, since a fresh client replaces
          // it anyway.
          try {
            client.logout();
            client.disconnect();
          } catch (IOException error) {}

          // A new FTPClient is created because null is passed, and it replaces the dead one in the
          // map. If connect throws, the old entry stays cached.
          client = connect(null, uri, password);
          clients.put(authority, client);
        }

      }
    } else {
      client = connect(null, uri, password);
      clients.put(authority, client);
    }

    return client;
  }

  /**
   * Missing parts of the URI fall back to user root, host localhost and port 21. A refused login
   * logs out and raises MetadataException with the password string, while I/O failures become
   * UriCauseException.
   */
  private static FTPClient connect(FTPClient client, Uri uri, String password)
      throws MetadataException, UriCauseException {

    String auth = uri.getAuthority();

    String user = uri.getUserInfo();
    if (user == null)
      user = "root";

    String server = uri.getHost();
    if (server == null)
      server = "localhost";

    Integer port = uri.getPort();
    // Uri.getPort returns -1 when the URI has no port, so the standard FTP control port 21 is used
    // instead.
    if (port == -1)
      port = Integer.valueOf("21");

    if (client == null) {
      client = new FTPClient();
    }

    try {

      client.setConnectTimeout(4000);

      client.connect(server, port);
      // login returns false when the server rejects the credentials, rather than throwing, so that
      // case is handled here.
      if (!client.login(user, password)) {
        client.logout();
        throw new MetadataException(uri, R.string.password);

      }
      // Passive mode makes the client open data connections to the server, which works from behind
      // NAT on a phone.
      client.enterLocalPassiveMode();

      client.setKeepAlive(true);
      client.setFileType(2);
      AppLog.error(LOG_CLASS, "FTP isConnected ", client.isConnected());
    } catch (IOException e) {
      e.printStackTrace();
      throw new UriCauseException(uri);
    }

    return client;
  }

  /**
   * Copies size, time, type and existence from an entry into the builder. A missing timestamp
   * becomes 0, and an entry that is neither file nor directory is marked as not existing.
   */
  public static void applyEntry(FileInfo.Builder builder, FTPFile dirEntry) {

    builder.size = dirEntry.getSize();

    if (dirEntry.getTimestamp() != null)
      builder.lastModified = dirEntry.getTimestamp().getTimeInMillis();
    else
      builder.lastModified = 0;

    builder.isFile = dirEntry.isFile();
    builder.isDir = dirEntry.isDirectory();
    builder.exists = (dirEntry.isDirectory()) || (dirEntry.isFile());

    // Relies on builder.name already being set, for example by setUri before this call. Names
    // starting with a dot count as hidden.
    builder.hidden = builder.name.startsWith(".");

    if (builder.isDir) {
      builder.mimetype = MimeType.DIR_PLAIN;
      // Directories report size 0 whatever the server listed.
      builder.size = 0;
    }

    try {
      Thread.sleep(50);
    } catch (InterruptedException e) {
      AppLog.error(LOG_CLASS, e);
    }

  }

  /**
   * Returns whether the server removed every entry.
   */
  public static boolean deleteRecursive(FTPClient client, Uri uri) {

    boolean deleted = true;
    LinkedList<Uri> pendingDeletes = new LinkedList<Uri>();

    pendingDeletes.add(uri);

    // The queue works as a stack. A directory is listed the first time it is taken, re-queued
    // behind its children, and removed the second time.
    Set<Uri> listed = new HashSet<Uri>();
    // Example for /a holding file b: pop /a, list it, giving [/a/b, /a]. Pop /a/b and delete the
    // file. Pop /a again and, since it is already listed, remove the directory. Children therefore
    // always go before their parent.
    while (pendingDeletes.size() > 0) {
      Uri curUri = pendingDeletes.removeFirst();

      try {

        // A null result is handled like a file, so a missing path still gets a deleteFile attempt,
        // and its failure clears the result.
        FTPFile curFile = client.mlistFile(curUri.getPath());
        AppLog.debug(uri, "FTP DELETE curUri ", curUri.toString(), " curFile ", curFile);

        if (curFile != null && curFile.isDirectory()) {
          if (listed.add(curUri)) {
            pendingDeletes.addFirst(curUri);
            FTPFile[] filesArray = client.listFiles(curUri.getPath());
            for (FTPFile child : filesArray) {
              // Skipping . and .. stops the walk from queueing the directory itself or its parent.
              if (child.getName() != null && !(child.getName().equals(".") || child.getName().equals("..")))
                pendingDeletes.addFirst(curUri.buildUpon().appendPath(child.getName()).build());
            }
          } else {
            deleted &= client.removeDirectory(curUri.getPath());
          }
        } else {
          deleted &= client.deleteFile(curUri.getPath());
        }
      } catch (IOException e) {
        AppLog.error(LOG_CLASS, e);
        // An I/O error on one entry marks the whole delete as incomplete but does not stop the
        // remaining entries.
        deleted = false;
      }
    }
    return deleted;
  }

  /**
   * Wraps the data stream of a store command; closing it reads the transfer's final reply, which
   * the client needs before its next command, and disconnects the client when asked.
   */
  public static OutputStream completingStream(final FTPClient client, OutputStream out,
      final boolean disconnect) {
    return new FilterOutputStream(out) {
      // FilterOutputStream would otherwise write an array one byte at a time, so the call is
      // passed straight to the wrapped stream.
      @Override
      public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
      }

      @Override
      public void close() throws IOException {
        try {
          super.close();
          synchronized (client) {
            // Taken under the client's lock so that no other command sequence interleaves with
            // reading the transfer's reply.
            client.completePendingCommand();
          }
        } finally {
          if (disconnect)
            FtpHelper.disconnectQuietly(client);
        }
      }
    };
  }

  /**
   * The same for the data stream of a retrieve command, whose client serves it alone and is
   * disconnected.
   */
  public static InputStream completingStream(final FTPClient client, InputStream in) {
    return new FilterInputStream(in) {
      @Override
      public void close() throws IOException {
        try {
          super.close();
          synchronized (client) {
            client.completePendingCommand();
          }
        } finally {
          FtpHelper.disconnectQuietly(client);
        }
      }
    };
  }

}

/*
 * Opens and logs in an FTP session built from the parts of a URI, and closes a session without
 * raising errors. connectFtp fills in a missing user, host and port, reuses the given client or
 * makes a new one, then connects, switches to passive mode and binary transfers, and returns the
 * logged-in client. The caller later passes that client to disconnectQuietly.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.R;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

public class FtpHelper {

  static final Class<FtpHelper> logClass = FtpHelper.class;

  public static FTPClient connectFtp(FTPClient ftpClient, Uri uri, String password)
    throws MetadataException, FileOperationException {

    String authority = uri.getAuthority();

    // The user name is the URI's user info; "root" is used when the URI has none.
    String user = uri.getUserInfo();
    if (user == null) {
      user = "root";
    }

    String hostName = uri.getHost();
    if (hostName == null) {
      hostName = "localhost";
    }

    // getPort returns -1 when the URI names no port, so the standard FTP port 21 is used; a URI
    // giving port 2121 connects on 2121.
    Integer port = uri.getPort();
    if (port == -1) {
      port = Integer.valueOf("21");
    }

    if (ftpClient == null) {
      ftpClient = new FTPClient();
    }

    try {
      ftpClient.setConnectTimeout(4000);
      ftpClient.connect(hostName, port);
      ftpClient.enterLocalPassiveMode();
      ftpClient.setKeepAlive(true);
      // A rejected login surfaces as MetadataException tagged with the password string resource,
      // while any socket or protocol IOException becomes FileOperationException.
      if (!ftpClient.login(user, password)) {
        throw new MetadataException(uri, R.string.password);
      }
      // In Commons Net, 2 is the binary file type, so bytes are transferred unchanged.
      ftpClient.setFileType(2);

    } catch (IOException e) {

      e.printStackTrace();
      throw new FileOperationException(uri);
    }

    return ftpClient;
  }

  /**
   * Any exception, including the NullPointerException a null client would cause, is logged and
   * swallowed.
   */
  public static void disconnectQuietly(FTPClient ftpClient) {

    try {
      ftpClient.disconnect();
    } catch (Exception e) {
      AppLog.error(e, e);
    }
  }
}

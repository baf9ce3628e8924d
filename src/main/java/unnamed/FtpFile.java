/*
 * Exposes an FTP path as a FileSource. Listing, metadata, directory creation and delete use the
 * shared per-authority client from FtpClientManager, holding its lock for each command sequence.
 * Reading and writing whole files open a separate connection that ends when the stream closes.
 * Passwords come from FtpFileSystem.getPassword, keyed by scheme and authority. setLabels stores a
 * newly entered one under the same key, and getMetadata always asks for it. Creating by
 * suggestion, moving and renaming always throw FileExistsException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpFile extends AbstractFileSource implements AdvancedFileSource {

  final FtpFileSystem fileSystem;
  /**
   * One static lock for every FtpFile, so thumbnail generation runs one at a time across all FTP
   * files.
   */
  private static final Boolean SYNC_LOCK = true;
  
  @Override
  public OutputStream getOutputStream(long timeStamp) throws MetadataException,
      UriCauseException, FileOperationException {
    return openOutputStream(timeStamp);
  }

  public FtpFile(Uri uri, FtpFileSystem fileSystem) {
    super(uri, fileSystem);
    this.fileSystem = fileSystem;
  }

  @Override
  public List<FileInfo> listFiles() throws MetadataException, UriCauseException {

    FileInfo.Builder builder = FileInfo.builder();
    List<FileInfo> infos = new ArrayList<FileInfo>();

    FTPClient client = FtpClientManager.getClient(uri, fileSystem.getPassword(uri));

    try {

      FTPFile[] filesArray;
      // The working directory change and the listing must run as one unit. Another thread moving
      // the shared client to a different directory in between would list the wrong folder.
      synchronized (client) {
        // Makes the listing include dot-files, which applyEntry then marks as hidden.
        client.setListHiddenFiles(true);
        if (!client.changeWorkingDirectory(uri.getPath())) {
          throw new UriCauseException(uri);
        }
        filesArray = client.listFiles();
      }
      List<FTPFile> files = new ArrayList<FTPFile>(Arrays.asList(filesArray));

      AppLog.debug(this, "FTP FILE SIZE ", files.size(), " ", uri.getPath(), " ", client.isConnected());

      for (FTPFile child : files) {

        if (child.getName() == null || child.getName().equals(".")
            || child.getName().equals("..")) {
          continue;
        }

        // Setting the URI before applyEntry matters, because applyEntry reads the builder's name
        // to decide whether the entry is hidden.
        builder.setUri(uri.buildUpon().appendPath(child.getName()).build());

        FtpClientManager.applyEntry(builder, child);
        infos.add(builder.build());

      }

      indexFileInfos(infos);

    } catch (IOException e) {
      AppLog.debug(this, e);
      throw new UriCauseException(uri);

    }

    return infos;
  }

  @Override
  public List<FileSource> getChildren() throws MetadataException, UriCauseException {

    List<FileSource> files = new ArrayList<FileSource>();

    FTPClient client = FtpClientManager.getClient(uri, fileSystem.getPassword(uri));

    try {

      FTPFile[] filesArray;
      synchronized (client) {
        client.setListHiddenFiles(true);
        if (!client.changeWorkingDirectory(uri.getPath())) {
          throw new UriCauseException(uri);
        }
        filesArray = client.listFiles();
      }
      List<FTPFile> list = new ArrayList<FTPFile>(Arrays.asList(filesArray));

      for (FTPFile child : list) {

        if (child.getName() == null || child.getName().equals(".")
            || child.getName().equals("..")) {
          continue;
        }

        Uri childUri = uri.buildUpon().appendPath(child.getName()).build();

        files.add(new FtpFile(childUri, fileSystem));

      }

    } catch (IOException e) {
      AppLog.debug(this, e);
      throw new UriCauseException(uri);
    }

    return files;
  }

  @Override
  public InputStream getInputStream() throws MetadataException, UriCauseException,
      FileOperationException {

    String password = fileSystem.getPassword(uri);
    // A transfer has a connection of its own, ended when its stream closes: the shared client
    // goes on serving listings, and a copy reads and writes at the same time.
    FTPClient client = FtpHelper.connectFtp(null, uri, password);

    try {

      synchronized (client) {

        // Both buffers are 65536 bytes (64 KiB).
        client.setFileType(2);

        client.setReceiveBufferSize(65536);
        client.setSendBufferSize(65536);

        // retrieveFileStream returns null when the server refuses the transfer. The private
        // connection is then closed here, because no stream exists to close it later.
        InputStream stream = client.retrieveFileStream(uri.getPath());
        if (stream == null) {
          FtpHelper.disconnectQuietly(client);
          throw new UriCauseException(uri);
        }

        // Closing this stream reads the transfer's final reply and then disconnects the private
        // client.
        return FtpClientManager.completingStream(client, stream);
      }
    } catch (IOException e) {
      AppLog.error(this, e);
      FtpHelper.disconnectQuietly(client);
      throw new UriCauseException(uri);
    }

  }

  /**
   * Writes to the path through a private connection, like getInputStream. The server creates or
   * overwrites the file, and the modify time passed in is not used in this method.
   */
  @Override
  public UriOutputStream openOutputStream(long modify) throws MetadataException, UriCauseException,
      FileOperationException {

    String password = fileSystem.getPassword(uri);
    // A connection of its own, as for getInputStream.
    FTPClient client = FtpHelper.connectFtp(null, uri, password);

    try {

      UriOutputStream stream;
      synchronized (client) {
        client.setFileType(2);
        client.setReceiveBufferSize(65536);
        client.setSendBufferSize(65536);
        OutputStream out = client.storeFileStream(uri.getPath());
        if (out == null) {
          FtpHelper.disconnectQuietly(client);
          throw new UriCauseException(uri);
        }
        // disconnect is true because this connection exists only for this upload. Closing the
        // returned stream finishes the transfer and then ends the connection.
        stream = createOutputChannel(FtpClientManager.completingStream(client, out, true));
      }
      return stream;

    } catch (IOException e) {
      AppLog.error(this, e);
      FtpHelper.disconnectQuietly(client);
      throw new UriCauseException(uri);
    }
  }

  @Override
  public boolean delete() throws MetadataException, UriCauseException {

    String password = fileSystem.getPassword(uri);
    FTPClient client = FtpClientManager.getClient(uri, fileSystem.getPassword(uri));

    boolean deleted;
    synchronized (client) {
      deleted = FtpClientManager.deleteRecursive(client, uri);
    }
    // deleteRecursive logs errors per entry instead of throwing, and reports whether the server
    // removed them all.
    if (deleted) {
      notifyChange(true);
    }
    return deleted;
  }

  @Override
  public FileInfo createFile(Uri suggestUri, String suggestedFileName, boolean overWrite)
      throws FileExistsException {
    throw new FileExistsException();
  }

  @Override
  public FileInfo move(Uri suggestUri, String suggestedDirectoryName, boolean overWrite)
      throws FileExistsException {
    throw new FileExistsException();
  }

  @Override
  public FileInfo rename(String name, boolean overWrite) throws FileExistsException {
    throw new FileExistsException();
  }

  @Override
  public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws MetadataException,
      UriCauseException {

    FTPClient client = null;

    client = FtpClientManager.getClient(uri, fileSystem.getPassword(uri));

    try {

      FTPFile file;

      synchronized (client) {
        file = client.mlistFile(uri.getPath());
      }

      builder.setUri(uri);

      // A server that reports nothing for the path produces a builder with only its URI set and
      // exists false, rather than an error.
      if (file == null) {
        builder.exists = false;
        return builder;
      }

      AppLog.debug(this, "FTP uri", uri, "file ", file);

      FtpClientManager.applyEntry(builder, file);

    } catch (IOException e) {
      AppLog.debug(this, e);
      throw new UriCauseException(uri);
    }

    return builder;
  }

  @Override
  public FileInfo makeChild(FileInfo info, boolean create) throws ParcelableException {

    Uri fileUri = uri.buildUpon().appendPath(info.name).build();

    String password = fileSystem.getPassword(fileUri);
    FTPClient client = FtpClientManager.getClient(uri, fileSystem.getPassword(fileUri));

    if (info.isDir) {
      try {
        synchronized (client) {
          client.makeDirectory(fileUri.getPath());
        }
      } catch (IOException e) {
        AppLog.debug(this, e);
      }
    } else {

      OutputStream stream = null;

      try {
        synchronized (client) {
          client.setFileType(2);
          client.setReceiveBufferSize(65536);
          client.setSendBufferSize(65536);
          stream = client.storeFileStream(fileUri.getPath());
          if (stream != null) {
            // disconnect is false because the client is the shared one. Closing still reads the
            // store reply, which the client needs before its next command.
            stream = FtpClientManager.completingStream(client, stream, false);
          }
        }
      } catch (IOException e) {
        AppLog.error(this, e);

      } finally {
        // Closing right away writes zero bytes, which is how the empty file is created.
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException e) {
            AppLog.warn(FtpFile.class, e);
          }
        }
      }

    }

    notifyChange(false);

    // Fetches the child again through the filesystem, so its info reflects the server after the
    // change.
    return fileSystem.getFile(fileUri).getInfo();
  }

  @Override
  public MetadataException getMetadata() throws MetadataException {
    throw new MetadataException(uri, R.string.password);
  }

  @Override
  public void setLabels(SparseArray<String> values, boolean persist) {
    resolver.taskExecutor.savePassword(uri.getScheme() + "://" + uri.getAuthority(),
        values.get(R.string.password), persist);
  }
  
  @Override
  public Optional<Bitmap> getThumbnail(int width, int height) throws ParcelableException {
    synchronized (SYNC_LOCK) {
      return super.getThumbnail(width, height);
    }
  }
}

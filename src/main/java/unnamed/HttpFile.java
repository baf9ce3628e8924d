/*
 * Represents a single resource addressed by an http or https URI. Metadata comes from the response
 * headers read by HttpFileSystem.populateFileInfo, and reads stream the URL body. Writes open an
 * FTP upload to the same URI through FtpHelper, using the password HttpFileSystem stores for the
 * URI's scheme and authority. Listing, child lookup, delete, create, move, rename and makeChild
 * all throw FileExistsException.
 */
package unnamed;

import android.net.Uri;
import android.util.SparseArray;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

@SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
public class HttpFile extends AbstractFileSource implements AdvancedFileSource {

    // Typed reference to the owning provider, kept so getServerKey can be called on it; the
    // superclass receives the same object.
    final HttpFileSystem fileSystem;

    public HttpFile(Uri uri, HttpFileSystem fileSystem) {
        super(uri, fileSystem);
        this.fileSystem = fileSystem;
    }

    @Override
    public List<FileInfo> listFiles() throws FileExistsException {
        throw new FileExistsException();
    }

    @Override
    public List<FileSource> getChildren() throws FileExistsException {
        throw new FileExistsException();
    }

    @Override
    public InputStream getInputStream() throws ParcelableException {

        final URL url;
        try {
            url = new URL(uri.toString());
            // openStream connects and returns the body stream, which the caller owns and must
            // close. Both a malformed URI and a connection failure are logged and rethrown as
            // ParcelableException.
            return url.openStream();
        } catch (MalformedURLException e) {
            AppLog.info(HttpFile.class, e);
            throw new ParcelableException(e);
        } catch (IOException e) {
            AppLog.info(HttpFile.class, e);
            throw new ParcelableException(e);
        }
    }

    @Override
    public UriOutputStream openOutputStream(long offset)
            throws MetadataException, FileOperationException {
        // An absent or corrupted stored password yields an empty string, so the login is then
        // attempted with no password.
        String password = fileSystem.getServerKey(uri);
        FTPClient client = FtpHelper.connectFtp(null, uri, password);

        OutputStream outputStream = null;
        try {
            // Buffers of 64 KiB are set for both directions, and the binary type is set again on
            // this fresh client.
            client.setFileType(2);
            client.setReceiveBufferSize(65536);
            client.setSendBufferSize(65536);

            // storeFileStream returns null when the server refuses the upload; the server's reply
            // text becomes the IOException message so it reaches the log.
            outputStream = client.storeFileStream(uri.getPath());
            if (outputStream == null) {
                throw new IOException(client.getReplyString());
            }
            // Closing the stream completes the transfer and disconnects the client.
            return createOutputChannel(FtpClientManager.completingStream(client, outputStream, true));
        } catch (IOException e) {
            AppLog.info(this, e);
            // On failure the client is disconnected here, because no stream was handed out that
            // could close it.
            FtpHelper.disconnectQuietly(client);
            throw new FileOperationException(uri);
        }
    }

    @Override
    public boolean delete() throws FileExistsException {
        throw new FileExistsException();
    }

    @Override
    public FileInfo createFile(Uri path, String mimetype, boolean overwrite)
            throws FileExistsException {
        throw new FileExistsException();
    }

    @Override
    public FileInfo move(Uri path, String name, boolean overwrite)
            throws FileExistsException {
        throw new FileExistsException();
    }

    @Override
    public FileInfo rename(String mimetype, boolean directory)
            throws FileExistsException {
        throw new FileExistsException();
    }

    @Override
    public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws ParcelableException {
        return HttpFileSystem.populateFileInfo(uri, builder);
    }

    @Override
    public FileInfo makeChild(FileInfo info, boolean overwrite)
            throws FileExistsException {
        throw new FileExistsException();
    }

    @Override
    public MetadataException getMetadata() throws MetadataException {
        // Always throws MetadataException tagged with the password string resource; it never
        // returns a value.
        throw new MetadataException(uri, R.string.password);
    }

    @Override
    public void setLabels(SparseArray<String> labels, boolean persistCredentials) {

        // Saves the value stored under R.string.password in labels, scoped by scheme and
        // authority, the same scope getServerKey reads from; persistCredentials is passed through
        // unchanged.
        resolver.taskExecutor.savePassword(uri.getScheme() + "://" + uri.getAuthority(), labels.get(R.string.password), persistCredentials);
    }

    @Override
    public OutputStream getOutputStream(long offset) throws MetadataException,
            FileOperationException {
        // Returns the same FTP upload stream as openOutputStream.
        return openOutputStream(offset);
    }
}

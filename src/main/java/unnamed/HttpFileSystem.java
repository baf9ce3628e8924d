/*
 * Provides http and https URIs to the file system layer, creating an HttpFile for each one.
 * populateFileInfo builds metadata from a live URL connection's response headers. It starts from
 * defaults, so any missing header still leaves a usable value. getServerKey looks up the
 * per-server password that HttpFile uses for uploads, and drops a stored credential that can't be
 * read.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AbstractFileSystemProvider;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ParseException;

public class HttpFileSystem extends AbstractFileSystemProvider {

    /**
     * Shared with HttpProvider, which registers this class for each scheme listed here, and with
     * getServerKey, which rejects any other scheme.
     */
    static final ImmutableSet<String> SUPPORTED_SCHEMES = ImmutableSet.of("http", "https");

    @Override
    public ImmutableSet<String> getSchemes() {
        return SUPPORTED_SCHEMES;
    }

    @Override
    protected FileSource resolveUri(Uri uri) {
        return new HttpFile(uri, this);
    }

    /**
     * Precondition: builder.name is already set, because hidden is derived from it before the
     * connection is opened; a name starting with a dot marks the entry hidden. A
     * Content-Disposition filename may later replace the name without changing hidden.
     */
    public static FileInfo.Builder populateFileInfo(Uri uri, FileInfo.Builder builder)
            throws ParcelableException {

        builder.setUri(uri);
        builder.exists = true;
        builder.size = -1L;
        builder.lastModified = 0L;
        builder.isFile = true;
        builder.isDir = false;
        builder.hidden = builder.name.startsWith(".");

        URLConnection connection = null;
        try {
            // getHeaderFields makes the connection and reads the response, so network failures
            // surface there as IOException.
            connection = new URL(uri.toString()).openConnection();

            Iterator<Map.Entry<String, List<String>>> it = connection.getHeaderFields()
                    .entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<String, List<String>> pair = it.next();
                AppLog.verbose(HttpFileSystem.class, "Key : ", pair.getKey(), " ,Value : ", pair.getValue());
            }

            try {

                ContentDisposition disposition = new ContentDisposition(
                        connection.getHeaderField("Content-Disposition"));

                String filename = disposition.getParameter("filename");
                if (filename != null) {
                    builder.name = filename;
                }
            } catch (ParseException e) {
                // Not much we can do if we cant get one.

            }

            try {
                // Long.valueOf throws NumberFormatException both for a non-numeric value and for a
                // missing header, so size keeps -1 in either case; a header of 1024 gives 1024.
                builder.size = Long.valueOf(connection.getHeaderField("Content-Length"));
            } catch (NumberFormatException nfe) {
                // nothing to do, just don't set the size
            }

            // Parameters such as "; charset=..." are not part of the type.
            String contentType = connection.getHeaderField("Content-Type");
            if (contentType != null) {
                // For example, text/html; charset=UTF-8 splits to text/html.
                builder.mimetype = new MimeType(contentType.split(";")[0]);
            }

            // The Last-Modified header; 0 (no date) when absent.
            builder.lastModified = connection.getHeaderFieldDate("Last-Modified", 0L);

        } catch (IOException e) {
            // Logged under HttpFile's class, then rethrown as ParcelableException; the finally
            // block still disconnects.
            AppLog.info(HttpFile.class, e);
            throw new ParcelableException(e);
        } finally {
            // Close connection if needed
            if ((connection != null) && (connection instanceof HttpURLConnection)) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        return builder;
    }

    /**
     * Returns the password for the URI's server, or an empty string when none is stored. Throws
     * NullPointerException for a null URI and IllegalArgumentException for a scheme other than
     * http or https.
     */
    final String getServerKey(Uri uri) {
        final String scheme = Preconditions.checkNotNull(uri).getScheme();
        Preconditions.checkArgument(SUPPORTED_SCHEMES.contains(scheme));

        String scope = uri.getScheme() + "://" + uri.getAuthority();
        Optional<String> password = Optional.absent();
        try {
            password = resolver.taskExecutor.getPassword(scope);
        } catch (CredentialCorruptedException e) {
            // The corrupted entry is removed so later lookups find nothing instead of failing
            // again; password stays absent and an empty string is returned.
            resolver.taskExecutor.removePassword(scope);
        }

        return password.or("");
    }
}

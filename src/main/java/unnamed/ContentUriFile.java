/*
 * Represents a file reached through a content uri. It reads the file's type, size and permissions,
 * and streams its data, through the shared ContentResolver. Listing, delete, create, move, rename
 * and makeChild are not done on the content uri itself. resolveTarget unwraps a
 * FileContentProvider uri back to the uri it wraps, looks that up in FileSystemRegistry and
 * delegates to the source it gets. If the lookup yields another ContentUriFile,
 * FileExistsException is thrown instead.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.provider.FileContentProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Abstraction for files that are reached through a content uri
 */
public class ContentUriFile extends AbstractFileSource {

    /**
     * Shared by all instances; ASTRO.getInstance() is called once, when the class is first loaded.
     */
    protected final static ContentResolver contentResolver = ASTRO.getInstance()
                                                                  .getContentResolver();

    @Override
    public OutputStream getOutputStream(long offset) throws CopyStreamException, UriException {
        return openOutputStream(offset);
    }

    /**
     * Protected; instances come from ContentFileFactory.createFile, which sends document uris to
     * DocumentProviderFile instead.
     */
    protected ContentUriFile(final Uri uri, final ContentFileFactory fileFactory) {
        super(uri, fileFactory);
    }

    @Override
    public FileInfo.Builder applyOptions(final FileInfo.Builder infoBuilder) throws ParcelableException {

        // A null type means the provider reports none. The else branch then treats the uri as an
        // existing file without setting isDir.
        final String type = contentResolver.getType(uri);

        if (type != null) {
            infoBuilder.exists = true;
            infoBuilder.mimetype = MimeType.parse(type);

            // Only the plain directory mime type marks a directory; every other type counts as a
            // file.
            if (MimeType.DIR_PLAIN.equals(infoBuilder.mimetype)) {
                infoBuilder.isDir = true;
                infoBuilder.isFile = false;
            } else {
                infoBuilder.isDir = false;
                infoBuilder.isFile = true;
            }
        } else {
            AppLog.warn(this, "Got empty mime type for uri: ", uri);
            //without any certainty of what it is, lets just handle it like a file
            infoBuilder.isFile = true;
            infoBuilder.exists = true;
        }

        //we see what we are allowed to do
        if (ASTRO.getInstance()
                 .checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            // Read and write are checked separately, and each is added only if granted to the
            // caller or to this app.
            infoBuilder.addPermission(Permission2.READ);
        }

        if (ASTRO.getInstance()
                 .checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            infoBuilder.addPermission(Permission2.WRITE);
        }

        try {
            // A read descriptor gives the size through getStatSize. A missing file surfaces as
            // FileNotFoundException, which is wrapped in ParcelableException. A failure to close
            // is ignored because the size has already been read.
            final ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                infoBuilder.size = parcelFileDescriptor.getStatSize();
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }

            return infoBuilder;
        } catch (FileNotFoundException e) {
            throw new ParcelableException(e);
        }

    }

    @Override
    public List<FileSource> getChildren() throws ParcelableException {
        // The target comes from resolveTarget, and so does every other structural operation below.
        return resolveTarget(uri).getChildren();

    }

    @Override
    public boolean delete() throws ParcelableException {
        return resolveTarget(uri).delete();
    }

    @Override
    public FileInfo makeChild(final FileInfo info, final boolean overwrite) throws ParcelableException {
        return resolveTarget(uri).makeChild(info, overwrite);
    }

    @Override
    public FileInfo createFile(Uri name, String type, boolean exclusiveFail) throws ParcelableException {
        return resolveTarget(uri).createFile(name, type, exclusiveFail);
    }

    @Override
    public FileInfo move(Uri name, String type, boolean exclusiveFail) throws ParcelableException {
        return resolveTarget(uri).move(name, type, exclusiveFail);
    }

    @Override
    public FileInfo rename(final String name, final boolean reportAsHidden) throws ParcelableException {
        return resolveTarget(uri).rename(name, reportAsHidden);
    }

    @Override
    public InputStream getInputStream() throws CopyStreamException, UriException {
        InputStream in;
        try {
            in = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            // A missing file becomes CopyStreamException and a refused permission becomes
            // UriException; openOutputStream maps the same errors the same way.
            throw new CopyStreamException(uri);
        } catch (java.lang.SecurityException e) {
            throw new UriException(uri);
        }
        return in;
    }

    @Override
    public UriOutputStream openOutputStream(long offset) throws CopyStreamException, UriException {
        OutputStream resolved;
        try {
            resolved = contentResolver.openOutputStream(uri);
            // The resolver stream is wrapped by createOutputChannel into the UriOutputStream
            // returned to getOutputStream.
            return createOutputChannel(resolved);
        } catch (FileNotFoundException e) {
            throw new CopyStreamException(uri);
        } catch (java.lang.SecurityException e) {
            throw new UriException(uri);
        }
    }

    private FileSource resolveTarget(final Uri uri) throws FileExistsException {
        // resolveContentUri returns the uri unchanged for other authorities and null when it has
        // no path segments; either result goes straight to the registry.
        FileSource fileSource = FileSystemRegistry.instance.getFile(resolveContentUri(uri));
        checkNotSelf(fileSource);
        return fileSource;
    }

    private static void checkNotSelf(final FileSource fileSource) throws FileExistsException {
        // A ContentUriFile target would route the call through resolveTarget again instead of
        // acting on a real file system, so it is refused.
        if (ContentUriFile.class.isInstance(fileSource)) {
            throw new FileExistsException();
        }
    }

    /**
     * Converts a {@link FileContentProvider} uri, whose first path segment is the scheme,
     * back to the uri it wraps. Uris of other authorities are returned unchanged.
     *
     * @param uri the uri to convert
     * @return the wrapped uri, or null if there is none
     */
    public static Uri resolveContentUri(final Uri uri) {
        if (uri == null)
            return null;

        final String authority = uri.getAuthority();

        if (!FileContentProvider.AUTHORITY.equals(authority)) {

            AppLog.error(ContentUriFile.class, "Not a valid File Content authority: ", authority);

            return uri;
        }

        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments != null && pathSegments.size() > 0) {

            final String scheme = pathSegments.get(0);
            return Uri.parse(scheme + ":///" + TextUtils.join("/", pathSegments.subList(1, pathSegments.size())
                                                                              .toArray()));
        }

        // Reached only for a uri with the matching authority but no path segments.
        return null;
    }
}

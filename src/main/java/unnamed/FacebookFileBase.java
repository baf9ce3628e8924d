/*
 * Gives each Facebook file source its Graph object lazily: getResponse calls the subclass's
 * fetchResponse once and caches the result under the object's lock, unless a constructor already
 * supplied it. Subclasses reach the Graph client through the owning FacebookFilesystem, page
 * through listings with fetchNextPage and turn Graph failures into ParcelableExceptions with
 * wrapException. Every write or listing operation fails by default, and subclasses override only
 * what they support.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileProcessCallback;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthError;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import java.io.InputStream;
import java.util.List;

import facebook4j.FacebookException;
import facebook4j.FacebookResponse;
import facebook4j.Paging;
import facebook4j.ResponseList;

/**
 * Base of the Facebook file sources: one Graph object, named by the last path segment, fetched
 * once and kept. Facebook content is read-only here; writes fail, except the posts of the folders
 * that take photos or videos.
 */
public abstract class FacebookFileBase extends AbstractFileSource {

    protected final String objectId;
    /**
     * Null until the first successful fetch unless passed in; once set it is never refreshed for
     * this instance.
     */
    private FacebookResponse response;

    public FacebookFileBase(Uri uri, FacebookFilesystem fileSystem) {
        super(uri, fileSystem);
        objectId = uri.getLastPathSegment();
    }

    public FacebookFileBase(Uri uri, FacebookFilesystem fileSystem, FacebookResponse response) {
        this(uri, fileSystem);
        this.response = response;
    }

    protected abstract FacebookResponse fetchResponse() throws FacebookAuthException, FacebookException;

    protected synchronized FacebookResponse getResponse() throws ParcelableException {
        // A null from fetchResponse is not remembered, so the next call fetches again.
        if (response == null) {
            try {
                response = fetchResponse();
            } catch (FacebookException e) {
                throw wrapException(e);
            }
        }
        return response;
    }

    protected FacebookFilesystem getFileSystem() {
        // The cast holds because both constructors accept only a FacebookFilesystem as provider.
        return (FacebookFilesystem) getProvider();
    }

    protected VideoListFacebook getFacebook() throws FacebookAuthException {
        return getFileSystem().getFacebookApi();
    }

    /**
     * The display path: the account (the uri's authority) followed by the name.
     */
    protected static String buildPath(Uri uri, String name) {
        return "/" + uri.getAuthority() + "/" + name;
    }

    protected <T> Optional<ResponseList<T>> fetchNextPage(ResponseList<T> list) throws FacebookAuthException, FacebookException {
        Paging<T> paging = list.getPaging();
        // Missing paging or no next link marks the last page; absent ends a caller's page loop.
        if (paging == null || paging.getNext() == null) {
            return Optional.absent();
        }
        // A null next page also comes back absent, so it ends the loop the same way.
        return Optional.fromNullable(getFacebook().fetchNext(paging));
    }

    /**
     * A Graph error 190 (invalid or expired token) becomes an auth error, so the user signs in
     * again; anything else a failed operation on this uri.
     */
    protected ParcelableException wrapException(FacebookException e) {
        if (e.getErrorCode() == 190) {
            return new FacebookAuthError(e.getErrorMessage());
        }
        return new FileOperationException(uri, e);
    }

    protected void handleException(FacebookException e) throws ParcelableException {
        // Always throws; the void return lets it stand as a plain statement in a catch block.
        throw wrapException(e);
    }

    @Override
    public List<FileSource> getChildren() throws ParcelableException {
        // Non-folders keep this failure; listing folders replace it.
        throw new FileOperationException(uri);
    }

    @Override
    public FileInfo makeChild(FileInfo info, boolean overwrite) throws ParcelableException {
        // A folder that posts is handed the file by the copy when it answers FileExistsException.
        if (this instanceof FileProcessCallback) {
            throw new FileExistsException();
        }
        throw new FileOperationException(uri);
    }

    @Override
    public InputStream getInputStream() throws ParcelableException {
        throw new FileOperationException(uri);
    }

    @Override
    public UriOutputStream openOutputStream(long size) throws ParcelableException {
        throw new FileOperationException(uri);
    }

    @Override
    public FileInfo rename(String filename, boolean overwrite) throws ParcelableException {
        throw new FileOperationException(uri);
    }

    @Override
    public FileInfo createFile(Uri parentFolderUri, String name, boolean allowNameChange) throws ParcelableException {
        throw new FileOperationException(uri);
    }

    @Override
    public FileInfo move(Uri parentFolderUri, String name, boolean allowNameChange) throws ParcelableException {
        throw new FileOperationException(uri);
    }

    @Override
    public boolean delete() throws FileExistsException {
        throw new FileExistsException();
    }
}

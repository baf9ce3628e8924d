/*
 * Performs file operations on one Google Drive item, addressed by a uri whose last path segment is
 * the Drive file id, and carries them out through the owning DriveFileSystem. Metadata is fetched
 * lazily into cachedFile and reused by copies, moves, renames, uploads and export lookups, and
 * move and rename replace it with the server's reply. Directory listing pages through Drive
 * queries. At the root it also adds a virtual Shared folder with path /Shared, which applyOptions
 * and listFiles treat specially. Content goes out through DriveUploader and comes in through a
 * download or export link chosen by mime type.
 */
package com.weltaza.astro.module.google.drive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;
import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileListListener;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.module.google.DriveFields;
import com.weltaza.astro.module.google.GoogleAuthRecoveryException;
import com.weltaza.astro.search.SearchCallback;
import com.weltaza.astro.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.CopyStreamException;
import unnamed.FileExistsException;
import unnamed.FileOperationException;
import unnamed.FileTooLargeException;
import unnamed.MetadataException;
import unnamed.ParcelableException;
import unnamed.UriOutputStream;

public class DriveFile extends AbstractFileSource implements AdvancedFileSource {

    /**
     * Drive metadata for this item, absent until loadFile(false) fetches it or a constructor
     * supplies it; move and rename overwrite it with the file the server returns, while thumbnail
     * and download fetches bypass it.
     */
    Optional<com.google.api.services.drive.model.File> cachedFile = Optional.absent();

    /**
     * Same as openOutputStream, including its 10 GiB limit and its exceptions.
     */
    @Override
    public OutputStream getOutputStream(long fileSize) throws DriveAuthException, GoogleAuthRecoveryException, FileTooLargeException, FileOperationException {
        return openOutputStream(fileSize);
    }

    public DriveFile(Uri uri, FileSystem provider) {
        super(uri, provider);
    }

    /**
     * A null file leaves the cache empty, so the first getFile call fetches the metadata.
     */
    public DriveFile(Uri uri, FileSystem provider, com.google.api.services.drive.model.File file) {
        super(uri, provider);
        this.cachedFile = Optional.fromNullable(file);
    }

    /**
     * The name is appended as already encoded, unlike appendPath; for the root uri with path / and
     * name Shared, the child path is /Shared.
     */
    public static Uri buildChildUri(final Uri parent, final String name) {
        return parent.buildUpon().appendEncodedPath(name).build();
    }

    // The last path segment is the Drive file id; the root uri has none
    public String getFileId() {
        final String fileId = uri.getLastPathSegment();
        return fileId == null ? getRootId() : fileId;
    }

    public com.google.api.services.drive.model.File getFile() throws DriveAuthException, DriveException, GoogleAuthRecoveryException, FileOperationException {
        return loadFile(false);
    }

    /**
     * With smallThumbnail true, each call fetches only the thumbnail fields afresh, never caches
     * them, and may return null. Otherwise the full FILE_FIELDS metadata is fetched once and then
     * served from cachedFile.
     */
    public com.google.api.services.drive.model.File loadFile(boolean smallThumbnail) throws DriveAuthException, DriveException, GoogleAuthRecoveryException, FileOperationException {

        if (smallThumbnail) {
            return ((DriveFileSystem) provider).fetchFile(uri, getFileId(), DriveFields.THUMBNAIL_FIELDS);
        }

        if (!cachedFile.isPresent()) {
            cachedFile = Optional.fromNullable(((DriveFileSystem) provider).fetchFile(uri, getFileId(),
                    DriveFields.FILE_FIELDS));
        }
        // A null fetch leaves the cache absent, so the next call tries again instead of storing
        // the failure.
        if (!cachedFile.isPresent()) {
            throw new DriveAuthException();
        }

        return cachedFile.get();

    }

    @Override
    public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws DriveAuthException, DriveException, GoogleAuthRecoveryException, FileOperationException {

        final com.google.api.services.drive.model.File file;

        try {
            file = getFile();

            DriveUtil.fillFileInfo(uri, file, builder);

        } catch (ParcelableException e) {

            AppLog.debug(this, "Drive buildFileInfo:", e.getMessage());

            // Only a missing item at path /Shared is absorbed: that path's id segment, Shared,
            // names no real Drive file, so folder-style info is built for it instead.
            boolean notShared = true;
            if (e instanceof DriveException
                    && ((DriveException) e).errorType.equals(DriveException.DriveErrorType.FileDoesntExist)) {

                final String path = uri.getPath();

                AppLog.debug(this, "Drive buildFileInfo path:", path);

                if (path.equals("/Shared")) {
                    notShared = false;
                    //Creating a special file info for the shared folder itself
                    DriveUtil.fillRootFileInfo(uri, builder);
                }

            } else {
                AppLog.debug(this, "Drive buildFileInfo notShared:", e.getMessage());
            }
            // we only want to re-throw if there was an problem that was not
            // the file doesn't exist error for shared uri paths
            if (notShared) {
                throw e;
            }

        }

        return builder;
    }

    @Override
    public boolean delete() throws DriveAuthException, DriveException, GoogleAuthRecoveryException, FileOperationException {
        // Metadata is loaded first so DriveUtil gets the full file; listeners are notified
        // whatever success holds, but not when deleteFile throws.
        boolean success = DriveUtil.deleteFile(uri, (DriveFileSystem) getProvider(), this.getFile());
        this.notifyChange(true);

        return success;
    }

    @Override
    public FileInfo makeChild(FileInfo info, boolean followSymlinks) throws DriveAuthException, GoogleAuthRecoveryException, FileOperationException, FileTooLargeException {
        // 10737418240 is 10 × 1024³ bytes, the 10 GiB ceiling named in the message; a size of
        // exactly that value still passes.
        if (info.size > 10737418240L) {
            throw new FileTooLargeException("Google Drive only supports files up to 10GB");
        }

        // The new item is created with this DriveFile as its parent.
        return DriveUtil.createFile(uri, (DriveFileSystem) getProvider(), info, this);
    }

    /**
     * Copies this file server-side into destDir under filename, or under its current name when
     * filename is null. destDir must share this uri's scheme and authority, and directories are
     * refused; both of those cases, and every failure of the copy itself, surface as
     * FileExistsException.
     */
    @Override
    public FileInfo createFile(Uri destDir, String filename, boolean followSymlinks) throws ParcelableException {

        if (!UriUtils.hasSameSchemeAndAuthority(uri, destDir)) {
            throw new FileExistsException();
        }

        final FileInfo.Builder fileInfo = FileInfo.builder(getInfo());

        if(fileInfo.isDir){
            throw new FileExistsException();
        }

        if (filename != null){
            fileInfo.name = filename;
        }

        final DriveFile df = (DriveFile) provider.getFile(destDir);

        final Drive drive = ((DriveFileSystem) getProvider()).getDrive(uri);

        final com.google.api.services.drive.model.File file;

        try {

            file = getFile().clone();

            // The title and parents are set on a copy of the cached metadata, so this
            // instance's cache keeps its own name and parent.
            file.setTitle(fileInfo.name);

            // Loading the destination's metadata gives the id returned by Drive, rather than the
            // id segment of its uri, to use as the copy's only parent.
            final String parentId = df.getFile().getId();

            final ParentReference ref = new ParentReference();
            ref.setId(parentId);

            final List<ParentReference> reflist = new ArrayList<>();
            reflist.add(ref);

            file.setParents(reflist);

            Drive.Files.Copy copy = drive.files().copy(getFileId(), file);
            copy.setFields(DriveFields.FILE_FIELDS);

            final com.google.api.services.drive.model.File f = copy.execute();

            final FileInfo.Builder remoteInfo = FileInfo.builder();
            // The result's uri is destDir plus the new file's id, the same form listFiles uses for
            // child uris.
            final Uri destination = destDir.buildUpon().appendPath(f.getId()).build();
            return DriveUtil.fillFileInfo(destination, f, remoteInfo).build();

        } catch (Exception e) {
            e.printStackTrace();
            throw new FileExistsException();
        }
    }

    /**
     * Moves this item by replacing all its parents with the single folder at destDir, and renames
     * it when dirName is non-null. The returned FileInfo was read before the update, so it holds
     * the source uri and old name, while cachedFile is replaced with the server's reply.
     */
    @Override
    public FileInfo move(Uri destDir, String dirName, boolean followSymlinks) throws ParcelableException {

        if (!UriUtils.hasSameSchemeAndAuthority(uri, destDir)) {
            throw new FileExistsException();
        }

        final FileInfo info = getInfo();

        final DriveFile df = (DriveFile) provider.getFile(destDir);
        final String parentId = df.getFile().getId();

        final ParentReference ref = new ParentReference();
        ref.setId(parentId);

        final List<ParentReference> reflist = new ArrayList<>();
        reflist.add(ref);

        final Drive drive = ((DriveFileSystem) getProvider()).getDrive(uri);

        final com.google.api.services.drive.model.File file;

        try {

            file = getFile().clone();

            file.setParents(reflist);

            if (dirName != null) {
                file.setTitle(dirName);
            }

            // The update sends the whole cloned metadata with the new parents and asks for
            // FILE_FIELDS in the reply.
            Drive.Files.Update updateRequest = drive.files().update(getFileId(), file);
            updateRequest.setFields(DriveFields.FILE_FIELDS);

            com.google.api.services.drive.model.File updatedFile = updateRequest.execute();

            cachedFile = Optional.fromNullable(updatedFile);

            notifyChange(true);

            return info;

        } catch (Exception e) {

            AppLog.debug(this, e);

            throw new FileOperationException(uri, e);
        }
    }

    /**
     * Changes only the title. Working on a clone leaves the cache untouched until the server
     * answers; the reply then replaces it before getInfo is called.
     */
    @Override
    public FileInfo rename(String fileName, boolean overwriteIfExists) throws FileOperationException {

        try {

            final Drive drive = ((DriveFileSystem) getProvider()).getDrive(uri);

            com.google.api.services.drive.model.File file = getFile().clone();
            file.setTitle(fileName);
            Drive.Files.Update updateRequest = drive.files().update(getFileId(), file);
            updateRequest.setFields(DriveFields.FILE_FIELDS);

            com.google.api.services.drive.model.File updatedFile = updateRequest.execute();

            cachedFile = Optional.fromNullable(updatedFile);

            return getInfo();

        } catch (Exception e) {
            AppLog.error(this, e);
            throw new FileOperationException(uri, e);
        }
    }

    /**
     * Fetches download fields afresh rather than using the cache. Files whose mime type has an
     * export format with an export mime type are read through that export link, and others through
     * the plain download url; no metadata or no url ends in CopyStreamException.
     */
    @Override
    public InputStream getInputStream() throws DriveAuthException, DriveException, GoogleAuthRecoveryException, CopyStreamException, FileOperationException {

        com.google.api.services.drive.model.File file = ((DriveFileSystem) provider).fetchFile(uri, getFileId(),
                DriveFields.DOWNLOAD_FIELDS);

        if (file != null) {

            DriveFileSystem.DriveExportFormat format = DriveFileSystem.EXPORT_FORMATS.get(file.getMimeType());

            final String url;

            if (format != null && format.exportMimeType != null) {
                url = file.getExportLinks().get(format.exportMimeType);
            } else {
                url = file.getDownloadUrl();
            }

            if (url != null) {
                return ((DriveFileSystem) getProvider()).openDownloadStream(uri, url);
            }
        }
        throw new CopyStreamException(uri);
    }

    /**
     * Opens an upload that replaces the content of this existing file, keeping its id and mime
     * type. fileSize is checked against the same 10 GiB ceiling as makeChild and passed on to the
     * uploader.
     */
    @Override
    public UriOutputStream openOutputStream(long fileSize) throws DriveAuthException, GoogleAuthRecoveryException, FileTooLargeException, FileOperationException {
        if (fileSize > 10737418240L) {
            throw new FileTooLargeException("Google Drive only supports files up to 10GB");
        }

        final Drive drive = ((DriveFileSystem) getProvider()).getDrive(uri);

        com.google.api.services.drive.model.File file;

        final DriveUploader outChannel;
        try {

            file = getFile();

            outChannel = DriveUploader.create(drive, uri, getFileId(), file.getMimeType(), fileSize);

            return createOutputChannel(outChannel);

        } catch (DriveAuthException | GoogleAuthRecoveryException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting up the upload is passed on as the cause.
            throw new FileOperationException(uri, e);
        }
    }

    @Override
    public List<FileSource> getChildren() {

        return ((DriveFileSystem) provider).listChildren(this);
    }

    @Override
    public void search(SearchCallback callback, FileListListener listener) {
        super.search(callback, listener);
    }

    public boolean isRoot() {
        return isRootUri(uri);
    }

    /**
     * True only for the path /; a uri with no path is not root here, even though getFileId maps it
     * to the root id.
     */
    public static boolean isRootUri(Uri uri) {
        final String path = uri.getPath();
        AppLog.info(DriveFile.class, "Drive isRoot path:" + path);
        return path != null && path.equals("/");
    }

    public boolean isSharedFolder() {
        return isSharedFolderUri(uri);
    }

    /**
     * Matches exactly /Shared, the virtual folder that listFiles adds under root; its children
     * have longer paths and do not match.
     */
    public static boolean isSharedFolderUri(Uri uri) {
        final String path = uri.getPath();
        AppLog.info(DriveFile.class, "Drive isAstroShareFolder path:" + path);
        return path != null && path.equals("/Shared");
    }

    /**
     * Collects every page of children into one list. A failed page stops paging but keeps what was
     * gathered, while any other failure discards everything and throws DriveAuthException. One
     * builder is reused, and each entry sets its uri and fills it again before build.
     */
    @Override
    public List<FileInfo> listFiles() throws DriveAuthException {

        final FileInfo.Builder builder = FileInfo.builder(uri);

        final List<FileInfo> results = new ArrayList<>();

        final Drive drive = ((DriveFileSystem) provider).getDrive(uri);

        final String fileId = getFileId();

        try {

            final Drive.Files.List listFiles = drive.files().list();

            listFiles.setFields(DriveFields.LIST_FIELDS);
            listFiles.setMaxResults(DriveFields.PAGE_SIZE);

            // In the Shared folder getFileId yields Shared, and the query uses the shared-with-me
            // scope instead of a parents query on fileId.
            if (isSharedFolder()) {
                listFiles.setQ(DriveSearchQuery.buildSearchQuery(fileId, DriveFileSystem.DriveQueryScope.SHARED_WITH_ME.name()));
            } else {
                listFiles.setQ(DriveSearchQuery.buildParentsQuery(fileId));
            }

            // At the root, a synthetic Shared folder entry with uri /Shared comes first, ahead of
            // the real children.
            if (isRoot()) {

                DriveUtil.fillRootFileInfo(buildChildUri(uri, "Shared"), builder);

                final FileInfo child = builder.build();
                results.add(child);

            }

            do {

                // Executing a request can potentially
                // throw an exception.
                // So catch the exception for every page we try to
                // process,
                // so we can still return some results.
                try {
                    com.google.api.services.drive.model.FileList files = listFiles.execute();

                    final List<com.google.api.services.drive.model.File> fileList = files.getItems();

                    for (com.google.api.services.drive.model.File f : fileList) {
                        // The child uri is this uri plus the child's id, for example /Shared/abc
                        // for item abc listed in the Shared folder.
                        final Uri childUri = uri.buildUpon().appendPath(f.getId()).build();

                        builder.setUri(childUri);

                        DriveUtil.fillFileInfo(childUri, f, builder);

                        final FileInfo child = builder.build();

                        results.add(child);
                    }

                    // A null or empty next token ends the loop after this page.
                    listFiles.setPageToken(files.getNextPageToken());

                } catch (GoogleAuthIOException e) {

                    if (e.getCause().getMessage().contains("Interrupted")) {
                        AppLog.warn(this, "Interrupted while trying to get children");
                        // Restore the thread's interrupted status
                        AppLog.info(this, "Re-interrupting the thread");
                        Thread.currentThread().interrupt();
                    }
                    AppLog.error(this, e, "IOException while trying to get children");

                    // Clearing the token ends paging, so the pages read so far are still returned.
                    listFiles.setPageToken(null);
                } catch (IOException e) {
                    AppLog.error(this, e, "IOException while trying to get children");

                    listFiles.setPageToken(null);
                }
            } while ((listFiles.getPageToken() != null) && (listFiles.getPageToken().length() > 0));

            // Indexing runs once all pages are in, including the synthetic Shared entry.
            indexFileInfos(results);

        } catch (Exception e) {
            AppLog.wtf(this, e);
            throw new DriveAuthException();
        }

        return results;
    }

    /**
     * Gives the mime type the content will have when read: the export type for files with an
     * export format, otherwise the stored type, the same choice getInputStream makes, but from
     * cached metadata.
     */
    public String getExportMimeType() throws DriveAuthException, DriveException, GoogleAuthRecoveryException, FileOperationException {

        final com.google.api.services.drive.model.File file = getFile();

        final String mimeType = file.getMimeType();

        DriveFileSystem.DriveExportFormat format = DriveFileSystem.EXPORT_FORMATS.get(mimeType);
        if (format != null && format.exportMimeType != null) {
            return format.exportMimeType;
        } else {
            return mimeType;
        }
    }

    /**
     * Drive items offer no metadata here; the exception is thrown unconditionally.
     */
    @Override
    public MetadataException getMetadata() throws MetadataException {
        throw new MetadataException(uri);
    }

    @Override
    public void setLabels(SparseArray<String> labels, boolean overwrite) {
        final String token = labels.get(R.string.password);

        final String accountName = uri.getScheme() + "://" + uri.getAuthority();
        resolver.taskExecutor.savePassword(accountName, token, overwrite);
    }

    /**
     * Fetches the thumbnail link with thumbnail-only fields, downloads it through the Drive
     * client's own request factory and decodes it. An I/O failure, a missing link or null
     * metadata, and any Drive error all yield absent.
     */
    @Override
    public Optional<Bitmap> getThumbnail(int thumbSize, int quality) {

        try {

            final com.google.api.services.drive.model.File driveFile = loadFile(true);

            final String thumbnailUrl = driveFile.getThumbnailLink();

            final Drive drive = ((DriveFileSystem) getProvider()).getDrive(uri);

            GenericUrl url = new GenericUrl(thumbnailUrl);

            HttpResponse response = drive.getRequestFactory().buildGetRequest(url).execute();

            try {
                return Optional.fromNullable(BitmapFactory.decodeStream(response.getContent()));
            } finally {
                // Disconnecting in finally releases the response even when decoding throws or
                // returns null.
                response.disconnect();
            }

        } catch (IOException | NullPointerException | ParcelableException e) {
            // A missing thumbnail is not an error
        }

        return Optional.absent();
    }

    /**
     * The id used when the uri has no last path segment.
     */
    public String getRootId() {
        return "root";
    }

}

/*
 * Represents one path in a Dropbox account as a file source. It turns Dropbox API calls, made on
 * the client from the owning DropboxFileSystem, into listings, file info, streams, copies, moves,
 * renames, deletions, child creation and thumbnails. Metadata for this object's own URI is fetched
 * once and kept in entry, while any other path is looked up again on each call. buildInfo is where
 * metadata becomes a FileInfo.Builder, and it answers the account root locally. An existing target
 * is deleted before a copy, move or rename only when overwrite is requested; otherwise
 * DuplicateNameException is thrown. Dropbox errors are either logged or rethrown as the app's own
 * exception types.
 */
package com.weltaza.astro.module.dropbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetThumbnailBuilder;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;
import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AbstractFileSource;
import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.util.UriUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.CopyStreamException;
import unnamed.CredentialCorruptedException;
import unnamed.DuplicateNameException;
import unnamed.FileExistsException;
import unnamed.FileOperationException;
import unnamed.MetadataException;
import unnamed.MimeType;
import unnamed.ParcelableException;
import unnamed.UriOutputStream;

public class DropboxFile extends AbstractFileSource implements AdvancedFileSource {
    /**
     * Lazily filled metadata for uri, assigned only in getEntry while still null, so later calls
     * reuse the first answer; a null lookup result leaves it null and the next call looks up
     * again.
     */
    private Metadata entry;

    public DropboxFile(Uri uri, DropboxFileSystem provider) {
        super(uri, provider);
    }

    private DropboxFileSystem getSession() {
        return (DropboxFileSystem) provider;
    }

    public Metadata getEntry() throws DropboxUriException, CopyStreamException, FileOperationException, CredentialCorruptedException {
        if (entry == null) {
            entry = lookupEntry(uri);
        }
        return entry;
    }

    private Metadata lookupEntry(Uri file) throws DropboxUriException, CopyStreamException, FileOperationException, CredentialCorruptedException {
        return getSession().getMetadata(file);
    }

    @Override
    public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws DropboxUriException, FileOperationException, CredentialCorruptedException {
        // Fills the caller's builder for this file's own URI, so the lookup goes through the
        // cached entry rather than a fresh request.
        return resolveInfo(builder, uri);
    }

    @Override
    public List<FileInfo> listFiles() throws DropboxUriException, FileOperationException, CredentialCorruptedException {

        List<FileInfo> files = new ArrayList<>();

        // Only directories are listed; for a file or a missing path the empty list is still
        // indexed and returned.
        boolean isDir = getFileInfo().isDir;

        if (isDir) {

            // One builder is reused for every child because path() replaces the whole path each
            // time, so each child URI keeps this URI's scheme and authority but takes the entry's
            // display path, e.g. /Photos/a.jpg.
            Uri.Builder uriBuilder = uri.buildUpon();

            try {
                for (Metadata entry : getSession().listFolder(uri)) {
                    Uri entryUri = uriBuilder.path(entry.getPathDisplay()).build();
                    // Building info from the listing's own metadata avoids a separate metadata
                    // request per child.
                    files.add(buildInfo(null, entryUri, entry).build());
                }
            } catch (NullPointerException e) {
                // A null pointer from the Dropbox client is logged and the listing continues
                AppLog.error("MDropboxFile", "", e);
            } catch (DbxException e) {
                // A Dropbox failure partway through keeps the children already added and returns
                // them instead of throwing.
                AppLog.error("MDropboxFile", "Caught exception: ", e);
            }

        }

        indexFileInfos(files);
        return files;
    }

    private FileInfo.Builder getFileInfo() throws DropboxUriException, FileOperationException, CredentialCorruptedException {
        return resolveInfo(null, uri);
    }

    /**
     * Passes no pre-fetched metadata, so buildInfo chooses between the cached entry and a fresh
     * lookup itself.
     */
    private FileInfo.Builder resolveInfo(FileInfo.Builder infoBuilder, Uri target) throws DropboxUriException, FileOperationException, CredentialCorruptedException {
        return buildInfo(infoBuilder, target, null);
    }

    private FileInfo.Builder buildInfo(FileInfo.Builder infoBuilder, Uri target, Metadata entry) throws DropboxUriException, FileOperationException, CredentialCorruptedException {

        if (target == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }

        if (infoBuilder == null) {
            infoBuilder = FileInfo.builder();
        }
        infoBuilder.setUri(target);

        // The account root has no Dropbox metadata of its own, so its info is built locally, with
        // no network call, as an existing empty directory named after the dropbox string resource.
        if ("/".equals(infoBuilder.path.trim())) {
            infoBuilder.name = ASTRO.getInstance().getResources().getString(R.string.dropbox);
            infoBuilder.size = 0;
            infoBuilder.isDir = true;
            infoBuilder.isFile = false;
            infoBuilder.exists = true;
            infoBuilder.lastModified = 0;
            infoBuilder.mimetype = MimeType.DIR_PLAIN;

            return infoBuilder;
        }

        try {
            // Metadata comes, in order of preference, from the entry passed in (from a listing),
            // from the cached entry when target is this object's URI, or else from a fresh lookup
            // of target.
            infoBuilder = fillInfoFromEntry(infoBuilder, entry != null ? entry
                    : uri.equals(target) ? getEntry() : lookupEntry(target));

            AppLog.debug("MDropboxFile", "DROPBOXFILEINFO ", infoBuilder.build());

        } catch (CopyStreamException e) {
            // A CopyStreamException from the lookup is read as the path not existing rather than
            // as an error; the other lookup exceptions propagate.
            infoBuilder.exists = false;
        }

        return infoBuilder;
    }

    /**
     * Null metadata or DeletedMetadata means not existing, and folders get the plain directory
     * mime type. Only an existing FileMetadata gets a real size and a server modification time in
     * milliseconds; everything else keeps 0 for both.
     */
    private FileInfo.Builder fillInfoFromEntry(FileInfo.Builder infoBuilder, Metadata entry) {
        if (entry == null) {
            infoBuilder.exists = false;
        } else {
            // set name
            infoBuilder.name = entry.getName();

            infoBuilder.size = 0;
            infoBuilder.lastModified = 0;
            infoBuilder.isDir = entry instanceof FolderMetadata;
            infoBuilder.isFile = entry instanceof FileMetadata;
            infoBuilder.exists = !(entry instanceof DeletedMetadata);
            // Hidden follows the leading-dot rule, e.g. .config is hidden and config is not.
            infoBuilder.hidden = infoBuilder.name.startsWith(".");

            if (infoBuilder.isDir) {
                infoBuilder.mimetype = MimeType.DIR_PLAIN;
            } else if (infoBuilder.isFile && infoBuilder.exists) {
                FileMetadata file = (FileMetadata) entry;
                infoBuilder.size = file.getSize();
                infoBuilder.lastModified = file.getServerModified().getTime();
            }
        }
        return infoBuilder;
    }

    @Override
    public boolean delete() throws DropboxUriException, FileOperationException, CredentialCorruptedException {
        return deleteAt(uri);
    }

    /**
     * Deletes any path in the account, not only this one, which is how overwrite targets are
     * cleared before a copy, move or rename.
     */
    public boolean deleteAt(Uri file) throws DropboxUriException, FileOperationException, CredentialCorruptedException {

        DbxClientV2 client = getSession().getClient(file);

        try {
            Metadata entry = client.files().delete(file.getPath());

            // Success needs the server to return file or folder metadata; null or any other
            // metadata counts as not deleted, and notifyChange gets that outcome either way.
            boolean deleted = entry != null && (entry instanceof FileMetadata || entry instanceof FolderMetadata);
            notifyChange(deleted);
            return deleted;

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException is only logged and reported as false, while a Dropbox
            // failure becomes FileOperationException.
            AppLog.error("MDropboxFile", "", e);
        } catch (DbxException e) {
            AppLog.error("MDropboxFile", "", e);
            throw new FileOperationException(file);
        }
        return false;
    }

    @Override
    public FileInfo createFile(Uri target, String filename, boolean isOverwrite) throws ParcelableException {

        // Copies this file into the target folder on the server, and only when both URIs share
        // scheme and authority, because the copy needs both paths in one account.
        if (UriUtils.hasSameSchemeAndAuthority(uri, target)) {

            // The copy keeps this file's name unless filename is given, e.g. target /Docs with a
            // null filename and this file named a.txt gives /Docs/a.txt.
            target = filename == null ? target.buildUpon().appendPath(getInfo().name).build() : target
                    .buildUpon().appendPath(filename).build();

            try {
                FileInfo fileInfo = provider.getFile(target).getInfo();

                if (fileInfo.exists) {
                    if (isOverwrite) {
                        // Overwrite means delete first and copy second, and the delete is not
                        // undone if the copy then fails.
                        deleteAt(target);
                    } else {
                        throw new DuplicateNameException(target);
                    }
                }

                getSession().getClient(uri).files().copy(uri.getPath(), target.getPath());

                // Info is read through a fresh file source from the provider so that it reflects
                // the server after the copy.
                return provider.getFile(target).getInfo();

            } catch (DbxException e) {
                AppLog.error("MDropboxFile", "", e);
                throw new FileExistsException();
            }
        } else {
            throw new FileExistsException();
        }
    }

    @Override
    public FileInfo move(Uri target, String name, boolean isOverwrite) throws ParcelableException {

        // Resolves the target and applies the overwrite rule the same way as createFile, but moves
        // on the server and reports a change; a target in another account is refused with
        // FileOperationException.
        if (UriUtils.hasSameSchemeAndAuthority(uri, target)) {

            target = name == null ? target.buildUpon().appendPath(getInfo().name).build() : target
                    .buildUpon().appendPath(name).build();

            try {
                FileInfo fileInfo = provider.getFile(target).getInfo();

                if (fileInfo.exists) {
                    if (isOverwrite) {
                        deleteAt(target);
                    } else {
                        throw new DuplicateNameException(target);
                    }
                }

                getSession().getClient(uri).files().move(uri.getPath(), target.getPath());

                notifyChange(true);

                return provider.getFile(target).getInfo();

            } catch (DbxException e) {
                AppLog.error("MDropboxFile", "", e);

                throw new FileOperationException(target, e);
            }
        } else {
            throw new FileOperationException(uri);
        }
    }

    @Override
    public FileInfo rename(String filename, boolean isOverwrite) throws ParcelableException {

        // A rename is a move to a sibling made of this URI's parent plus the new name, e.g.
        // /Docs/a.txt renamed to b.txt targets /Docs/b.txt.
        Uri target = UriUtils.getParentUri(uri).buildUpon()
                .appendPath(filename).build();


        try {
            FileInfo fileInfo = provider.getFile(target).getInfo();

            if (fileInfo.exists) {
                if (isOverwrite) {
                    deleteAt(target);
                } else {
                    throw new DuplicateNameException(target);
                }
            }

            getSession().getClient(uri).files().move(uri.getPath(), target.getPath());

            notifyChange(true);

            return provider.getFile(target).getInfo();

        } catch (DbxException e) {
            AppLog.error("MDropboxFile", "", e);

            throw new FileOperationException(target, e);
        }

    }

    @Override
    public InputStream getInputStream() throws DropboxUriException, FileOperationException, CredentialCorruptedException {
        DbxClientV2 client = getSession().getClient(uri);
        try {
            return client.files().download(uri.getPath()).getInputStream();
        } catch (DbxException e) {
            AppLog.error("MDropboxFile", "", e);
            // A Dropbox download failure becomes FileOperationException for this URI.
            throw new FileOperationException(uri);
        }

    }

    @Override
    public OutputStream getOutputStream(long off) throws DropboxUriException, FileOperationException, CredentialCorruptedException {
        return openOutputStream(off);
    }

    @Override
    public UriOutputStream openOutputStream(long off) throws DropboxUriException, FileOperationException, CredentialCorruptedException {

        DbxClientV2 client = getSession().getClient(uri);
        try {
            // Overwrite mode replaces any existing file at this path, and the upload is committed
            // only when uploader.finish() runs in onWritten.
            final UploadUploader uploader = client.files().uploadBuilder(uri.getPath()).withMode(WriteMode.OVERWRITE).start();

            return wrapStream(uploader.getOutputStream(), uploader);
        } catch (DbxException e) {
            AppLog.error("MDropboxFile", "", e);
            throw new FileOperationException(uri);
        }

    }

    /**
     * Wraps the upload stream so that a completed write commits the upload and then reports a
     * change.
     */
    private UriOutputStream wrapStream(final OutputStream stream, final UploadUploader uploader) {

        return new UriOutputStream(uri, stream) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } catch (RuntimeException e) {
                    // A failed finish reaches the caller as an I/O error.
                    if (e.getCause() instanceof DbxException) {
                        throw new IOException(e.getCause());
                    }
                    // Runtime exceptions with any other cause pass through unchanged.
                    throw e;
                }
            }

            @Override
            protected void onWritten() {
                try {
                    // onWritten cannot throw a checked exception, so a failed finish is wrapped in
                    // RuntimeException and close above turns it back into IOException;
                    // notifyChange runs only after finish succeeds.
                    uploader.finish();
                } catch (DbxException e) {
                    AppLog.error("MDropboxFile", e.toString());
                    throw new RuntimeException(e);
                }

                DropboxFile.this.notifyChange(true);
            }
        };
    }

    @Override
    public FileInfo makeChild(FileInfo info, boolean force) throws ParcelableException {

        DbxClientV2 client = getSession().getClient(uri);

        // The child's name first gets an extension for its mime type, and only then is the URI
        // built.
        String newName = MimeType.appendExtension(info.name, info.mimetype);

        Uri newUri = uri.buildUpon().appendPath(newName).build();
        FileSource newFile = provider.getFile(newUri);
        FileInfo fileinfo = newFile.getInfo();

        AppLog.debug("MDropboxFile", "MKCHILD MIMETYPE ", info.mimetype.toString());
        AppLog.info("MDropboxFile", "MKCHILD NAMES " + info.name + " " + newName);

        if (fileinfo.exists) {
            if (force) {
                // With force, an existing child is deleted and recreated; without it, the existing
                // child causes DuplicateNameException.
                newFile.delete();
            } else {
                throw new DuplicateNameException(newUri);
            }
        }

        if (info.isDir) {
            try {
                client.files().createFolder(newUri.getPath());
            } catch (DbxException e) {
                // Creation failures are only logged, so the caller learns of them only through the
                // exists flag in the returned info.
                AppLog.error("MDropboxFile", "", e);
            }
        } else {
            try {
                // A new file is created by starting and finishing an empty upload.
                client.files().uploadBuilder(newUri.getPath()).start().finish();
            } catch (DbxException e) {
                AppLog.error("MDropboxFile", "", e);
            }
        }

        // notifyChange runs even when creation failed.
        notifyChange(true);

        return newFile.getInfo();
    }

    @Override
    public List<FileSource> getChildren() throws DropboxUriException, CredentialCorruptedException {
        // Unlike listFiles, this does not check that the path is a directory and returns bare
        // DropboxFile objects sharing this session, each looking up its own metadata when first
        // asked.
        List<FileSource> list = new ArrayList<>();

        Uri.Builder uriBuilder = uri.buildUpon();

        try {
            for (Metadata entry : getSession().listFolder(uri)) {
                Uri target = uriBuilder.path(entry.getPathDisplay()).build();
                list.add(new DropboxFile(target, getSession()));
            }

        } catch (DbxException e) {
            AppLog.error("MDropboxFile", "", e);
        }

        return list;
    }

    @Override
    public MetadataException getMetadata() throws MetadataException {
        // Metadata is not offered for Dropbox entries; this throws MetadataException for the URI
        // on every call.
        throw new MetadataException(uri);
    }

    @Override
    public void setLabels(SparseArray<String> array, boolean overwrite) {
        // The token comes from the label under R.string.password and is saved under the
        // per-account key DropboxFileSystem derives from this URI; overwrite decides whether an
        // existing saved value is replaced.
        String token = array.get(R.string.password);
        String key = DropboxFileSystem.oauthTokenKey(uri);
        resolver.taskExecutor.savePassword(key, token, overwrite);
    }

    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) throws ParcelableException {
        FileInfo fileInfo = getInfo();

        // Only mime types that MimeType marks as thumbnailable are requested; other types, and any
        // Dropbox failure, give an absent result.
        if (MimeType.isThumbnailable(fileInfo.mimetype)) {
            DbxClientV2 client = getSession().getClient(uri);

            try {
                // Dropbox offers fixed sizes, so the larger requested side picks one, e.g. 200x96
                // gives 200, which is at least 128, so W128H128 is used, while 100x60 gives 100
                // and W64H64.
                int maxLength = width > height ? width : height;

                GetThumbnailBuilder thumbBuilder = client.files().getThumbnailBuilder(uri.getPath());
                thumbBuilder.withFormat(ThumbnailFormat.PNG);
                if (maxLength >= 128) {
                    thumbBuilder.withSize(ThumbnailSize.W128H128);
                } else {
                    thumbBuilder.withSize(ThumbnailSize.W64H64);
                }
                DbxDownloader<FileMetadata> thumbRequest = thumbBuilder.start();
                InputStream is = new BufferedInputStream(thumbRequest.getInputStream());
                // BitmapFactory.decodeStream returns null for data it cannot decode, and
                // fromNullable turns that into absent.
                Bitmap bm = BitmapFactory.decodeStream(is);
                try {
                    // Closing happens after decoding, so a close failure is only logged and the
                    // decoded bitmap is still returned.
                    is.close();
                } catch (IOException e) {
                    AppLog.error("MDropboxFile", "", e);
                }
                return Optional.fromNullable(bm);
            } catch (DbxException e) {
                AppLog.error("MDropboxFile", "", e);
            }
        }
        return Optional.absent();
    }
}

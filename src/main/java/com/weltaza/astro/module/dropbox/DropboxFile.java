package com.weltaza.astro.module.dropbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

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
import unnamed.DropboxApiException;
import unnamed.DropboxClient;
import unnamed.DropboxDeletedEntry;
import unnamed.DropboxDownloader;
import unnamed.DropboxEntry;
import unnamed.DropboxFileEntry;
import unnamed.DropboxFolderEntry;
import unnamed.DropboxThumbnailBuilder;
import unnamed.DropboxThumbnailFormat;
import unnamed.DropboxThumbnailSize;
import unnamed.DropboxUploader;
import unnamed.DropboxWriteMode;
import unnamed.DuplicateNameException;
import unnamed.FileExistsException;
import unnamed.FileIOException;
import unnamed.FileOperationException;
import unnamed.MetadataException;
import unnamed.MimeType;
import unnamed.ParcelableException;
import unnamed.UriOutputStream;

/**
 * File source backed by one Dropbox path; the entry metadata is fetched lazily and cached for the
 * life of this object.
 */
public class DropboxFile extends AbstractFileSource implements AdvancedFileSource {
    private DropboxEntry entry;

    public DropboxFile(Uri uri, DropboxFileSystem provider) {
        super(uri, provider);
    }

    private DropboxFileSystem getSession() {
        return (DropboxFileSystem) provider;
    }

    /**
     * Looks up metadata only on first call; a cached entry is never refreshed, so create a new
     * DropboxFile to see later remote changes.
     */
    public DropboxEntry getEntry() throws DropboxUriException, CopyStreamException, FileIOException, CredentialCorruptedException {
        if (entry == null) {
            entry = lookupEntry(uri);
        }
        return entry;
    }

    private DropboxEntry lookupEntry(Uri file) throws DropboxUriException, CopyStreamException, FileIOException, CredentialCorruptedException {
        return getSession().getMetadata(file);
    }

    @Override
    public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws DropboxUriException, FileIOException, CredentialCorruptedException {
        return resolveInfo(builder, uri);
    }

    @Override
    public List<FileInfo> listFiles() throws DropboxUriException, FileIOException, CredentialCorruptedException {

        List<FileInfo> files = new ArrayList<>();

        boolean isDir = getFileInfo().isDir;

        if (isDir) {

            Uri.Builder uriBuilder = uri.buildUpon();

            try {
                // Each child URI keeps this URI's scheme and authority and swaps in the entry's
                // own path, so nested listings stay on the same account.
                for (DropboxEntry entry : getSession().listFolder(uri)) {
                    Uri entryUri = uriBuilder.path(entry.getPath()).build();
                    files.add(buildInfo(null, entryUri, entry).build());
                }
            } catch (NullPointerException e) {
                // A null pointer from the Dropbox client is logged and the listing continues
                AppLog.error("MDropboxFile", "", e);
            } catch (DropboxApiException e) {
                AppLog.error("MDropboxFile", "Caught exception: ", e);
            }

        }

        // Runs even when the URI is not a directory or listing failed, in which case the list is
        // empty.
        indexFileInfos(files);
        return files;
    }

    private FileInfo.Builder getFileInfo() throws DropboxUriException, FileIOException, CredentialCorruptedException {
        return resolveInfo(null, uri);
    }

    private FileInfo.Builder resolveInfo(FileInfo.Builder infoBuilder, Uri target) throws DropboxUriException, FileIOException, CredentialCorruptedException {
        return buildInfo(infoBuilder, target, null);
    }

    /**
     * When an entry is passed in, no network lookup happens; otherwise the cached entry is used
     * for this file's own URI and a fresh lookup for any other target.
     */
    private FileInfo.Builder buildInfo(FileInfo.Builder infoBuilder, Uri target, DropboxEntry entry) throws DropboxUriException, FileIOException, CredentialCorruptedException {

        if (target == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }

        if (infoBuilder == null) {
            infoBuilder = FileInfo.builder();
        }
        infoBuilder.setUri(target);

        // The root has no Dropbox metadata, so it is described locally as an existing, empty
        // directory named after the app's Dropbox label.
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
            infoBuilder = fillInfoFromEntry(infoBuilder, entry != null ? entry
                    : uri.equals(target) ? getEntry() : lookupEntry(target));

            AppLog.debug("MDropboxFile", "DROPBOXFILEINFO ", infoBuilder.build());

        } catch (CopyStreamException e) {
            // A failed metadata fetch marks the file as missing rather than propagating the error.
            infoBuilder.exists = false;
        }

        return infoBuilder;
    }

    /**
     * A null entry means the path was not found; a deleted entry keeps its name but reports exists
     * as false.
     */
    private FileInfo.Builder fillInfoFromEntry(FileInfo.Builder infoBuilder, DropboxEntry entry) {
        if (entry == null) {
            infoBuilder.exists = false;
        } else {
            // set name
            infoBuilder.name = entry.getName();

            infoBuilder.size = 0;
            infoBuilder.lastModified = 0;
            infoBuilder.isDir = entry instanceof DropboxFolderEntry;
            infoBuilder.isFile = entry instanceof DropboxFileEntry;
            infoBuilder.exists = !(entry instanceof DropboxDeletedEntry);
            // Names starting with a dot count as hidden, for example ".profile".
            infoBuilder.hidden = infoBuilder.name.startsWith(".");

            if (infoBuilder.isDir) {
                infoBuilder.mimetype = MimeType.DIR_PLAIN;
            } else if (infoBuilder.isFile && infoBuilder.exists) {
                DropboxFileEntry file = (DropboxFileEntry) entry;
                infoBuilder.size = file.getSize();
                infoBuilder.lastModified = file.getModifiedDate().getTime();
            }
        }
        return infoBuilder;
    }

    @Override
    public boolean delete() throws DropboxUriException, FileIOException, CredentialCorruptedException {
        return deleteAt(uri);
    }

    public boolean deleteAt(Uri file) throws DropboxUriException, FileIOException, CredentialCorruptedException {

        DropboxClient client = getSession().getClient(file);

        try {
            DropboxEntry entry = client.files().delete(file.getPath());

            // Only a file or folder result counts as deleted, and listeners are told either way.
            boolean deleted = entry != null && (entry instanceof DropboxFileEntry || entry instanceof DropboxFolderEntry);
            notifyChange(deleted);
            return deleted;

        } catch (IllegalArgumentException e) {
            AppLog.error("MDropboxFile", "", e);
        } catch (DropboxApiException e) {
            AppLog.error("MDropboxFile", "", e);
            throw new FileIOException(file);
        }
        return false;
    }

    @Override
    public FileInfo createFile(Uri target, String filename, boolean isOverwrite) throws ParcelableException {

        // Copying only works within the same Dropbox account; a different scheme or authority is
        // refused.
        if (UriUtils.hasSameSchemeAndAuthority(uri, target)) {

            // With no filename, the copy keeps this file's own name under the target folder.
            target = filename == null ? target.buildUpon().appendPath(getInfo().name).build() : target
                    .buildUpon().appendPath(filename).build();

            try {
                FileInfo fileInfo = provider.getFile(target).getInfo();

                if (fileInfo.exists) {
                    if (isOverwrite) {
                        // Overwrite removes the existing target before copying; without it, an
                        // existing target is a duplicate-name error.
                        deleteAt(target);
                    } else {
                        throw new DuplicateNameException(target);
                    }
                }

                getSession().getClient(uri).files().copy(uri.getPath(), target.getPath());

                return provider.getFile(target).getInfo();

            } catch (DropboxApiException e) {
                AppLog.error("MDropboxFile", "", e);
                throw new FileExistsException();
            }
        } else {
            throw new FileExistsException();
        }
    }

    @Override
    public FileInfo move(Uri target, String name, boolean isOverwrite) throws ParcelableException {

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

                // This moves the current item into the target folder rather than creating an empty
                // directory.
                getSession().getClient(uri).files().move(uri.getPath(), target.getPath());

                notifyChange(true);

                return provider.getFile(target).getInfo();

            } catch (DropboxApiException e) {
                AppLog.error("MDropboxFile", "", e);

                throw new FileOperationException(target, e);
            }
        } else {
            throw new FileOperationException(uri);
        }
    }

    @Override
    public FileInfo rename(String filename, boolean isOverwrite) throws ParcelableException {

        // Renames in place: the new name is placed next to this item under the same parent.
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

        } catch (DropboxApiException e) {
            AppLog.error("MDropboxFile", "", e);

            throw new FileOperationException(target, e);
        }

    }

    @Override
    public InputStream getInputStream() throws DropboxUriException, FileIOException, CredentialCorruptedException {
        DropboxClient client = getSession().getClient(uri);
        try {
            return client.files().download(uri.getPath()).getInputStream();
        } catch (DropboxApiException e) {
            AppLog.error("MDropboxFile", "", e);
            throw new FileIOException(uri);
        }

    }

    @Override
    public OutputStream getOutputStream(long off) throws DropboxUriException, FileIOException, CredentialCorruptedException {
        return openOutputStream(off);
    }

    @Override
    public UriOutputStream openOutputStream(long off) throws DropboxUriException, FileIOException, CredentialCorruptedException {

        DropboxClient client = getSession().getClient(uri);
        try {
            // Overwrite mode replaces any existing file at this path; the offset is not used.
            final DropboxUploader uploader = client.files().upload(uri.getPath()).withMode(DropboxWriteMode.OVERWRITE).start();

            return wrapStream(uploader.getOutputStream(), uploader);
        } catch (DropboxApiException e) {
            AppLog.error("MDropboxFile", "", e);
            throw new FileIOException(uri);
        }

    }

    private UriOutputStream wrapStream(final OutputStream stream, final DropboxUploader uploader) {

        return new UriOutputStream(uri, stream) {
            @Override
            protected void onWritten() {
                try {
                    uploader.finish();
                } catch (DropboxApiException e) {
                    AppLog.errorMessage("MDropboxFile", e.toString());
                }

                DropboxFile.this.notifyChange(true);
            }
        };
    }

    @Override
    public FileInfo makeChild(FileInfo info, boolean force) throws ParcelableException {

        DropboxClient client = getSession().getClient(uri);

        // The stored name gets the extension matching the requested MIME type, and the child is
        // created under this URI.
        String newName = MimeType.appendExtension(info.name, info.mimetype);

        Uri newUri = uri.buildUpon().appendPath(newName).build();
        FileSource newFile = provider.getFile(newUri);
        FileInfo fileinfo = newFile.getInfo();

        AppLog.debug("MDropboxFile", "MKCHILD MIMETYPE ", info.mimetype.toString());
        AppLog.info("MDropboxFile", "MKCHILD NAMES " + info.name + " " + newName);

        if (fileinfo.exists) {
            if (force) {
                newFile.delete();
            } else {
                throw new DuplicateNameException(newUri);
            }
        }

        if (info.isDir) {
            try {
                client.files().createFolder(newUri.getPath());
            } catch (DropboxApiException e) {
                AppLog.error("MDropboxFile", "", e);
            }
        } else {
            try {
                // A new file is created by starting an empty upload that is never finished here.
                client.files().upload(newUri.getPath()).start();
            } catch (DropboxApiException e) {
                AppLog.error("MDropboxFile", "", e);
            }
        }

        notifyChange(true);

        // Returns the info of the earlier FileSource, whose cached entry may predate the creation.
        return newFile.getInfo();
    }

    @Override
    public List<FileSource> getChildren() throws DropboxUriException, CredentialCorruptedException {
        List<FileSource> list = new ArrayList<>();

        Uri.Builder uriBuilder = uri.buildUpon();

        try {
            for (DropboxEntry entry : getSession().listFolder(uri)) {
                Uri target = uriBuilder.path(entry.getPath()).build();
                list.add(new DropboxFile(target, getSession()));
            }

        } catch (DropboxApiException e) {
            AppLog.error("MDropboxFile", "", e);
        }

        return list;
    }

    @Override
    public MetadataException getMetadata() throws MetadataException {
        // Dropbox exposes no extra metadata, so this always throws.
        throw new MetadataException(uri);
    }

    @Override
    public void setLabels(SparseArray<String> array, boolean overwrite) {
        // The value under the password label is stored as this account's OAuth token.
        String token = array.get(R.string.password);
        String key = DropboxFileSystem.oauthTokenKey(uri);
        resolver.taskExecutor.savePassword(key, token, overwrite);
    }

    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) throws ParcelableException {
        FileInfo fileInfo = getInfo();

        if (MimeType.isThumbnailable(fileInfo.mimetype)) {
            DropboxClient client = getSession().getClient(uri);

            try {
                // Only the larger side decides the thumbnail: 128x128 when it is at least 128,
                // otherwise 64x64.
                int maxLength = width > height ? width : height;

                DropboxThumbnailBuilder thumbBuilder = client.files().thumbnail(uri.getPath());
                thumbBuilder.format(DropboxThumbnailFormat.PNG);
                if (maxLength >= 128) {
                    thumbBuilder.size(DropboxThumbnailSize.W128H128);
                } else {
                    thumbBuilder.size(DropboxThumbnailSize.W64H64);
                }
                DropboxDownloader<DropboxFileEntry> thumbRequest = thumbBuilder.open();
                InputStream is = new BufferedInputStream(thumbRequest.getInputStream());
                Bitmap bm = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    AppLog.error("MDropboxFile", "", e);
                }
                // Decoding may yield null for unreadable image data, which becomes an absent
                // result.
                return Optional.fromNullable(bm);
            } catch (DropboxApiException e) {
                AppLog.error("MDropboxFile", "", e);
            }
        }
        return Optional.absent();
    }
}

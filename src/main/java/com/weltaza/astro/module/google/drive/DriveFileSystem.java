package com.weltaza.astro.module.google.drive;

import android.net.Uri;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.Drive;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.module.google.GoogleAuthRecoveryException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppLog;
import unnamed.FileOperationException;
import unnamed.MimeType;
import unnamed.ShortcutManager;

/**
 * The Google Drive file system: uris googledrive://&lt;account&gt;/&lt;id&gt;/&lt;id&gt;..., whose
 * last segment is the Drive file id. One Drive service is kept per account. It also holds Drive's
 * folder types and the export formats of Google's own document types, which have no file content
 * and are downloaded by export to a common format.
 */
public class DriveFileSystem extends AccountFileSystem {

    /**
     * Search scopes, used as query scopes and as FileInfo extra keys.
     */
    public enum DriveQueryScope {
        STARRED, SHARED_WITH_ME, SHARED_BY_ME, RECENTS, TRASH
    }

    /**
     * Static and concurrent, so every DriveFileSystem instance and thread shares one service per
     * account name.
     */
    private static final Map<String, Drive> services = new ConcurrentHashMap<>();

    public static final MimeType FOLDER_MIME_TYPE = new MimeType("application", "vnd.google-apps.folder");

    /**
     * Google Photos' entry in Drive, listed like a folder.
     */
    public static final MimeType ALBUM_MIME_TYPE = new MimeType("application", "vnd.google-apps.photo");

    public static final class DriveExportFormat {
        public final String exportMimeType;
        public final String fileExtension;

        DriveExportFormat(String exportMimeType, String fileExtension) {
            this.exportMimeType = exportMimeType;
            this.fileExtension = fileExtension;
        }
    }

    /**
     * Google document mime type to the format it is exported as.
     */
    public static final ImmutableMap<String, DriveExportFormat> EXPORT_FORMATS = ImmutableMap.of(
            "application/vnd.google-apps.document", new DriveExportFormat(
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"),
            "application/vnd.google-apps.spreadsheet", new DriveExportFormat(
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"),
            "application/vnd.google-apps.presentation", new DriveExportFormat(
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"),
            "application/vnd.google-apps.drawing", new DriveExportFormat("image/png", "png"));

    public static final class DriveMimeType {
        public final String mimeType;

        DriveMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Local mime types that Drive names differently.
     */
    public static final ImmutableMap<String, DriveMimeType> lookupMimeType = ImmutableMap.of(
            MimeType.DIR_PLAIN.toString(), new DriveMimeType(FOLDER_MIME_TYPE.toString()));

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of("googledrive");
    }

    @Override
    protected FileSource resolveUri(Uri uri) {
        // Each resolve makes a new DriveFile, and none is cached.
        return new DriveFile(uri, this);
    }

    /**
     * The account (the Google account name) is the uri's authority.
     */
    public static String getAccountId(Uri uri) {
        return uri.getAuthority();
    }

    public Drive getDrive(Uri uri) throws DriveAuthException {
        String account = getAccountId(uri);
        // A cached service is reused. On a miss DriveUtil builds one and it is cached; if
        // DriveUtil throws DriveAuthException, nothing is cached.
        Drive drive = account == null ? null : services.get(account);
        if (drive == null) {
            drive = DriveUtil.createDriveService(account);
            services.put(account, drive);
        }
        return drive;
    }

    /**
     * Fetches one file's metadata with the given fields. A 401 refreshes the token once and
     * retries.
     */
    public com.google.api.services.drive.model.File fetchFile(Uri uri, String fileId, String fields)
            throws DriveAuthException, DriveException, GoogleAuthRecoveryException, FileOperationException {
        Drive drive = getDrive(uri);
        try {
            try {
                return drive.files().get(fileId).setFields(fields).execute();
            } catch (GoogleJsonResponseException e) {
                // Any status but 401 goes straight to the outer handlers below.
                if (e.getStatusCode() != 401) {
                    throw e;
                }
                // The retry happens once; a second 401 is not caught here and reaches the outer
                // handler, which turns it into DriveAuthException.
                DriveUtil.ensureValidToken(drive);
                return drive.files().get(fileId).setFields(fields).execute();
            }
        } catch (UserRecoverableAuthIOException e) {
            // UserRecoverableAuthIOException and GoogleJsonResponseException are both
            // IOExceptions, so they are caught before the general IOException handler and keep
            // their own meaning.
            throw new GoogleAuthRecoveryException(e.getIntent());
        } catch (GoogleJsonResponseException e) {
            // A deleted or unknown file id gives 404, and the UI shows the FileDoesntExist
            // message.
            if (e.getStatusCode() == 404) {
                throw new DriveException(uri, DriveException.DriveErrorType.FileDoesntExist);
            }
            if (e.getStatusCode() == 401) {
                throw new DriveAuthException(e);
            }
            throw new FileOperationException(uri, e);
        } catch (IOException e) {
            AppLog.error(this, e, "fetchFile ", uri);
            throw new FileOperationException(uri, e);
        }
    }

    /**
     * Opens the content at a download or export link with the account's authorized requests.
     */
    public InputStream openDownloadStream(Uri uri, String url)
            throws DriveAuthException, GoogleAuthRecoveryException, FileOperationException {
        Drive drive = getDrive(uri);
        try {
            // The request factory applies the account's initializer, so the link is fetched with
            // the same authorization. Unlike fetchFile, there is no token refresh and retry on
            // 401.
            return drive.getRequestFactory().buildGetRequest(new GenericUrl(url)).execute().getContent();
        } catch (UserRecoverableAuthIOException e) {
            throw new GoogleAuthRecoveryException(e.getIntent());
        } catch (IOException e) {
            AppLog.error(this, e, "openDownloadStream ", uri);
            throw new FileOperationException(uri, e);
        }
    }

    public List<FileSource> listChildren(DriveFile parent) {
        List<FileSource> children = new ArrayList<>();
        try {
            for (FileInfo info : parent.listFiles()) {
                // Each child's uri string is parsed back, so children resolve exactly as if they
                // were opened by uri.
                children.add(new DriveFile(Uri.parse(info.uri), this));
            }
        } catch (DriveAuthException e) {
            // A DriveAuthException while listing is logged, and the children gathered so far are
            // returned, so a failed listing looks like an empty folder.
            AppLog.error(this, e, "listChildren ", parent.uri);
        }
        return children;
    }

    /**
     * Logs the account out: drops its service and saved credential and puts the placeholder
     * location back in place of the account's shortcuts.
     */
    @Override
    public boolean logOutAccount(Uri uri) {
        String account = getAccountId(uri);
        if (account != null) {
            // Dropping the service makes the next getDrive for this account build a new one.
            services.remove(account);
            // The key is scheme plus authority, the same form GoogleCredentialStore reads, so
            // later loads find no token.
            resolver.taskExecutor.removePassword(uri.getScheme() + "://" + uri.getAuthority());
        }
        ShortcutManager.saveLocationWithRelated(DriveUtil.createDriveLocation(System.currentTimeMillis()),
                "googledrive:///", uri);
        return true;
    }
}

/*
 * Connects the app's Drive file system to the Google Drive API. createDriveService builds an
 * authenticated Drive client: getCredentials chooses an account-manager credential when Play
 * services is usable, or a stored OAuth credential when it is missing or invalid. ensureValidToken
 * later unwraps that same initializer to invalidate or refresh its token. Other helpers trash or
 * delete files, insert new files under a parent, and copy Drive File metadata into FileInfo
 * builders, storing sharing, starred, trash and recent flags as extras keyed by DriveQueryScope
 * names. The user agent is computed once when the class loads.
 */
package com.weltaza.astro.module.google.drive;

import android.Manifest;
import android.accounts.Account;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.PermissionRequester;
import com.weltaza.astro.PermissionUtil;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.module.google.DriveFields;
import com.weltaza.astro.module.google.GoogleAuthRecoveryException;
import com.weltaza.astro.module.google.GoogleCredentialStore;
import com.weltaza.astro.module.google.GoogleRequestInitializer;
import com.weltaza.astro.module.google.GoogleTransportConfig;
import com.weltaza.astro.util.AppInfoUtil;
import com.weltaza.astro.util.HttpConstants;
import com.weltaza.astro.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppLog;
import unnamed.FileOperationException;
import unnamed.LocationConstants;
import unnamed.MimeType;
import unnamed.SearchShortcut;

public class DriveUtil {

    /**
     * Set once by the static initializer and passed as the Drive client's application name in
     * createDriveService.
     */
    private static String userAgent;

    static {
        // Reads the version name from the device info map. Any exception falls back to a fixed
        // agent string, so loading the class does not fail here.
        try {
            String applicationName = (String) AppInfoUtil.getDeviceInfo(ASTRO.getInstance().getApplicationContext()).get("version name");
            userAgent = "ASTROFileManager/" + applicationName + " (gzip)";
        } catch (Exception e) {
            AppLog.error(DriveUtil.class, e);
            userAgent = "ASTROFileManager/4.0 (gzip)";
        }
    }

    public static SearchShortcut createDriveLocation(long titleResId) {

        SearchShortcut shortcut = new SearchShortcut(LocationConstants.ShortcutType.DEFAULT,
                LocationConstants.ShortcutType.NAV_LOCATIONS, LocationConstants.ShortcutType.CLOUD);

        shortcut.setComponentClass(NewDriveLocationActivity.class);
        shortcut.setLabelName(ResourceUtil.getString(R.string.google_drive));
        shortcut.setIconType(LocationTypes.LocationType.DRIVE);
        shortcut.setHidden(false);
        shortcut.setNameResId((int) titleResId);
        shortcut.setType(MimeType.DIR_PLAIN.toString());
        shortcut.setUri(Uri.parse("googledrive:///"));
        shortcut.getExtras().putBoolean("show_file_panel", true);
        shortcut.getExtras().putBoolean("signup", true);

        return shortcut;
    }

    /**
     * Creates an AccountManager based Google credential for the Drive scopes.
     *
     * @return AccountManager based Google Credential
     */
    private static GoogleAccountCredential createCredential() {
        // Each call returns a new credential with no account selected; its backoff comes from the
        // default request config.
        return GoogleAccountCredential.usingOAuth2(ASTRO.getInstance().getApplicationContext(), DriveFields.SCOPES).setBackOff(GoogleRequestInitializer.DEFAULT_CONFIG.createBackOff());
    }

    /**
     * Refreshes the authentication token used by the given service.
     *
     * @throws DriveAuthException if the token cannot be refreshed
     */
    static void ensureValidToken(Drive service) throws DriveAuthException,
            GoogleAuthRecoveryException, IOException {

        // This is the initializer installed by createDriveService, which wraps the credential in a
        // GoogleRequestInitializer.
        HttpRequestInitializer initializer = service.getRequestFactory()
                .getInitializer();

        refreshToken(initializer);
    }

    /**
     * Refreshes the authentication token of the given credential.
     *
     * @throws DriveAuthException if the token cannot be refreshed
     */
    private static void refreshToken(HttpRequestInitializer initializer)
            throws DriveAuthException, GoogleAuthRecoveryException, IOException {

        // Get the un-decorated initializer if it's ours.
        if (initializer instanceof GoogleRequestInitializer) {
            // Unwrapping is needed because the instanceof checks below look for the credential
            // types, not the wrapper.
            initializer = ((GoogleRequestInitializer) initializer).initializer;
        }

        AppLog.verbose(DriveUtil.class, "refreshToken");

        // Account-manager tokens are cleared instead of refreshed, so the credential's next
        // getToken call obtains a new one. A UserRecoverableAuthException becomes
        // GoogleAuthRecoveryException carrying the intent the user must complete. Other
        // GoogleAuthException failures become DriveAuthException. IOException from getToken
        // propagates to the caller.
        if (initializer instanceof GoogleAccountCredential) {
            try {
                String token = ((GoogleAccountCredential) initializer).getToken();
                AppLog.info(DriveUtil.class, "Invalidating token from GoogleAccountCredential");
                GoogleAuthUtil.clearToken(ASTRO.getInstance(), token); // invalidate token
            } catch (UserRecoverableAuthException e) {
                throw new GoogleAuthRecoveryException(e.getIntent());
            } catch (GoogleAuthException e) {
                // Unrecoverable authentication failure.
                throw new DriveAuthException(e);
            }

        } else if (initializer instanceof GoogleCredential) {
            AppLog.info(DriveUtil.class, "Refreshing token on GoogleCredential");
            GoogleCredential googleCrendential = (GoogleCredential) initializer;
            googleCrendential.refreshToken();
        } else {
            // Other initializer types are only logged and no exception is thrown, so the caller
            // carries on with whatever token it had.
            AppLog.warn(DriveUtil.class, "Invalid credential ", initializer);
        }
    }

    /**
     * Create a Drive service with authentication.
     *
     * @param userId should never be null or empty
     * @throws DriveAuthException if userId is null or empty or no credentials can be obtained
     */
    static Drive createDriveService(String userId) throws DriveAuthException {

        // Rejected before any credential lookup or client construction.
        if (Strings.isNullOrEmpty(userId))
            throw new DriveAuthException();

        // The credential is wrapped in GoogleRequestInitializer, which refreshToken later unwraps.
        Drive.Builder builder = new Drive.Builder(
                HttpConstants.httpTransport, // transport
                GoogleTransportConfig.JSON_FACTORY, // json data parser factory
                new GoogleRequestInitializer(GoogleRequestInitializer.DEFAULT_CONFIG, getCredentials(userId))); // credentials
        builder.setApplicationName(userAgent);
        // A system property may point the client at another Drive server; Google's is the default.
        builder.setRootUrl(System.getProperty(GoogleTransportConfig.DRIVE_ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL));
        return builder.build();
    }

    private static HttpRequestInitializer getCredentials(String userId) throws DriveAuthException {

        AppLog.verbose(DriveUtil.class, "getCredentials userId: ", userId);

        // The availability status alone decides where the credential comes from.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ASTRO.getInstance());

        switch (status) {

            case ConnectionResult.SUCCESS:
                AppLog.info(DriveUtil.class, "Play services is available, using GoogleAccountCredential");

                // Play services are available on this device.
                // work with the account manager to authenticate
                Account targetAccount = null;
                // The first credential is used only to list accounts, and the loop takes the first
                // whose name equals userId. If none matches, targetAccount stays null and that
                // null is what gets selected below.
                for (Account account : createCredential().getAllAccounts()) {
                    if (userId.equals(account.name)) {
                        targetAccount = account;
                        break;
                    }
                }

                // Create a credential bound to the selected account.
                return createCredential().setSelectedAccount(targetAccount);

            // Without usable Play services, the only source is an OAuth credential saved earlier
            // for userId; if none is stored, DriveAuthException names the user.
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
                AppLog.info(DriveUtil.class, "Play services isn't available. Trying to get OAuth credential");
                Optional<GoogleCredential> credential = GoogleCredentialStore.loadCredential(userId);
                if (credential.isPresent()) {
                    return credential.get();
                } else {
                    throw new DriveAuthException("No OAuth credentials saved for user " + userId);
                }

            // Any other status, such as an update being required, becomes DriveAuthException with
            // Play services' error text.
            default:
                throw new DriveAuthException(GoogleApiAvailability.getInstance().getErrorString(status));
        }
    }

    /** Moves the file to the trash, or deletes it if it is already trashed */
    static boolean deleteFile(Uri uri, DriveFileSystem fileSystem, File file) throws DriveAuthException {
        // getDrive can throw DriveAuthException, which propagates, while request failures below
        // are caught.
        Drive drive = fileSystem.getDrive(uri);

        try {
            // Calling twice on the same file first trashes it and then deletes it permanently. An
            // IOException is printed and reported as false.
            if (!file.getLabels().getTrashed()) {
                drive.files().trash(file.getId()).execute();
            } else {
                drive.files().delete(file.getId()).execute();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static FileInfo createFile(
            Uri uri,
            DriveFileSystem fileSystem,
            FileInfo info,
            DriveFile file) throws DriveAuthException, GoogleAuthRecoveryException, FileOperationException {

        // Inserts metadata only: a title, a mime type and a single parent taken from the
        // DriveFile's id.
        Drive drive = fileSystem.getDrive(uri);
        AppLog.debug(DriveUtil.class, "DriveUtil createFile uri:", info.uri);
        try {

            File f = new File();
            f.setTitle(info.name);

            if (info.isDir) {
                f.setMimeType(DriveFileSystem.FOLDER_MIME_TYPE.toString());
            } else {
                AppLog.verbose(fileSystem, "MIME TYPE DRIVE FILE ", info.mimetype, " ", DriveFileSystem.lookupMimeType.containsKey(info.mimetype.toString()));
                // Local mime strings found in lookupMimeType are replaced by the mapped entry's
                // mimeType; unmapped ones are sent unchanged.
                if (DriveFileSystem.lookupMimeType.containsKey(info.mimetype.toString())) {
                    f.setMimeType(DriveFileSystem.lookupMimeType.get(info.mimetype.toString()).mimeType);
                } else {
                    f.setMimeType(info.mimetype.toString());
                }
            }

            List<ParentReference> parents = new ArrayList<>();
            parents.add(new ParentReference().setId(file.getFileId()));
            f.setParents(parents);

            f = drive.files().insert(f).execute();

            if (f.getId() != null) {
                FileInfo.Builder builder = FileInfo.builder();
                builder.setUri(file.uri.buildUpon().appendPath(f.getId()).build());
                builder.name = f.getTitle();
                return builder.build();

            }

        } catch (UserRecoverableAuthIOException e) {
            // This catch must stay before the IOException one, since
            // UserRecoverableAuthIOException is a subclass and would otherwise be wrapped as a
            // FileOperationException.
            throw new GoogleAuthRecoveryException(e.getIntent());

        } catch (IOException e) {
            AppLog.error(DriveUtil.class, e, "IOException while trying to get file info for uri ", uri);
            throw new FileOperationException(uri, e);
        }

        // Reached only when the insert returned a file without an id.
        return FileInfo.builder().build();
    }

    /**
     * Create a file info object containing the information we use in Astro from a google drive file
     */
    static FileInfo.Builder fillFileInfo(Uri uri, File file,
            FileInfo.Builder fileBuilder) {
        // set names
        fileBuilder.name = file.getTitle();
        // The path holds only "/" and the title, not the chain of parent folders.
        fileBuilder.path = "/" + file.getTitle();
        fileBuilder.uri = uri.toString();
        fileBuilder.mimetype = MimeType.parse(file.getMimeType());
        // A missing size is reported as 0.
        fileBuilder.size = file.getFileSize() != null
                ? file.getFileSize()
                : 0;

        // A file without a mime type is treated as a directory, as is the Drive folder type.
        if (file.getMimeType() == null
                || fileBuilder.mimetype.equals(DriveFileSystem.FOLDER_MIME_TYPE)) {
            fileBuilder.isFile = false;
            fileBuilder.isDir = true;
        } else {
            fileBuilder.isFile = true;
            fileBuilder.isDir = false;
        }

        fileBuilder.exists = true;

        if (file.getModifiedDate() != null) {
            fileBuilder.lastModified = file.getModifiedDate().getValue();
        }

        // Record the sharing state for the search scopes.
        if (file.getShared() != null) {
            // Extras use DriveQueryScope names as keys and string booleans as values.
            // SHARED_WITH_ME is set only when a shared-with-me date exists, and only ever as
            // "true".
            fileBuilder.extraMap.put(DriveFileSystem.DriveQueryScope.SHARED_BY_ME.name(),
                    file.getShared().toString());
        }

        if (file.getSharedWithMeDate() != null) {
            fileBuilder.extraMap.put(DriveFileSystem.DriveQueryScope.SHARED_WITH_ME.name(),
                    "true");
        }

        DateTime modifiedByMeDate = file.getModifiedByMeDate();
        if (modifiedByMeDate != null) {
            // Uses the same seven-day, device-time-zone window as the RECENTS search. A file the
            // user modified three days ago gets RECENTS=true, while one modified ten days ago gets
            // no RECENTS key at all.
            Calendar lastWeek = Calendar.getInstance();
            lastWeek.add(Calendar.DATE, -7);
            if (lastWeek.getTimeInMillis() < modifiedByMeDate.getValue()) {
                fileBuilder.extraMap.put(DriveFileSystem.DriveQueryScope.RECENTS.name(),
                        "true");
            }
        }

        File.Labels labels = file.getLabels();

        // Drive files are never marked hidden here, whatever their labels say.
        fileBuilder.hidden = false;

        if (labels != null) {
            if (labels.getStarred() != null) {
                fileBuilder.extraMap.put(DriveFileSystem.DriveQueryScope.STARRED.name(),
                        labels.getStarred().toString());
            }

            // Starred and trash keys are added only when the labels object and the flag are both
            // present, so a missing key means unknown rather than false.
            if (labels.getTrashed() != null) {
                fileBuilder.extraMap.put(DriveFileSystem.DriveQueryScope.TRASH.name(),
                        labels.getTrashed().toString());
            }
        }

        AppLog.debug(DriveUtil.class, "Drive File Info Extras: ", fileBuilder.extraMap);

        String md5Checksum = file.getMd5Checksum();
        if (md5Checksum != null) {
            // The checksum is stored only when Drive supplies one.
            fileBuilder.putExtra("md5sum", md5Checksum);
        }

        return fileBuilder;
    }

    /**
     * Fill in a root file info object
     */
    static void fillRootFileInfo(Uri uri, FileInfo.Builder fileBuilder) {
        // set names
        fileBuilder.name = uri.getLastPathSegment();
        // Root fields come from the uri alone, without any Drive request.
        fileBuilder.path = uri.getPath();
        fileBuilder.uri = uri.toString();

        fileBuilder.mimetype = DriveFileSystem.FOLDER_MIME_TYPE;

        fileBuilder.isFile = false;
        fileBuilder.isDir = true; // This is a branch always
        fileBuilder.exists = true; // We always exist
    }

    public static boolean isDriveLocation(LocationConstants location) {

        // Locations without an icon type count as DIR, so only an explicit DRIVE icon type returns
        // true.
        LocationTypes.LocationType dirLocation = location.getIconTypeOr(LocationTypes.LocationType.DIR);

        return (
                dirLocation.compareTo(LocationTypes.LocationType.DRIVE)
                        ==
                        0);
    }

    /**
     * Returns true on API levels 23 through 25.
     */
    public static boolean hasLegacyAccountBug() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
    }

    /**
     * Returns true if GET_ACCOUNTS is granted, otherwise requests it and returns false.
     */
    public static boolean requestAccountsPermission(FragmentActivity activity) {

        // A false result means a request has just been shown, and the grant arrives later through
        // the activity's permission callback. Callers must retry after that result rather than
        // treat false as a denial.
        boolean isGranted = PermissionUtil.isPermissionGranted(activity, Manifest.permission.GET_ACCOUNTS);

        if (isGranted) {
            return true;

        } else {
            PermissionRequester requester = new PermissionRequester(activity);
            requester.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS});
        }

        return false;
    }
}

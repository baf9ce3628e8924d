/*
 * Registers Google Drive with the module system: the "googledrive" scheme maps to DriveFileSystem,
 * and one shortcut opens the screen for adding a Drive location. Three job-error listeners are
 * each chosen by the exception type they report. A refused request shows a dialog, a missing
 * credential reopens account choice, and a Google grant request starts Google's own screen. The
 * string constants are the partial-response field sets that Drive requests ask for.
 */
package com.weltaza.astro.module.google;

import com.google.api.services.drive.DriveScopes;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.module.google.drive.DriveAuthException;
import com.weltaza.astro.module.google.drive.DriveException;
import com.weltaza.astro.module.google.drive.DriveFileSystem;
import com.weltaza.astro.module.google.drive.NewDriveLocationActivity;

import java.util.List;

import unnamed.AbstractModule;
import unnamed.AstroActivity;
import unnamed.DriveErrorDialog;
import unnamed.ProviderAction;
import unnamed.ProviderType;

/**
 * The Google Drive module: registers scheme "googledrive", the add-location action and the
 * handlers of Drive job errors. It also holds the Drive request field sets and scopes.
 */
public final class DriveFields extends AbstractModule {

    public static final String FILE_FIELDS = "id,title,mimeType,fileSize,modifiedDate,modifiedByMeDate,"
            + "sharedWithMeDate,shared,labels,md5Checksum,parents,thumbnailLink";
    public static final String THUMBNAIL_FIELDS = "id,mimeType,thumbnailLink,alternateLink";
    public static final String DOWNLOAD_FIELDS = "id,mimeType,downloadUrl,exportLinks";
    /**
     * Wraps the file fields for list requests, giving "nextPageToken,items(id,title,...)", so each
     * page returns its continuation token and the same fields as a single file fetch.
     */
    public static final String LIST_FIELDS = "nextPageToken,items(" + FILE_FIELDS + ")";
    public static final int PAGE_SIZE = 100;
    /**
     * Full Drive access, the only scope requested.
     */
    public static final List<String> SCOPES = ImmutableList.of(DriveScopes.DRIVE);

    public static final ProviderType descriptor = new ProviderType(DriveFields.class);

    @Override
    public ProviderType getType() {
        return descriptor;
    }

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
        return AbstractModule.ServiceMaps.single("googledrive", DriveFileSystem.class);
    }

    @Override
    public ImmutableSet<JobErrorListener<?>> getJobs() {
        return union(new DriveErrorHandler(), new DriveAuthHandler(), new AuthRecoveryHandler());
    }

    @Override
    public ImmutableSet<ProviderAction> getShortcuts() {
        return ImmutableSet.<ProviderAction>of(new ProviderAction(R.string.google_drive, R.drawable.logo_google_drive, 1, true) {
            @Override
            public void run(AstroActivity astroActivity) {
                // Passes true here, while DriveAuthHandler opens the same screen with false after
                // a credential failure.
                NewDriveLocationActivity.start(astroActivity, true);
            }
        });
    }

    /**
     * A refused Drive request: Retry or Cancel the job.
     */
    private static class DriveErrorHandler implements JobErrorListener<DriveException> {
        @Override
        public Class<DriveException> getExceptionType() {
            return DriveException.class;
        }

        @Override
        public void onError(JobId jobId, DriveException error, AstroActivity activity) {
            // The tag lookup keeps a second dialog from stacking when several jobs fail at once;
            // errors that arrive while one dialog is showing get no dialog of their own.
            if (activity.getSupportFragmentManager().findFragmentByTag("DriveError") == null) {
                DriveErrorDialog.newInstance(jobId, error).show(activity.getSupportFragmentManager(), "DriveError");
            }
        }
    }

    /**
     * No usable credential: the account choice comes back.
     */
    private static class DriveAuthHandler implements JobErrorListener<DriveAuthException> {
        @Override
        public Class<DriveAuthException> getExceptionType() {
            return DriveAuthException.class;
        }

        @Override
        public void onError(JobId jobId, DriveAuthException error, AstroActivity activity) {
            NewDriveLocationActivity.start(activity, false);
        }
    }

    /**
     * Google asks the user to grant access: its own screen is shown.
     */
    private static class AuthRecoveryHandler implements JobErrorListener<GoogleAuthRecoveryException> {
        @Override
        public Class<GoogleAuthRecoveryException> getExceptionType() {
            return GoogleAuthRecoveryException.class;
        }

        @Override
        public void onError(JobId jobId, GoogleAuthRecoveryException error, AstroActivity activity) {
            // A recovery exception without an intent does nothing.
            if (error.getIntent() != null) {
                activity.startActivity(error.getIntent());
            }
        }
    }
}

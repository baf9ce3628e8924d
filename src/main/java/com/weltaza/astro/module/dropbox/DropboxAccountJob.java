package com.weltaza.astro.module.dropbox;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.google.common.base.Preconditions;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.PanelShortcut;
import unnamed.LocationConstants.ShortcutType;
import unnamed.ShortcutManager;

public class DropboxAccountJob extends BaseJob {


    /**
     * Set by setArgs; while it is still null, queryAccountInfo throws NullPointerException on
     * params.accessToken.
     */
    DropboxAccountJobParams params;

    @Override
    protected JobResult computeResult() {
        return queryAccountInfo();
    }

    @Override
    public void setArgs(JobArgs params) {
        // The cast throws ClassCastException for any other JobArgs subtype.
        this.params = (DropboxAccountJobParams) params;
    }

    protected DropboxAccountJob.DropboxAccountInfo queryAccountInfo() {
        DropboxAccountJob.DropboxAccountInfo accountModel = null;
        try {
            // Reuses whichever client already exists; the token here only matters when none does.
            DbxClientV2 client = DropboxFileSystem.getOrCreateClient(params.accessToken);
            if (client != null) {
                FullAccount acc = client.users().getCurrentAccount();
                if (acc != null) {
                    String name = acc.getName().getDisplayName();
                    String uri = "dropbox://"
                            + Uri.encode(ASTRO.getInstance().getPackageName()) + "/";
                    Uri dropUri = Uri.parse(uri);
                    // name() gives the enum constant name of the account type.
                    accountModel = new DropboxAccountJob.DropboxAccountInfo(dropUri, name, acc.getAccountId(), acc.getAccountType().name());
                }
            }
        } catch (DbxException e) {
            // Swallowed, so any API error makes this method return null.
            AppLog.error("DropboxAccountJob","Dropbox Exception: ", e);
        }

        return accountModel;
    }

    // Re-encodes the authority of stored Dropbox account shortcut URIs
    public static final void migrateDropboxUris(SQLiteDatabase db) {
        // Only shortcuts of these types are scanned, and only those with the dropbox scheme are
        // rewritten and saved.
        for (PanelShortcut shortcut : ShortcutManager.getShortcutsDescending(db,
                ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD, ShortcutType.ACCOUNT)) {
            Uri uri = shortcut.getUri();
            if (uri != null && "dropbox".equals(uri.getScheme())) {
                // getAuthority returns the decoded form, so an authority that is already encoded
                // comes out unchanged and repeated runs are harmless; "my app" becomes "my%20app".
                uri = uri.buildUpon().encodedAuthority(Uri.encode(uri.getAuthority())).build();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(uri);
                // The target list is replaced by just the rewritten uri.
                shortcut.setTargets(uris);
                ShortcutManager.updateShortcut(shortcut, db);
            }
        }
    }

    public static class DropboxAccountJobParams extends JobArgs {

        public final String accessToken;

        public DropboxAccountJobParams(String accessToken) {
            super(new JobType(DropboxAccountJob.class), true);
            // checkNotNull fails at construction rather than later inside the job.
            this.accessToken = Preconditions.checkNotNull(accessToken);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            // Only the token is written; the job type and flag given to super are rebuilt by the
            // constructor when the params are read back.
            out.writeString(accessToken);
        }

        public static final Parcelable.Creator<DropboxAccountJobParams> CREATOR =
                new ParcelUtils.ParcelCreator(DropboxAccountJobParams.class) {
                    @Override
                    protected DropboxAccountJobParams createFromParcel(final Parcel in, final ClassLoader loader) {
                        // Must mirror writeToParcel: exactly one string.
                        String accessToken = in.readString();
                        return new DropboxAccountJobParams(accessToken);
                    }
                };
    }

    public static class DropboxAccountInfo implements JobResult {

        public final String accountType;
        public final Uri uri;
        public final String accountId;
        public final String accountName;

        /**
         * Package-private, so results are built only inside this package, as queryAccountInfo
         * does.
         */
        DropboxAccountInfo(Uri uri, String accountName, String accountId, String accountType) {
            this.uri = uri;
            this.accountName = accountName;
            this.accountId = accountId;
            this.accountType = accountType;
        }
    }


}

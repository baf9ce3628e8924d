/*
 * Background intent service that visits each registered cloud location and builds a
 * CloudAccountInfo record from the account's provider API. Box, Drive, Dropbox, Facebook and
 * OneDrive are supported. An optional service name in the intent limits the scan to that provider.
 * The records are saved to a CloudAccountStore, opened and closed around the scan, only after
 * onConnectedToEngine2 has set engineConnected. A Dropbox auth failure instead posts a
 * notification that opens Dropbox re-authentication.
 */
package com.weltaza.astro.module;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.api.services.drive.model.User;
import com.google.api.services.plus.model.Person;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.filesystem.FileSystemManager;
import com.weltaza.astro.module.box.BoxFileSystem;
import com.weltaza.astro.module.box.auth.BoxAuth;
import com.weltaza.astro.module.box.auth.BoxAuthRequest;
import com.weltaza.astro.module.box.auth.MeResponse;
import com.weltaza.astro.module.dropbox.DropboxAuthException;
import com.weltaza.astro.module.dropbox.DropboxFileSystem;
import com.weltaza.astro.module.dropbox.NewDropboxLocationActivity;
import com.weltaza.astro.module.google.drive.DriveFileSystem;
import com.weltaza.astro.module.google.drive.DriveUtils;
import com.weltaza.astro.module.one_drive.OneDriveFileSystem;
import com.weltaza.astro.module.one_drive.api.OneDriveApi;
import com.weltaza.astro.module.one_drive.api.OneDriveAuthRequest;
import com.weltaza.beta_astro.R;
import com.velnovel.android.mdm.common.sdk.entities.CloudAccountInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.BigTextNotificationStyle;
import unnamed.CloudAccount;
import unnamed.CloudAccountIds;
import unnamed.CloudAccountRegistry;
import unnamed.CloudAccountStore;
import unnamed.CloudInfoListener;
import unnamed.CloudLocation;
import unnamed.DropboxAccount;
import unnamed.FacebookFileSystem;
import unnamed.FacebookUtils;
import unnamed.Logger;
import unnamed.NotificationBuilder;
import unnamed.NotificationDispatcher;

public class CloudInfoScanService extends IntentService implements CloudInfoListener {

    /**
     * Set only by onConnectedToEngine2 and never reset here; it decides whether the scan results
     * are saved at the end of onHandleIntent.
     */
    private boolean engineConnected = false;

    public CloudInfoScanService() {
        super("CloudInfoScanService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A new store is made for each intent; onResume here is paired with onPause at the end of
        // the method.
        CloudAccountStore cloudAccountStore = new CloudAccountStore(this);

        cloudAccountStore.onResume();
        FileSystemManager fsm = FileSystemManager.INSTANCE;

        Bundle bundle = intent.getExtras();
        final List<CloudAccountInfo> accountInfo = new ArrayList<>();

        // A null value means every supported provider is scanned. A value must match an enum
        // constant name exactly, because valueOf throws IllegalArgumentException for any other
        // string, and this happens before the loop's try block.
        CloudAccountInfo.CloudServiceEnum cloudToLogin = null;
        if (null != bundle) {
            String cloudToLoginString = bundle.getString("CloudInfoScanService.Type");
            if (null != cloudToLoginString) {
                cloudToLogin = CloudAccountInfo.CloudServiceEnum.valueOf(cloudToLoginString);
            }
        }

        Logger.info("CloudInfoScanService", "--> onHandleIntent()");

        // The try sits inside the loop, so an exception from one account is logged and the scan
        // moves on to the next account.
        for(CloudAccount cloudAccount : CloudAccountRegistry.getAccounts()){
            try {
                if (!(cloudAccount instanceof CloudLocation)) {
                    continue;
                }
                CloudLocation cloudLocation = (CloudLocation) cloudAccount;

                // The URI scheme of the location picks the file system, and the instanceof checks
                // below pick the provider branch from it.
                FileSystem fileSystem = fsm.getFileSystem(cloudLocation.getUri().getScheme());
                CloudAccountInfo cloudAccountInfo = null;

                // Each branch also needs cloudToLogin to be null or to name that provider. For
                // example, with cloudToLogin set to Drive, a Box location falls through every
                // branch and adds nothing.
                if ((fileSystem instanceof BoxFileSystem)
                        && (cloudToLogin == null || cloudToLogin == CloudAccountInfo.CloudServiceEnum.Box)) {

                    BoxFileSystem boxFs = (BoxFileSystem) fileSystem;
                    String token = boxFs.getAccessToken(cloudLocation.getUri(), false);
                    // The account is identified by the id that Box returns, and only its hashed
                    // form is kept.
                    MeResponse me = BoxAuth.fetchMe(new BoxAuthRequest(token));

                    cloudAccountInfo = new CloudAccountInfo(CloudAccountInfo.CloudServiceEnum.Box, CloudAccountIds.hashId(me.id));

                } else if ((fileSystem instanceof DriveFileSystem)
                        && (cloudToLogin == null || cloudToLogin == CloudAccountInfo.CloudServiceEnum.Drive)) {

                    DriveFileSystem driveFs = (DriveFileSystem) fileSystem;
                    // The Drive about call returns a map whose user entry holds the email address;
                    // the email is hashed to form the id.
                    Map<String, Object> results = driveFs.getDrive(cloudLocation.getUri()).about().get().execute();
                    String accountEmail = (String)((User) results.get("user")).get("emailAddress");
                    cloudAccountInfo = new CloudAccountInfo(CloudAccountInfo.CloudServiceEnum.Drive, CloudAccountIds.hashId(accountEmail));

                    // The profile lookup can return null, in which case the record keeps no gender
                    // or age.
                    Person plusMe = DriveUtils.fetchPerson(accountEmail);

                    if (null != plusMe) {
                        cloudAccountInfo.setGender(plusMe.getGender());
                        cloudAccountInfo.setAge(DriveUtils.getAge(plusMe));
                    }

                } else if ((fileSystem instanceof DropboxFileSystem)
                        && (cloudToLogin == null || cloudToLogin == CloudAccountInfo.CloudServiceEnum.DropBox)) {
                    // The auth exception is caught here instead of by the outer handler so that
                    // the user is shown the re-authorization notification; cloudAccountInfo stays
                    // null, so this account adds nothing.
                    try {
                        DropboxFileSystem driveFs = (DropboxFileSystem) fileSystem;
                        DropboxAccount account = driveFs.getClient(cloudLocation.getUri()).users().getCurrentAccount();

                        if (null != account) {
                            String id = account.getAccountId();
                            // The account type's enum name is stored as the record's third
                            // argument.
                            String accountType = account.getAccountType().name();

                            cloudAccountInfo = new CloudAccountInfo(CloudAccountInfo.CloudServiceEnum.DropBox, CloudAccountIds.hashId(id), accountType);
                        }
                    } catch (DropboxAuthException ae) {
                        showDropboxReauthNotification();
                    }
                } else if ((fileSystem instanceof FacebookFileSystem)
                        && (cloudToLogin == null || cloudToLogin == CloudAccountInfo.CloudServiceEnum.Facebook)) {
                    FacebookFileSystem facebookFs = (FacebookFileSystem) fileSystem;
                    // Age is turned from the age range the profile reports, and gender is copied
                    // as given.
                    facebook4j.User user = facebookFs.getFacebookApi().getMe();

                    cloudAccountInfo = new CloudAccountInfo(CloudAccountInfo.CloudServiceEnum.Facebook, CloudAccountIds.hashId(user.getId()));
                    cloudAccountInfo.setAge(FacebookUtils.toAge(user.getAgeRange()));
                    cloudAccountInfo.setGender(user.getGender());

                } else if ((fileSystem instanceof OneDriveFileSystem)
                        && (cloudToLogin == null || cloudToLogin == CloudAccountInfo.CloudServiceEnum.OneDrive)) {

                    OneDriveFileSystem driveFs = (OneDriveFileSystem) fileSystem;
                    // OneDrive takes a plain token from the file system and looks up the id with
                    // it, the same way the Box branch does.
                    String token = driveFs.getAccessToken(cloudLocation.getUri());
                    com.weltaza.astro.module.one_drive.api.MeResponse me = OneDriveApi.getMe(new OneDriveAuthRequest(token));

                    cloudAccountInfo = new CloudAccountInfo(CloudAccountInfo.CloudServiceEnum.OneDrive, CloudAccountIds.hashId(me.id));

                }

                // Null when no branch matched, when the Dropbox account was null, or when Dropbox
                // auth failed.
                if (cloudAccountInfo != null) {
                    Logger.info("CloudInfoScanService",  String.format(Locale.CANADA, "--- Collected %s", cloudAccountInfo.toString()));
                    accountInfo.add(cloudAccountInfo);
                }
            } catch (Exception e) {
                Logger.error("CloudInfoScanService", e.getMessage(), e);
            }
        }

        Logger.info("CloudInfoScanService", String.format(Locale.CANADA, "--- onHandleIntent(Number of results: %d)", accountInfo.size()));

        // If the engine callback has not arrived by now, the collected list is thrown away and the
        // did_cloud_info_scan flag is not written.
        if(engineConnected){
            cloudAccountStore.syncStoreCloudAccountInfo(accountInfo);
            getSharedPreferences("firststart", Context.MODE_PRIVATE).edit().putBoolean("did_cloud_info_scan", true).apply();
        }

        cloudAccountStore.onPause();
        Logger.info("CloudInfoScanService", "<--- onHandleIntent()");
    }

    /**
     * Marks the engine as available so the next pass through onHandleIntent saves its results.
     */
    @Override
    public void onConnectedToEngine2() {
        Logger.info("CloudInfoScanService", "<-> onConnectedToEngine()");
        engineConnected = true;
    }

    @Override
    public void onDisconnectedFromEngine() {

    }

    // Displays a notification asking the user to re-authorize their Dropbox account
    private void showDropboxReauthNotification() {

        NotificationBuilder notificationBuilder = new NotificationBuilder(getBaseContext());
        notificationBuilder.setContentTitle(
                getString(R.string.dropbox_authorization_notification_title));
        notificationBuilder.setContentText(
                getString(R.string.dropbox_authorization_notification_body));
        notificationBuilder.setSmallIcon(R.drawable.astro_logo_notification);
        notificationBuilder.setAutoCancel(true);

        final BigTextNotificationStyle bigTextStyle = new BigTextNotificationStyle(notificationBuilder);
        notificationBuilder.setStyle(bigTextStyle);

        Intent intent = new Intent(getBaseContext(), NewDropboxLocationActivity.class);
        intent.putExtra("is_re_authentication", true);
        intent.putExtra("show_file_panel", false);

        // Both the request code and the notification id are 999, so a new notification replaces
        // the earlier one. If several Dropbox accounts fail in one scan, only one notification
        // shows, and FLAG_ONE_SHOT lets its intent be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 999,
                intent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder.setContentIntent(pendingIntent);

        NotificationDispatcher notificationManager = NotificationDispatcher.from(getBaseContext());

        notificationManager.notify(999, notificationBuilder.build());
    }

}

package com.weltaza.astro.module.google.drive;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.module.google.DriveFields;

import unnamed.AnalyticsEvent;
import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.AstroDatabaseHelper;
import unnamed.BaseAppCompatActivity;
import unnamed.ComponentShortcutFilter;
import unnamed.LocationConstants.ShortcutType;
import unnamed.MimeType;
import unnamed.MobilePlatformsManager;
import unnamed.SearchShortcut;
import unnamed.ShortcutManager;

/**
 * Adds a Google Drive account: the user picks a Google account, its location shortcut
 * googledrive://&lt;account&gt;/ is saved and, if asked for, opened.
 */
public class NewDriveLocationActivity extends BaseAppCompatActivity {

    private static final int REQUEST_ACCOUNT = 1;

    private boolean showFilePanel;

    public static void start(AstroActivity activity, boolean showFilePanel) {
        Intent intent = new Intent(ASTRO.getInstance(), NewDriveLocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("show_file_panel", showFilePanel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFilePanel = getIntent().getBooleanExtra("show_file_panel", false);
        // The account choice is started once; a recreated activity waits for its result.
        if (savedInstanceState == null) {
            Intent chooser = GoogleAccountCredential.usingOAuth2(this, DriveFields.SCOPES).newChooseAccountIntent();
            startActivityForResult(chooser, REQUEST_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ACCOUNT) {
            return;
        }
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == RESULT_OK && accountName != null) {
            addAccount(accountName);
        } else {
            AppLog.debug(this, "No Google account chosen, finishing activity");
        }
        finish();
    }

    private void addAccount(String accountName) {
        MobilePlatformsManager.getInstance().logEventWithLocation(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "GoogleDrive");

        SearchShortcut shortcut =
                new SearchShortcut(ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD, ShortcutType.ACCOUNT);
        shortcut.setLabelName(accountName);
        shortcut.setIconType(LocationType.DRIVE);
        shortcut.setHomeIcon(LocationType.IC_DRIVE);
        shortcut.setType(MimeType.DIR_PLAIN.toString());
        shortcut.setUri(Uri.parse("googledrive://" + Uri.encode(accountName) + "/"));
        shortcut.setHidden(true);
        shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);

        if (ShortcutManager.getUrisByDocType(LocationType.DRIVE).contains(shortcut.getUri())) {
            Toast.makeText(this, R.string.already_logged_in, Toast.LENGTH_LONG).show();
            return;
        }
        // The placeholder location that points at this activity gives way to the account.
        ShortcutManager.deleteShortcuts(new ComponentShortcutFilter(NewDriveLocationActivity.class));
        ShortcutManager.insertShortcut(shortcut, AstroDatabaseHelper.getInstance().getWritableDatabase(), true);
        if (showFilePanel) {
            shortcut.launch(this, null);
        }
    }
}

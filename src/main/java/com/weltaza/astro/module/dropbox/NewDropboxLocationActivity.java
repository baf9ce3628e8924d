/*
 * Activity that adds a Dropbox account. onResume starts the OAuth2 flow once; when the flow
 * returns with a token, it starts loader 613, whose JobLoader runs DropboxAccountJob with that
 * token. handleAccount gets the account info. If it is present and this is not a
 * re-authentication, it inserts a hidden account shortcut unless one with that uri already exists,
 * removes the entry-point shortcuts and may open the new one. The activity finishes after the
 * result, and also when a later resume still has no token.
 */
package com.weltaza.astro.module.dropbox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.module.dropbox.DropboxAccountJob.DropboxAccountInfo;
import com.weltaza.astro.module.dropbox.DropboxAccountJob.DropboxAccountJobParams;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

import unnamed.AnalyticsEvent;
import unnamed.AstroActivity;
import unnamed.AstroDatabaseHelper;
import unnamed.AppLog;
import unnamed.AppRuntimeException;
import unnamed.BaseAppCompatActivity;
import unnamed.ComponentShortcutFilter;
import unnamed.JobLoader;
import unnamed.JobLoader.JobLoaderCallbacks;
import unnamed.LocationConstants.ShortcutType;
import unnamed.MimeType;
import unnamed.MobilePlatformsManager;
import unnamed.SearchShortcut;
import unnamed.ShortcutManager;

public class NewDropboxLocationActivity extends BaseAppCompatActivity implements
    JobLoaderCallbacks<DropboxAccountInfo> {

  private String accessToken;
  /**
   * True until the first onResume starts auth; a later resume with still no token finishes the
   * activity.
   */
  private boolean authStarted = true;
  /**
   * Overwritten in onCreate from the extra, which defaults to false there.
   */
  private boolean showFilePanel = true;
  /**
   * Read from the is_re_authentication extra; when true, no shortcut is inserted or launched and
   * the activity just finishes.
   */
  private boolean reAuthenticating = false;

  @Override
  public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
    return createLoader(id, args);
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<Optional<DropboxAccountInfo>> jobLoader, Optional<DropboxAccountInfo> data) {
    handleAccount(jobLoader, data);
  }

  public static void start(AstroActivity activity, boolean showFilePanel) {
    Intent intent = new Intent(ASTRO.getInstance(), NewDropboxLocationActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.putExtra("show_file_panel", showFilePanel);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showFilePanel = getIntent().getBooleanExtra("show_file_panel", false);
    reAuthenticating = getIntent().getBooleanExtra("is_re_authentication", false);
    // After a configuration change loader 613 already exists; initLoader then reuses it without
    // calling onCreateLoader, so null args are fine here.
    if (isLoaderActive()) {
      getSupportLoaderManager().initLoader(613, null, this);
    }

  }

  boolean isLoaderActive() {
    return getSupportLoaderManager().getLoader(613) != null;
  }

  public JobLoader<DropboxAccountJob.DropboxAccountInfo> createLoader(int id, Bundle args) {

    // Only reached if loader 613 is first created without the token bundle.
    if (args == null) {
      throw new AppRuntimeException("Tried to create a loader without credentials. Check loader logic");
    }

    // The key must match the one used in onResume.
    String accessToken = args.getString("qivuhqvizsgh");
    DropboxAccountJobParams params = new DropboxAccountJobParams(accessToken);
    return new JobLoader<>(this, params);

  }

  public void handleAccount(android.support.v4.content.Loader<Optional<DropboxAccountInfo>> loader,
      Optional<DropboxAccountInfo> data) {
    if (data.isPresent()) {
      DropboxAccountInfo dropboxAccountModel = data.get();
      MobilePlatformsManager.getInstance().logEventWithLocation(AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION, "DropBox");

      boolean newShortcut = false;

      SearchShortcut shortcut =
          new SearchShortcut(ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD, ShortcutType.ACCOUNT);
      shortcut.setLabelName(dropboxAccountModel.accountName);
      shortcut.setIconType(LocationType.DROPBOX);
      shortcut.setHomeIcon(LocationType.IC_DROPBOX);
      shortcut.setType(MimeType.DIR_PLAIN.toString());
      shortcut.setUri(dropboxAccountModel.uri);
      shortcut.setHidden(true);
      shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);

      if (!reAuthenticating) {
        // Matched by uri; since DropboxAccountJob builds the uri from the package name alone, any
        // existing Dropbox account shortcut counts.
        if (ShortcutManager.getUrisByDocType(LocationType.DROPBOX).contains(shortcut.getUri())) {
          Toast.makeText(this, R.string.already_logged_in, Toast.LENGTH_LONG).show();
        } else {
          // Removes shortcuts whose component is this activity, such as the entry-point ones from
          // DropboxLocationFactory, before storing the account shortcut.
          ShortcutManager.deleteShortcuts(new ComponentShortcutFilter(NewDropboxLocationActivity.class));
          ShortcutManager.insertShortcut(shortcut,
              AstroDatabaseHelper.getInstance().getWritableDatabase(), true);
          newShortcut = true;
        }
      }

      // Launches only a newly inserted shortcut, and only when the caller asked for the file
      // panel.
      if (newShortcut && showFilePanel) {
        shortcut.launch(this, null);
      }
    }

    // Finishes in every case, including when data is empty.
    finish();
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Optional<DropboxAccountInfo>> loader) {
  }

  @Override
  public void onResume() {
    super.onResume();
    // Auth.getOAuth2Token stays null until the Dropbox auth flow has returned a token.
    accessToken = Auth.getOAuth2Token();
    if (accessToken == null) {
      if (authStarted) {
        authStarted = false;
        // authStarted is cleared first, so returning from the flow without a token takes the
        // finish branch.
        Auth.startOAuth2Authentication(this, DropboxFileSystem.getAppKey());
      } else {
        AppLog.debug(this, "Authentication failed, finishing activity");
        finish();
      }
    } else {
      Bundle args = new Bundle();
      args.putString("qivuhqvizsgh", accessToken);
      // Later resumes reuse loader 613 rather than starting a second job.
      getSupportLoaderManager().initLoader(613, args, this);
    }
  }
}

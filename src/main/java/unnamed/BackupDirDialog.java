/*
 * Lets the user pick the directory used for app backups, built on DirectoryDialog, which supplies
 * dirUri, dirName, messageView and dialog. onCreate seeds the current choice from saved state or
 * from the stored backup preference, and updateSubtitle shows its path. Positive saves the choice
 * under that same preference key, and Negative resets it to ViewPrefs.appBackupUri without
 * closing.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astro.R;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.UriUtils;

public class BackupDirDialog extends DirectoryDialog {

	public static BackupDirDialog createBackupDialog() {
		BackupDirDialog dialog = new BackupDirDialog();
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is used only when both keys exist; otherwise the stored preference is read,
		// falling back to ViewPrefs.appBackupUri when the key is unset.
		if (savedInstanceState != null &&
				savedInstanceState.containsKey("dir.name") &&
				savedInstanceState.containsKey("dir.uri")) {

			dirName = savedInstanceState.getString("dir.name");
			dirUri = savedInstanceState.getParcelable("dir.uri");

		} else {
			dirUri = Uri.parse(ViewPrefs.getPrefs().getString(
					"app_manager_backup_key", ViewPrefs.appBackupUri));
			dirName = dirUri.getPath();
		}
	}

	@Override
	protected void updateSubtitle() {
		messageView.setText(dirUri.getPath());
	}

	@Override
	public void onDialogButton(ButtonType buttonType) {
		switch (buttonType) {
			case Positive:
				// Cloud and local choices log different analytics events before the URI string is
				// saved.
				if (UriUtils.isCloudUri(dirUri)) {
					MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION_CLOUD);
				} else {
					MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION);
				}
				ViewPrefs.getPrefs()
						.edit()
						.putString("app_manager_backup_key", dirUri.toString())
						.apply();
				dialog.dismiss();
				break;
			// Shows the default backup location again but leaves the dialog open and the
			// preference unchanged until Positive is pressed.
			case Negative:
				dirUri = Uri.parse(ViewPrefs.appBackupUri);
				dirName = dirUri.getPath();
				messageView.setText(dirName);
				break;
			default:
				super.onDialogButton(buttonType);
		}
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.backup_directory;
	}

	@Override
	public String getDialogTag() {
		return "SetAppBackupDir";
	}
}

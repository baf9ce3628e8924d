package com.weltaza.astro.gui.dialogs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import unnamed.AppLog;
import unnamed.BackupDirDialog;
import unnamed.BaseAppCompatActivity;
import unnamed.BaseDialogFragment2;
import unnamed.FirebasePushDialog;
import unnamed.StartScreenDialog;
import unnamed.TargetChooserDialog;

/**
 * Window-less host for the dialogs that the settings screen opens. The extra "dialog.type" names
 * the dialog; the activity finishes when that dialog goes away.
 */
public class PreferenceDialogActivity extends BaseAppCompatActivity {

	private String dialogType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialogType = getIntent().getStringExtra("dialog.type");

		getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentDetached(FragmentManager fm, Fragment f) {
						// The dialog's shell is the fragment added under the type's tag.
						if (dialogType.equals(f.getTag()) && !isChangingConfigurations()) {
							finish();
						}
					}
				}, false);

		// A recreated activity gets its dialog back from the fragment manager.
		if (savedInstanceState != null) {
			return;
		}

		BaseDialogFragment2 dialog = createDialog(dialogType);
		if (dialog == null) {
			AppLog.warn(this, "Unknown dialog type: ", dialogType);
			finish();
			return;
		}
		dialog.show(getSupportFragmentManager(), dialogType);
	}

	private BaseDialogFragment2 createDialog(String type) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case "TargetChooser":
				return TargetChooserDialog.createTargetChooserDialog();
			case "SetStartScreen":
				return StartScreenDialog.createStartScreenDialog();
			case "SetAppBackupDir":
				return BackupDirDialog.createBackupDialog();
			case "FirebasePush":
				// The push's title, body and buttons came along as the intent's extras.
				return FirebasePushDialog.newInstance(getIntent().getExtras());
			default:
				return null;
		}
	}
}

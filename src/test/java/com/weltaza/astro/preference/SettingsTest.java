/*
 * Tests the settings screen through the preferences it binds. The helpers open PreferencesActivity
 * and idle, click a row as the list would, press the button inside a row's widget area, and run
 * JobService with the last service intent the app started. The first test follows a hidden-files
 * option through reopening, two rounds of clear data (recents kept, then emptied), and a confirmed
 * reset. The second test routes the backup-folder row through PreferenceDialogActivity and the
 * file chooser's result until the folder URI is stored.
 */
package com.weltaza.astro.preference;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaza.astro.FileChooserActivity;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.dialogs.activity.PreferenceDialogActivity;
import com.weltaza.astro.jobs.JobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.MimeType;
import unnamed.ShortcutManager;

import static com.weltaza.astro.AppTests.idle;
import static com.weltaza.astro.AppTests.idleUntil;
import static com.weltaza.astro.AppTests.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings opened from the main screen's drawer: a changed option is kept for the next opening and
 * through clear data, which empties the recents only when they are ticked; reset restores the
 * defaults after the confirmation; a folder chosen in the backup folder dialog is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsKeepClearAndReset() throws Exception {
		MainActivity2 main = startMain();
		NavigationView drawer = main.findViewById(R.id.navigation_view);
		drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
		Intent settingsIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), settingsIntent.getComponent().getClassName());

		PreferencesActivity settings = open(settingsIntent);
		click(settings, "pref_cb_show_hidden_files");
		// The default is false here, so the check passes only if true was stored.
		assertTrue(ViewPrefs.getPrefs().getBoolean("hidden_files_pref", false));
		settings.finish();
		// A new activity shows the ticked box only if it reads the value that was kept.
		settings = open(settingsIntent);
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_cb_show_hidden_files")).isChecked());

		// One recent is added directly, so the count starts at exactly 1.
		FileOpenHelper.addRecentUri("a.txt", MimeType.parse("text/plain"), Uri.parse("file:///sdcard/a.txt"));
		assertEquals(1, ShortcutManager.getRecentShortcuts().size());
		// With the recents option still unticked, clear data runs its job but leaves the one
		// recent in place.
		button(settings, "pref_clear_data");
		runJobService(settings);
		idle();
		assertEquals(1, ShortcutManager.getRecentShortcuts().size());
		click(settings, "btn_pref_clear_recents");
		button(settings, "pref_clear_data");
		runJobService(settings);
		// With recents ticked, the second clear empties them, while the hidden-files value
		// survives both clears.
		assertTrue(idleUntil(() -> ShortcutManager.getRecentShortcuts().isEmpty()));
		assertTrue(ViewPrefs.getPrefs().getBoolean("hidden_files_pref", false));

		button(settings, "btn_pref_reset_preferences");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The reset runs only after the positive button of the latest dialog is clicked.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The default is true here, so assertFalse proves that false was stored and not merely
		// missing.
		assertFalse(ViewPrefs.getPrefs().getBoolean("hidden_files_pref", true));
		assertFalse(((CheckBoxPreference) settings.findPreference("pref_cb_show_hidden_files")).isChecked());
	}

	@Test
	public void backupFolderChosenInItsDialogIsKept() throws Exception {
		startMain();
		// Opened by an explicit intent rather than through the drawer, which the first test
		// already covers.
		PreferencesActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class));
		click(settings, "pref_set_backup_dir");
		Intent dialogIntent = shadowOf(settings).getNextStartedActivity();
		// The dialog type extra is also the tag under which the fragment is looked up below.
		assertEquals("SetAppBackupDir", dialogIntent.getStringExtra("dialog.type"));
		PreferenceDialogActivity host = Robolectric.buildActivity(PreferenceDialogActivity.class, dialogIntent).setup().get();
		idle();
		View dialog = host.getSupportFragmentManager().findFragmentByTag("SetAppBackupDir").getView();

		dialog.findViewById(R.id.btn_neutral).performClick();
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
		Uri folder = Uri.fromFile(settings.getExternalFilesDir("backups"));
		// The chooser's result is delivered to the host with the folder URI and the key extra
		// "backups".
		shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(folder).putExtra("key_string", "backups"));
		// The message shows the folder's path, while the stored value checked below is the full
		// URI string.
		assertEquals(folder.getPath(), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		dialog.findViewById(R.id.btn_positive).performClick();
		idle();
		assertEquals(folder.toString(), ViewPrefs.getPrefs().getString("app_manager_backup_key", null));
		// Pressing the positive button also finishes the host activity.
		assertTrue(host.isFinishing());
	}

	private static PreferencesActivity open(Intent intent) throws InterruptedException {
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		idle();
		return settings;
	}

	/** Runs the job service with the intent the screen started last, as the system would. */
	private static void runJobService(PreferencesActivity settings) {
		Intent intent = null;
		// Drains the queue of started services and keeps the last one. If none was started, intent
		// stays null and the service is built with a null intent.
		for (Intent next; (next = shadowOf(settings.getApplication()).getNextStartedService()) != null; ) {
			intent = next;
		}
		// create() then startCommand with flags 0 and start id 1 runs the service the way a single
		// start from the system would.
		Robolectric.buildService(JobService.class, intent).create().startCommand(0, 1);
	}

	/** Clicks the row as the list does. */
	private static void click(PreferencesActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		// Passing the preference screen makes the click go through the preference's own handling,
		// so a checkbox toggles and its listeners run.
		preference.performClick(settings.getPreferenceScreen());
	}

	/** Clicks the button in the row's widget area. */
	private static void button(PreferencesActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		// getView builds a row for the preference; the click goes to the button1 view inside that
		// row.
		preference.getView(null, list).findViewById(R.id.button1).performClick();
	}
}

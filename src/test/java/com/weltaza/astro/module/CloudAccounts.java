/*
 * Holds the UI steps that the cloud account tests repeat, working on the running MainActivity2 and
 * Robolectric's main looper. tapAddCloud comes first: it goes from the home screen to the
 * add-cloud dialog and clicks a provider row, and the caller then reads the sign-in activity that
 * was started. copyAndPaste moves device files into a cloud folder through the panel's copy and
 * paste menu items. The paste finishes later, so callers wait for its result.
 */
package com.weltaza.astro.module;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.filepanel.BaseFileListFragment;
import com.weltaza.astro.gui.filepanel.FileOperationsTest;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

import java.io.File;
import java.util.ArrayList;

import unnamed.FilePanelActions;
import unnamed.HomeFragment;
import unnamed.SearchShortcut;
import unnamed.ShortcutCache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the cloud account tests: the home screen's add-cloud dialog; copy and paste in
 * the file panel.
 */
public final class CloudAccounts {

	/**
	 * Opens the add-cloud dialog from the home screen's cloud row and taps the entry of the given
	 * location type once the dialog's job has listed it.
	 */
	public void tapAddCloud(MainActivity2 main, String locationType) throws InterruptedException {
		((HomeFragment) AppTests.content(main)).onItemClick(null, ShortcutCache.ShortcutCategory.CONNECTED_CLOUD_SERVICES);
		// The item click only posts the dialog; running the main looper lets it attach so that
		// findFragmentByTag can find it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg.add.cloud.location");
		ArrayList<View> rows = new ArrayList<>();
		// The rows are filled in by a job, so the search repeats until one matches. Content
		// descriptions are searched too, so the row may carry the location type in either its text
		// or its description, and the first match is clicked.
		assertTrue(AppTests.idleUntil(() -> {
			dialog.getDialog().getWindow().getDecorView().findViewsWithText(rows, locationType, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return !rows.isEmpty();
		}));
		rows.get(0).performClick();
	}

	/**
	 * Selects the files of the device folder in its panel (a long-press, then taps) and copies
	 * them from the long-press menu; then opens the panel of the cloud folder and pastes from its menu.
	 */
	public void copyAndPaste(MainActivity2 main, File dir, Uri folder) throws InterruptedException {
		// The file count of dir is the entry count open waits for, and every name in it is
		// selected.
		FileOperationsTest.select(FileOperationsTest.open(main, dir, dir.list().length), dir.list());
		AppTests.tapMenu(main, R.string.panel_copy);
		BaseFileListFragment cloudPanel = open(main, folder);
		// The paste tap is held back until the paste action reports itself supported for the cloud
		// panel, which has to finish loading first.
		assertTrue(AppTests.idleUntil(() -> FilePanelActions.paste.supported(cloudPanel)));
		AppTests.tapMenu(main, R.string.panel_paste);
	}

	/**
	 * Opens a cloud URI in browse mode the way a saved shortcut would and returns the panel that
	 * becomes the main content.
	 */
	private static BaseFileListFragment open(MainActivity2 main, Uri uri) throws InterruptedException {
		SearchShortcut shortcut = new SearchShortcut(uri);
		shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);
		FileOpenHelper.open(main, shortcut);
		AppTests.idle();
		return (BaseFileListFragment) AppTests.content(main);
	}
}

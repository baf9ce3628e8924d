/*
 * Builds storage content on disk, starts the main screen and drives the home screen and file
 * panels through their views, reading back what the adapter lists. HomeTests supplies the volume,
 * text lookup and intent following, and FileOperationsTest supplies the folder, open, menu, dialog
 * and listing steps. The view mode is persisted in ViewPrefs under locations_view_type, so the
 * layout a panel opens with depends on what was stored before. Every click is followed by an idle
 * or an idleUntil, because listings and panel changes finish on later looper turns.
 */
package com.weltaza.astro.gui.filepanel;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.preference.ViewPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.HomeTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Browsing from the home screen: a storage location opens in a file panel, the toolbar switches
 * list and grid, a breadcrumb opens its folder, and the panel's menu sorts and filters.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void storageLocationOpensInAPanelWithViewSwitchAndBreadcrumbs() throws Exception {
		// The volume's root is where the whole tree for this test goes.
		File root = HomeTests.addPrimaryVolume(1000, 500);
		new File(root, "Alpha").mkdirs();
		new File(root, "Alpha/inner.txt").createNewFile();
		new File(root, "beta.txt").createNewFile();
		// The dot file lets the listing check show that hidden entries are left out.
		new File(root, ".hidden").createNewFile();
		MainActivity2 main = AppTests.startMain();
		View home = AppTests.content(main).getView();
		// The storage entry appears asynchronously, so the test waits for its label before
		// clicking it.
		assertTrue(AppTests.idleUntil(() -> HomeTests.find(home, "Internal storage") != null));

		HomeTests.find(home, "Internal storage").performClick();
		// The click sends an intent; followIntent carries it out inside main so that the panel
		// opens in the same activity.
		HomeTests.followIntent(main);
		AppTests.idle();
		ViewTypeFilePanelFragment panel = (ViewTypeFilePanelFragment) AppTests.content(main);
		// Folders first, then files by name; hidden files stay out.
		assertEquals(Arrays.asList("Alpha", "beta.txt"), names(panel, root));

		// The panel opens as a grid (the default); the toolbar's switch turns it into a list and keeps
		// the choice.
		assertTrue(panel.recyclerView.getLayoutManager() instanceof GridLayoutManager);
		// The switch replaces the layout manager on the same panel and stores LIST, read back with
		// the default as fallback.
		main.findViewById(R.id.view_mode_switch).performClick();
		assertFalse(panel.recyclerView.getLayoutManager() instanceof GridLayoutManager);
		assertEquals(ViewPrefs.ViewMode.LIST, ViewPrefs.getPrefs().getEnum("locations_view_type", ViewPrefs.defaultLocationsView));

		// A folder opens in a new panel named after it, whose first and last breadcrumbs are the
		// folder; the crumb before the last opens the location again.
		AppTests.idle();
		// The idle above lets the row's view holder be bound first.
		// findViewHolderForAdapterPosition returns null for a row with no bound holder.
		panel.recyclerView.findViewHolderForAdapterPosition(position(panel, "Alpha")).itemView.performClick();
		AppTests.idle();
		ViewTypeFilePanelFragment alpha = (ViewTypeFilePanelFragment) AppTests.content(main);
		assertEquals(Arrays.asList("inner.txt"), names(alpha, new File(root, "Alpha")));
		List<String> crumbs = crumbs(main);
		assertEquals("Alpha", crumbs.get(0));
		assertEquals("Alpha", crumbs.get(crumbs.size() - 1));
		// root.getName() is the crumb for the location itself, the one before the last.
		HomeTests.find(main.findViewById(R.id.breadcrumbs), root.getName()).performClick();
		HomeTests.followIntent(main);
		AppTests.idle();
		assertEquals(Arrays.asList("Alpha", "beta.txt"), names((ViewTypeFilePanelFragment) AppTests.content(main), root));
	}

	/** The toolbar menu's view settings sort the panel by size; its filter keeps only images. */
	@Test
	public void viewSettingsSortBySizeAndFilterKeepsImages() throws Exception {
		File dir = FileOperationsTest.folder();
		FileOperationsTest.write(new File(dir, "a.png"), "333");
		FileOperationsTest.write(new File(dir, "b.txt"), "1");
		FileOperationsTest.write(new File(dir, "c.jpg"), "22");
		new File(dir, "sub").mkdir();
		MainActivity2 main = AppTests.startMain();
		// 4 rows: the three files and sub.
		FileOperationsTest.open(main, dir, 4);
		AppTests.tapMenu(main, R.string.settings);
		View settings = AppTests.content(main).getView();
		// Size ascending, confirmed with btn_one. The folder comes first, then 1, 2 and 3 bytes:
		// b.txt, c.jpg, a.png.
		settings.findViewById(R.id.rl_sort_size_up).performClick();
		settings.findViewById(R.id.btn_one).performClick();
		AppTests.idle();
		BaseFileListFragment panel = (BaseFileListFragment) AppTests.content(main);
		assertTrue(AppTests.idleUntil(() -> FileOperationsTest.listed(panel).equals(Arrays.asList("sub", "b.txt", "c.jpg", "a.png"))));

		AppTests.tapMenu(main, R.string.filter);
		// This choice must leave only the png and the jpg, dropping both the folder and the text
		// file.
		FileOperationsTest.dialog(main, "AstroFilter").findViewById(R.id.rl_mimetype_btn_two).performClick();
		FileOperationsTest.click(main, "AstroFilter", R.id.btn_positive);
		assertTrue(AppTests.idleUntil(() -> FileOperationsTest.listed(panel).equals(Arrays.asList("c.jpg", "a.png"))));
	}

	/** The names the panel lists, leaving out what the app itself keeps in the folder. */
	private static List<String> names(ViewTypeFilePanelFragment panel, File folder) throws InterruptedException {
		// Waits for at least one item, so an empty folder fails here rather than returning an
		// empty list.
		assertTrue(AppTests.idleUntil(() -> panel.adapter.getItemCount() > 0));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < panel.adapter.getItemCount(); i++) {
			String name = panel.adapter.getItem(i).name;
			// A name counts only if it exists in the folder and does not start with com.weltaza.
			// Entries the app adds therefore do not disturb the comparison, while a listed .hidden
			// would still show up.
			if (new File(folder, name).exists() && !name.startsWith("com.weltaza")) {
				names.add(name);
			}
		}
		return names;
	}

	private static int position(ViewTypeFilePanelFragment panel, String name) {
		for (int i = 0; i < panel.adapter.getItemCount(); i++) {
			if (name.equals(panel.adapter.getItem(i).name)) {
				return i;
			}
		}
		// -1 makes findViewHolderForAdapterPosition return null, so a click on a missing name
		// fails with a NullPointerException.
		return -1;
	}

	private static List<String> crumbs(MainActivity2 main) {
		List<String> crumbs = new ArrayList<>();
		collect(main.findViewById(R.id.breadcrumbs), crumbs);
		return crumbs;
	}

	private static void collect(View view, List<String> texts) {
		// A crumb's text is taken without searching its children. Other groups are walked depth
		// first, so the crumbs come back in layout order.
		if (view.getId() == R.id.txt_crumb) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

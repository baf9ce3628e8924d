/*
 * Drives the image viewer end to end under Robolectric. Two small PNGs are written into a Pictures
 * folder and the folder is browsed in a file panel. A tap on one image yields a view intent, which
 * is built into the viewer; the viewer is then paged, rotated and closed. The file times set up
 * front fix the page order, so the rotation check can tell the two images apart, and the recents
 * check shows which image is recorded.
 */
package com.weltaza.astro.tools.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.RecentShortcut;
import unnamed.SearchShortcut;
import unnamed.ShortcutManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Image viewer opened on an image tapped in a file panel: pages over the folder's images,
 * rotates one, and records the opened image in the recents when closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	@Test
	public void pagesBetweenTheFolderImagesRotatesOneAndRecordsARecent() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
		Uri first = Uri.fromFile(png(new File(folder, "a.png")));
		Uri second = Uri.fromFile(png(new File(folder, "b.png")));
		// the viewer pages in the order of the files' times, newest first
		new File(second.getPath()).setLastModified(System.currentTimeMillis() - 60000);

		// the folder in a file panel, then a tap on the image
		MainActivity2 main = AppTests.startMain();
		SearchShortcut folderShortcut = new SearchShortcut(Uri.fromFile(folder));
		folderShortcut.applyDefaults(FilePanelModes.Mode.BROWSE);
		FileOpenHelper.open(main, folderShortcut);
		AppTests.idle();
		RecyclerView files = AppTests.content(main).getView().findViewById(R.id.recycler_view);
		assertTrue(AppTests.idleUntil(() -> files.getAdapter().getItemCount() == 2));
		// The list's rows exist as children only once it is measured and laid out; the loop below
		// clicks the row whose name is a.png.
		files.measure(0, 0);
		files.layout(0, 0, 1000, 2000);
		for (int i = 0; i < files.getChildCount(); i++) {
			if (((TextView) files.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals("a.png")) {
				files.getChildAt(i).performClick();
			}
		}
		assertTrue(AppTests.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent view = shadowOf(main).getNextStartedActivity();
		// The intent must resolve through the package manager to the viewer, not merely carry its
		// data.
		assertEquals(ImageViewerActivity.class.getName(),
				main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// Making the intent explicit lets Robolectric build the viewer with the same data and
		// extras.
		view.setClass(main, ImageViewerActivity.class);
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, view).setup().get();
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertTrue(AppTests.idleUntil(() -> pager.getAdapter().getCount() == 2));

		// Page 1 is b.png, so the rotation below lands on the second image only.
		pager.setCurrentItem(1, false);
		AppTests.idle();
		assertEquals(2, pager.getAdapter().getCount());
		shadowOf(viewer).clickMenuItem(R.id.menu_rotate);
		// One rotate step stores -90 degrees for b.png, while a.png keeps 0.
		assertEquals(-90f, ImageViewerActivity.ImageFileOptions.getOptions(second).rotation, 0f);
		assertEquals(0f, ImageViewerActivity.ImageFileOptions.getOptions(first).rotation, 0f);

		viewer.onBackPressed();
		List<RecentShortcut> recents = ShortcutManager.getRecentShortcuts();
		assertEquals(1, recents.size());
		// Closing records the image the viewer was opened on, a.png, not the page shown at close.
		assertEquals(first, recents.get(0).getUri());
		assertEquals("a.png", recents.get(0).getName());
	}

	/**
	 * Writes an 8 by 8 PNG at full quality so the file decodes as a real image; mkdirs makes the
	 * Pictures folder on first use.
	 */
	private static File png(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

package com.weltaza.astro.tools.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.R;
import com.weltaza.astro.tools.ToolsTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image viewer opened on an image as the file panel opens files: pages over the folder's images, rotates one. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	@Test
	public void pagesBetweenTheFolderImagesAndRotatesOne() throws Exception {
		Context context = AppTests.startDone();
		File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
		Uri first = Uri.fromFile(png(new File(folder, "a.png")));
		Uri second = Uri.fromFile(png(new File(folder, "b.png")));
		// the viewer pages in the order of the files' times, newest first
		new File(second.getPath()).setLastModified(System.currentTimeMillis() - 60000);

		// as FileOpenHelper.sendIntent hands an opened file to the app for its type
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(first, "image/png");
		assertEquals(ImageViewerActivity.class.getName(),
				context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		view.setClassName(context, ImageViewerActivity.class.getName());
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, view).setup().get();
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertTrue(AppTests.idleUntil(() -> {
			ToolsTests.runJobs();
			return pager.getAdapter().getCount() == 2;
		}));

		pager.setCurrentItem(1, false);
		AppTests.idle();
		assertEquals(2, pager.getAdapter().getCount());
		shadowOf(viewer).clickMenuItem(R.id.menu_rotate);
		assertEquals(-90f, ImageViewerActivity.ImageFileOptions.getOptions(second).rotation, 0f);
		assertEquals(0f, ImageViewerActivity.ImageFileOptions.getOptions(first).rotation, 0f);
	}

	private static File png(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}

/*
 * Registers Media as the provider behind MediaStore's authority so the picture bucket screen lists
 * two buckets. The screen is opened through the drawer's nav_pictures entry. Tapping the first
 * bucket must open a file panel whose search attributes point at the Camera folder and carry that
 * folder's name.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Picture buckets shown on the main screen (nothing in the program opens the screen yet, so it is
 * added as the drawer adds its screens): the MediaStore's image buckets, and a bucket opening its folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBucketTest {

	/**
	 * The folder of the path the provider returns for bucket 11; the search opened from that
	 * bucket must point here.
	 */
	static final String CAMERA = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath();

	/** The MediaStore's images: two in the Camera bucket (id 11), one in Screenshots (id 12). */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor takes the caller's projection as its columns, so each row must match the
			// projection's width.
			MatrixCursor cursor = new MatrixCursor(projection);
			// A projection whose first column starts with "DISTINCT " is treated as the bucket
			// query and answered with bucket id and name rows.
			if (projection[0].startsWith("DISTINCT ")) {
				cursor.addRow(new Object[] {"11", "Camera"});
				cursor.addRow(new Object[] {"12", "Screenshots"});
			} else if ("11".equals(args[0])) {
				String path = CAMERA + "/a.jpg";
				cursor.addRow(projection.length == 1 ? new Object[] {path} : new Object[] {1, path});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the remaining operations do nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void listsTheImageBucketsAndOpensOne() throws Exception {
		// From here on, queries to MediaStore's authority reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		MainActivity2 main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_pictures, 0);
		AppTests.idle();
		PictureBucketFragment buckets = (PictureBucketFragment) AppTests.content(main);
		GridView grid = (GridView) buckets.getView();
		assertTrue(AppTests.idleUntil(() -> grid.getAdapter().getCount() == 2));
		// Measuring and laying out create the grid children read below.
		grid.measure(0, 0);
		grid.layout(0, 0, 1000, 2000);
		assertEquals("Camera", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Screenshots", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

		// Clicks position 0, the Camera bucket.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppTests.idle();
		// a read-only search over the bucket's folder
		Fragment panel = AppTests.content(main);
		SearchShortcut2 search = panel.getArguments().getParcelable("attributes");
		assertEquals(Uri.fromFile(new File(CAMERA)), search.getUri());
		assertEquals("Camera", search.getName());
	}
}

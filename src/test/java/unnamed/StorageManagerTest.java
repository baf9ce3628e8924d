/*
 * Adds a primary volume at the external storage directory through Robolectric's StorageManager
 * shadow, writes zero-filled files of known sizes under it and opens the storage manager from the
 * drawer. names lays the list out and reads each row's tv_name text. The first three rows must
 * come in size order. Then a long press, the delete action and the ConfirmDelete dialog remove
 * small.txt from disk and from the list.
 */
package unnamed;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storage manager from the drawer: the storage's folder tree by size, and deleting a file from it. */
@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

	@Test
	public void listsTheTreeBySizeAndDeletesAFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Phone", Process.myUserHandle(), "mounted")
				.setIsPrimary(true).build());
		write(new File(root, "docs/report.pdf"), 5000);
		write(new File(root, "docs/notes.txt"), 1000);
		write(new File(root, "big.bin"), 3000);
		File small = write(new File(root, "small.txt"), 10);

		MainActivity2 main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_storage_manager, 0);
		AppTests.idle();
		StorageManagerFragment fragment = (StorageManagerFragment) AppTests.content(main);
		RecyclerView list = fragment.getView().findViewById(R.id.list);
		// largest first, a folder by the files under it (the app's own cache folder comes last)
		List<String> bySize = Arrays.asList("docs", "big.bin", "small.txt");
		// More than three rows, since the cache folder follows them; only the first three are
		// compared.
		assertTrue(AppTests.idleUntil(() -> names(list).size() > 3 && names(list).subList(0, 3).equals(bySize)));

		// Row 2 is small.txt by the order above.
		list.getChildAt(2).performLongClick();
		// The delete item goes straight to the fragment's action mode handler, with a null mode.
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_delete));
		AppTests.idle();
		DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmDelete");
		confirm.getDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(AppTests.idleUntil(() -> !small.exists()));
		assertFalse(names(list).contains("small.txt"));
	}

	private static List<String> names(RecyclerView list) {
		// Nothing lays the list out in this test, so a measure and a 1000 by 3000 layout make it
		// build child rows, which are read top to bottom.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 3000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	private static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}
}

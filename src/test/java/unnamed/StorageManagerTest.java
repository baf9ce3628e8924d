package unnamed;

import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.tools.ToolsTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Storage manager from the drawer: the storage's folder tree by size, and deleting a file from it. */
@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

	@Test
	public void listsTheTreeBySizeAndDeletesAFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		write(new File(root, "docs/report.pdf"), 5000);
		write(new File(root, "docs/notes.txt"), 1000);
		write(new File(root, "big.bin"), 3000);
		File small = write(new File(root, "small.txt"), 10);

		MainActivity2 main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_storage_manager, 0);
		StorageManagerFragment fragment = (StorageManagerFragment) AppTests.content(main);
		RecyclerView list = fragment.getView().findViewById(R.id.list);
		assertTrue(AppTests.idleUntil(() -> {
			ToolsTests.runJobs();
			return list.getAdapter().getItemCount() == 3;
		}));
		list.measure(0, 0);
		list.layout(0, 0, 1000, 3000);
		assertEquals("docs", name(list, 0));
		assertEquals("big.bin", name(list, 1));
		assertEquals("small.txt", name(list, 2));

		list.getChildAt(2).performLongClick();
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_delete));
		AppTests.idle();
		DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmDelete");
		confirm.getDialog().findViewById(R.id.btn_positive).performClick();
		assertTrue(AppTests.idleUntil(() -> {
			ToolsTests.runJobs();
			return !small.exists();
		}));
		assertEquals(2, list.getAdapter().getItemCount());
	}

	private static String name(RecyclerView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
	}

	private static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}
}

package unnamed;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen as the main screen opens it: its rows, the storage bar, and the add buttons of the
 * storage and cloud rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void homeRowsStorageBarAndAddLocationDialogs() throws Exception {
		HomeTests.addPrimaryVolume(1000, 250);
		MainActivity2 main = AppTests.startMain();
		View home = AppTests.content(main).getView();
		assertTrue(AppTests.idleUntil(() -> HomeTests.find(home.findViewById(R.id.storage_locations), "Internal storage") != null));

		assertEquals("75% of phone storage used", text(home, R.id.tv_used_storage));
		List<String> fileTypes = titles(home.findViewById(R.id.file_types));
		assertEquals("Pictures", fileTypes.get(0));

		// The storage row's add button offers the network locations the shared modules register.
		HomeTests.find(home.findViewById(R.id.storage_locations), "Add").performClick();
		AppTests.idle();
		DialogFragment network = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg.add.local.storage.location");
		// (AppConfig's lists are static: each test's application registers the modules again.)
		assertEquals(java.util.Arrays.asList("FTP server", "SFTP server", "SMB server"),
				texts(network.getDialog().findViewById(R.id.recycler_view)).subList(0, 3));
		network.dismiss();
		AppTests.idle();

		// The cloud row's add button offers every cloud service not connected yet.
		HomeTests.find(home.findViewById(R.id.cloud_services), "Add").performClick();
		AppTests.idle();
		DialogFragment cloud = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg.add.cloud.location");
		ViewGroup clouds = cloud.getDialog().findViewById(R.id.list_cloud_locations);
		List<String> services = new ArrayList<>();
		for (int i = 0; i < clouds.getChildCount(); i++) {
			services.add(String.valueOf(clouds.getChildAt(i).getContentDescription()));
		}
		assertTrue(services.toString(), services.containsAll(java.util.Arrays.asList("BOX", "DRIVE", "DROPBOX", "ONEDRIVE")));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<String> titles(View row) {
		List<String> titles = new ArrayList<>();
		for (LocationConstants location : ((HomeScreenAdapter) ((android.support.v7.widget.RecyclerView) row.findViewById(R.id.list_shortcuts)).getAdapter()).getItems()) {
			titles.add(location.getName());
		}
		return titles;
	}

	private static List<String> texts(View list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.text_view)).getText().toString());
		}
		return texts;
	}
}

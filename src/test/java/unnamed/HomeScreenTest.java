/*
 * Starts the main screen on a device with a 1000-block primary volume, 250 of them free. The
 * device has one installed package whose only usage record is a month old. The test checks the
 * home screen's texts against those inputs. It then opens the storage row's and the cloud row's
 * add dialogs, dismissing each before the next. Finally it follows the unused-apps card and the
 * storage bar to their screens, going back home between them.
 */
package unnamed;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as the main screen opens it: its rows, the storage bar, the unused-apps card, and
 * the add buttons of the storage and cloud rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void homeRowsStorageBarUnusedAppsAndAddLocationDialogs() throws Exception {
		// 750 of 1000 blocks are used, which gives the 75% checked below.
		File root = HomeTests.addPrimaryVolume(1000, 250);
		// An app installed long ago and never used since.
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.old";
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		old.applicationInfo.sourceDir = new File(root, "old.apk").getPath();
		old.applicationInfo.dataDir = root.getPath();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(old);
		// 30 days in milliseconds. The 30L keeps the product in long, since 2,592,000,000 is
		// larger than an int can hold.
		long monthAgo = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
		// A yearly-interval record whose last use is a month back is what makes the card count
		// this app as unused.
		shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(
				UsageStatsManager.INTERVAL_YEARLY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(old.packageName)
						.setFirstTimeStamp(monthAgo - 1000).setLastTimeStamp(monthAgo).setLastTimeUsed(monthAgo).build());
		MainActivity2 main = AppTests.startMain();
		View home = AppTests.content(main).getView();
		// Waits until the storage row shows the volume added above, so the home rows are filled
		// before their texts are read.
		assertTrue(AppTests.idleUntil(() -> HomeTests.find(home.findViewById(R.id.storage_locations), "Internal storage") != null));

		assertEquals("75% of phone storage used", text(home, R.id.tv_used_storage));
		// The unused-apps card counts the app not used for a month.
		assertEquals("1 unused apps use 0 MB", text(home.findViewById(R.id.unused_apps), R.id.txt_title));
		List<String> fileTypes = titles(home.findViewById(R.id.file_types));
		assertEquals("Pictures", fileTypes.get(0));

		// The storage row's add button offers the network locations the shared modules register.
		HomeTests.find(home.findViewById(R.id.storage_locations), "Add").performClick();
		AppTests.idle();
		// The idle lets the fragment transaction run, so the dialog can be found by its tag.
		DialogFragment network = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg.add.local.storage.location");
		// (AppConfig's lists are static: each test's application registers the modules again.)
		assertEquals(Arrays.asList("FTP server", "SFTP server", "SMB server"),
				texts(network.getDialog().findViewById(R.id.recycler_view)).subList(0, 3));
		// Each dialog is dismissed and the looper idled before the next add button is clicked, so
		// the next dialog is not shown on top of this one.
		network.dismiss();
		AppTests.idle();

		// The cloud row's add button offers every cloud service not connected yet.
		HomeTests.find(home.findViewById(R.id.cloud_services), "Add").performClick();
		AppTests.idle();
		DialogFragment cloud = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg.add.cloud.location");
		ViewGroup clouds = cloud.getDialog().findViewById(R.id.list_cloud_locations);
		List<String> services = new ArrayList<>();
		for (int i = 0; i < clouds.getChildCount(); i++) {
			// Cloud entries are told apart by their content descriptions, not by any shown text.
			services.add(String.valueOf(clouds.getChildAt(i).getContentDescription()));
		}
		assertTrue(services.toString(), services.containsAll(Arrays.asList("BOX", "DRIVE", "DROPBOX", "ONEDRIVE")));
		cloud.dismiss();
		AppTests.idle();

		// The card opens the app manager, the storage bar the storage manager.
		home.findViewById(R.id.unused_apps).performClick();
		AppTests.idle();
		assertEquals("AppManagerFragment", AppTests.content(main).getClass().getSimpleName());
		main.onBackPressed();
		AppTests.idle();
		// After going back, the home view is looked up again from the current content fragment
		// instead of reusing the earlier reference.
		AppTests.content(main).getView().findViewById(R.id.storage_info_holder).performClick();
		AppTests.idle();
		assertEquals("StorageManagerFragment", AppTests.content(main).getClass().getSimpleName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the names from the shortcuts list's adapter items, so items not laid out still count.
	 */
	private static List<String> titles(View row) {
		List<String> titles = new ArrayList<>();
		for (LocationConstants location : ((HomeScreenAdapter) ((android.support.v7.widget.RecyclerView) row.findViewById(R.id.list_shortcuts)).getAdapter()).getItems()) {
			titles.add(location.getName());
		}
		return titles;
	}

	/**
	 * Reads the text_view of each child the list has laid out; entries with no child view are not
	 * included.
	 */
	private static List<String> texts(View list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.text_view)).getText().toString());
		}
		return texts;
	}
}

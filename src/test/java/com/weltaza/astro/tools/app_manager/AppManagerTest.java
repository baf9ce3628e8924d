/*
 * Tests the app manager opened from the drawer. selectInstalledApp registers org.example.notes
 * with Robolectric's package manager, copying a real APK to its source path. It then opens the app
 * manager, waits for the list, lays it out and long-clicks the Notes row, leaving main and
 * fragment set for the test. Each test then calls onActionItemClicked with one menu item. The
 * install and uninstall actions go through InstallUninstallAPKActivity, whose started intent is
 * checked. Backup is checked by the copied file's bytes, and properties by the title the details
 * screen shows.
 */
package com.weltaza.astro.tools.app_manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.apps.PackageInfoActivity;
import com.weltaza.astro.preference.ViewPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App manager from the drawer: an installed app is listed and backed up to the backup folder, the
 * backup is listed and installed through the install/uninstall queue, the app's properties open the
 * package details, and uninstalling goes through the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * apkFile, main and fragment are set by selectInstalledApp, which every test calls first.
	 */
	private File apkFile;
	private MainActivity2 main;
	private AppManagerFragment fragment;

	@Test
	public void backsAnAppUpAndInstallsTheBackupThroughTheQueue() throws Exception {
		selectInstalledApp();
		// A null action mode and a RoboMenuItem carrying only the id are enough to reach the
		// backup action.
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_backup));
		// named as AppRestoreJob names the backups it updates, so the scan of the folder finds it
		File backup = new File(Uri.parse(ViewPrefs.getPrefs().getString("app_manager_backup_key", ViewPrefs.appBackupUri)).getPath(),
				"org.example.notes.apk");
		// The copy finishes in the background: once the lengths match, the full contents are
		// compared.
		assertTrue(AppTests.idleUntil(() -> backup.length() == apkFile.length()));
		assertArrayEquals(Files.readAllBytes(apkFile.toPath()), Files.readAllBytes(backup.toPath()));

		// The second tab lists the backups found in the backup folder.
		fragment.getView().findViewById(R.id.tab_2).performClick();
		RecyclerView list = fragment.getView().findViewById(R.id.grid_view);
		assertTrue(AppTests.idleUntil(() -> list.getAdapter().getItemCount() == 1));
		// Robolectric does not lay out the RecyclerView on its own. Measuring it and laying it out
		// at 1000 by 3000 creates the row views before getChildAt is called.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 3000);
		list.getChildAt(0).performLongClick();
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_install));
		Intent queue = shadowOf(main).getNextStartedActivity();
		// Setting up the queue activity is what starts the installer intent read next.
		InstallUninstallAPKActivity queueActivity = Robolectric.buildActivity(InstallUninstallAPKActivity.class, queue).setup().get();
		Intent install = shadowOf(queueActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		// the installer gets the backup through the app's FileProvider (its paths from the manifest)
		assertEquals("com.weltaza.beta_astro.fileprovider", install.getData().getAuthority());
		// The provider URI's path has a root segment in front of the file path, hence endsWith.
		assertTrue(install.getData().getPath().endsWith(backup.getPath()));
	}

	@Test
	public void propertiesShowThePackageDetailsOfTheApk() throws Exception {
		selectInstalledApp();
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_properties));
		Intent properties = shadowOf(main).getNextStartedActivity();
		assertEquals(PackageInfoActivity.class.getName(), properties.getComponent().getClassName());
		PackageInfoActivity details = Robolectric.buildActivity(PackageInfoActivity.class, properties).setup().get();
		TextView title = details.findViewById(R.id.title);
		// The label comes from nonLocalizedLabel, set to "Notes" when the package was installed.
		assertTrue(AppTests.idleUntil(() -> "Notes".equals(title.getText().toString())));
	}

	@Test
	public void uninstallGoesThroughTheQueue() throws Exception {
		selectInstalledApp();
		fragment.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_delete));
		Intent queue = shadowOf(main).getNextStartedActivity();
		InstallUninstallAPKActivity queueActivity = Robolectric.buildActivity(InstallUninstallAPKActivity.class, queue).setup().get();
		Intent uninstall = shadowOf(queueActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		// The uninstall data is the package: scheme followed by the package name.
		assertEquals("package:org.example.notes", uninstall.getDataString());
	}

	/** Installs org.example.notes (its APK a real archive: the app's resource APK), opens the app manager and selects it. */
	private void selectInstalledApp() throws Exception {
		Context context = AppTests.startDone();
		Properties config = new Properties();
		// Robolectric's test config names the app's resource APK, which is copied to base.apk so
		// the package has a real archive.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		apkFile = new File(tmp.getRoot(), "base.apk");
		// Files.copy fails if the target exists; the temporary folder is fresh for each test.
		Files.copy(Paths.get(config.getProperty("android_resource_apk")), apkFile.toPath());
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.notes";
		info.versionName = "1.2";
		info.versionCode = 12;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apkFile.getPath();
		info.applicationInfo.dataDir = tmp.newFolder("data").getPath();
		info.applicationInfo.nonLocalizedLabel = "Notes";
		// Registers the PackageInfo with the shadow package manager, so the app manager can list
		// it.
		shadowOf(context.getPackageManager()).installPackage(info);

		main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_app_manager, 0);
		AppTests.idle();
		fragment = (AppManagerFragment) AppTests.content(main);
		RecyclerView list = fragment.getView().findViewById(R.id.grid_view);
		// Waits until at least one app is listed before laying out the rows.
		assertTrue(AppTests.idleUntil(() -> list.getAdapter().getItemCount() > 0));
		list.measure(0, 0);
		list.layout(0, 0, 1000, 3000);
		// Only rows inside the 1000 by 3000 layout exist as children. If no child shows "Notes",
		// the loop ends and the AssertionError below is thrown.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if ("Notes".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				row.performLongClick();
				return;
			}
		}
		throw new AssertionError("Notes is not listed");
	}
}

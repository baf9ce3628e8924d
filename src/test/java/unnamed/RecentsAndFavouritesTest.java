/*
 * Drives the home screen and the file panel through their views, with the AppTests and HomeTests
 * helpers starting the activity, waiting and following clicks. Every click or back press is
 * followed by idle or an idleUntil poll before a view is read, since the rows fill in later. row
 * returns a whole file panel row by its shown text. titles reads names from a home row's
 * HomeScreenAdapter items, so checks look at the adapter's data, not at laid-out children.
 */
package unnamed;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A file opened from a panel shows in the home screen's recents; a favourite of a folder browsed
 * into shows in the favourites row under the folder's name until it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsAndFavouritesTest {

	@Test
	public void openedFileIsRecentAndFavouriteComesAndGoes() throws Exception {
		File root = HomeTests.addPrimaryVolume(1000, 500);
		// beta.txt exists before MainActivity2 starts, so the first listing of Alpha already holds
		// it.
		File beta = new File(root, "Alpha/beta.txt");
		beta.getParentFile().mkdirs();
		beta.createNewFile();
		MainActivity2 main = AppTests.startMain();
		assertTrue(AppTests.idleUntil(() -> HomeTests.find(AppTests.content(main).getView(), "Internal storage") != null));
		// The storage tile shows only after the home screen has loaded, hence the wait above;
		// followIntent carries its click on into the file panel.
		HomeTests.find(AppTests.content(main).getView(), "Internal storage").performClick();
		HomeTests.followIntent(main);
		AppTests.idle();

		// a folder browsed into is saved under its name, from the menu that a long press opens
		row(main, "Alpha").performClick();
		AppTests.idle();
		row(main, "beta.txt").performClick();
		AppTests.idle();
		row(main, "beta.txt").performLongClick();
		AppTests.tapMenu(main, R.string.add_favorite);
		// Two back presses undo the two steps in (the volume, then Alpha) and bring back the home
		// screen whose rows are read next.
		main.onBackPressed();
		main.onBackPressed();
		AppTests.idle();
		assertTrue(AppTests.idleUntil(() -> titles(main, R.id.recents).contains("beta.txt")));
		assertEquals(Uri.fromFile(beta), ShortcutManager.getRecentShortcuts().get(0).getUri());
		// equals rather than contains: Alpha must be the only favourite, and beta.txt, the row
		// long-pressed, must not be one.
		assertTrue(AppTests.idleUntil(() -> titles(main, R.id.favorites).equals(Collections.singletonList("Alpha"))));

		// the favourite opened from its row is removed by the same menu
		RecyclerView favourites = AppTests.content(main).getView().findViewById(R.id.favorites).findViewById(R.id.list_shortcuts);
		favourites.getChildAt(0).performClick();
		HomeTests.followIntent(main);
		AppTests.idle();
		row(main, "beta.txt").performLongClick();
		AppTests.tapMenu(main, R.string.delete_favorite);
		main.onBackPressed();
		assertTrue(AppTests.idleUntil(() -> titles(main, R.id.favorites).isEmpty()));
	}

	/** Two network locations on one server are told apart by their hosts on the home screen. */
	@Test
	public void networkLocationsShowTheirHosts() throws Exception {
		MainActivity2 main = AppTests.startMain();
		NetLocations.add(main, R.string.ftp_server, "NewFtpLocation", "ann", "127.0.0.1", "2121");
		NetLocations.add(main, R.string.sftp_server, "NewSftpLocation", "bob", "127.0.0.1", "2222");
		// containsAll, since the row may hold other locations; the titles are user@host:port, so
		// the port tells the two apart on one host.
		assertTrue(AppTests.idleUntil(() -> titles(main, R.id.storage_locations).containsAll(
				Arrays.asList("ann@127.0.0.1:2121", "bob@127.0.0.1:2222"))));
	}

	/** The row of the shown file panel that shows the name. */
	private static View row(MainActivity2 main, String name) throws InterruptedException {
		RecyclerView files = AppTests.content(main).getView().findViewById(R.id.recycler_view);
		// Fails with the name as its message if the name never shows; the loop then returns the
		// list's direct child that holds it, not the inner text view.
		assertTrue(name, AppTests.idleUntil(() -> HomeTests.find(files, name) != null));
		for (int i = 0; i < files.getChildCount(); i++) {
			if (HomeTests.find(files.getChildAt(i), name) != null) {
				return files.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Gives an empty list when the home view or that row is absent, so a caller polling with
	 * idleUntil simply tries again.
	 */
	private static List<String> titles(MainActivity2 main, int row) {
		List<String> titles = new ArrayList<>();
		View home = AppTests.content(main).getView();
		if (home != null && home.findViewById(row) != null) {
			RecyclerView list = home.findViewById(row).findViewById(R.id.list_shortcuts);
			for (LocationConstants location : ((HomeScreenAdapter) list.getAdapter()).getItems()) {
				titles.add(location.getName());
			}
		}
		return titles;
	}
}

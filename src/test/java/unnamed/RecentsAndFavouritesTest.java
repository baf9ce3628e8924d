package unnamed;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.filepanel.PanelFragment;
import com.weltaza.astro.gui.filepanel.ViewTypeFilePanelFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A file opened from a panel shows in the home screen's recents; a favourite saved as the image
 * viewer saves it shows in the favourites row until it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsAndFavouritesTest {

	@Test
	public void openedFileIsRecentAndFavouriteComesAndGoes() throws Exception {
		File root = HomeTests.addPrimaryVolume(1000, 500);
		File beta = new File(root, "beta.txt");
		beta.createNewFile();
		MainActivity2 main = AppTests.startMain();
		assertTrue(AppTests.idleUntil(() -> HomeTests.find(AppTests.content(main).getView(), "Internal storage") != null));
		HomeTests.find(AppTests.content(main).getView(), "Internal storage").performClick();
		HomeTests.followIntent(main);
		AppTests.idle();

		ViewTypeFilePanelFragment panel = (ViewTypeFilePanelFragment) AppTests.content(main);
		RecyclerView files = panel.getView().findViewById(R.id.recycler_view);
		assertTrue(AppTests.idleUntil(() -> HomeTests.find(files, "beta.txt") != null));
		for (int i = 0; i < files.getChildCount(); i++) {
			if (HomeTests.find(files.getChildAt(i), "beta.txt") != null) {
				files.getChildAt(i).performClick();
			}
		}
		AppTests.idle();
		FilePanelActions.favorite.refreshItem(panel);
		main.onBackPressed();
		AppTests.idle();
		assertTrue(AppTests.idleUntil(() -> titles(main, R.id.recents).contains("beta.txt")));
		assertEquals(Uri.fromFile(beta), ShortcutManager.getRecentShortcuts().get(0).getUri());
		assertTrue(AppTests.idleUntil(() -> titles(main, R.id.favorites).size() == 1));

		// the favourite opened from its row is removed by the same action
		RecyclerView favourites = AppTests.content(main).getView().findViewById(R.id.favorites).findViewById(R.id.list_shortcuts);
		favourites.getChildAt(0).performClick();
		HomeTests.followIntent(main);
		AppTests.idle();
		FilePanelActions.favorite.refreshItem((PanelFragment) AppTests.content(main));
		main.onBackPressed();
		assertTrue(AppTests.idleUntil(() -> titles(main, R.id.favorites).isEmpty()));
	}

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

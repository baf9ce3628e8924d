/*
 * Static helpers that set device state through Robolectric shadows, or search and drive views; the
 * class keeps no state of its own.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaza.astro.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the home screen, browsing and shortcuts. */
public final class HomeTests {

	private HomeTests() {
	}

	/** A device whose mounted primary volume is the external storage folder Robolectric gives. */
	public static File addPrimaryVolume(int blocks, int freeBlocks) {
		File root = Environment.getExternalStorageDirectory();
		// Registers the volume with the shadow storage manager. StatFs then reports freeBlocks as
		// both the free and the available count, and the external storage state is set to mounted.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("primary", root, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
						.setIsPrimary(true).setIsEmulated(true).build());
		ShadowStatFs.registerStats(root, blocks, freeBlocks, freeBlocks);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return root;
	}

	/** The view showing the text (a home row's item for its title), or null. */
	public static View find(View view, String text) {
		// Searches depth first in child order and returns the first match; contentEquals compares
		// the text whatever CharSequence type holds it.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			// A home row's title returns its parent, the item view, so a click goes to the item.
			return view.getId() == R.id.title_nav_location ? (View) view.getParent() : view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Hands a singleTop activity the intent it started itself with, and returns that intent. */
	public static Intent followIntent(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's queue; onNewIntent is
		// protected, so it is called through reflection.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
		return intent;
	}
}

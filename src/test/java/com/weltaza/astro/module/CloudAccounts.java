package com.weltaza.astro.module;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;

import java.util.ArrayList;

import unnamed.HomeFragment;
import unnamed.ShortcutCache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared step of the cloud account tests: the home screen's add-cloud dialog.
 */
public final class CloudAccounts {

	/**
	 * Opens the add-cloud dialog from the home screen's cloud row and taps the entry of the given
	 * location type once the dialog's job has listed it.
	 */
	public void tapAddCloud(MainActivity2 main, String locationType) throws InterruptedException {
		((HomeFragment) AppTests.content(main)).onItemClick(null, ShortcutCache.ShortcutCategory.CONNECTED_CLOUD_SERVICES);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg.add.cloud.location");
		ArrayList<View> rows = new ArrayList<>();
		assertTrue(AppTests.idleUntil(() -> {
			dialog.getDialog().getWindow().getDecorView().findViewsWithText(rows, locationType, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return !rows.isEmpty();
		}));
		rows.get(0).performClick();
	}
}

package com.weltaza.astro.module;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import unnamed.HomeFragment;
import unnamed.ShortcutCache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the cloud account tests: the home screen's add-cloud dialog, and the jobs that
 * the program sends to its JobService, run as the started service would.
 */
public final class CloudAccounts {

	private JobService jobs;
	private int startId;

	/**
	 * Opens the add-cloud dialog from the home screen's cloud row and taps the entry of the given
	 * location type; the dialog's job runs, the home screen's own jobs are left unrun.
	 */
	public void tapAddCloud(MainActivity2 main, String locationType) throws InterruptedException {
		byte[] cloudShortcuts = bytes(ShortcutCache.createJob(ShortcutCache.ShortcutCategory.CONNECTED_CLOUD_SERVICES));
		((HomeFragment) AppTests.content(main)).onItemClick(null, ShortcutCache.ShortcutCategory.CONNECTED_CLOUD_SERVICES);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg.add.cloud.location");
		ArrayList<View> rows = new ArrayList<>();
		assertTrue(AppTests.idleUntil(() -> {
			runJobs(args -> Arrays.equals(cloudShortcuts, bytes(args)));
			dialog.getDialog().getWindow().getDecorView().findViewsWithText(rows, locationType, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return !rows.isEmpty();
		}));
		rows.get(0).performClick();
	}

	/** Runs the jobs sent so far whose args the filter takes; drops the others. Always true. */
	public boolean runJobs(Predicate<Parcelable> filter) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!filter.test(intent.getParcelableExtra(JobDispatcher.EXTRA_JOB_ARGS))) {
				continue;
			}
			if (jobs == null) {
				jobs = Robolectric.buildService(JobService.class).create().get();
			}
			jobs.onStartCommand(intent, 0, ++startId);
		}
		return true;
	}

	private static byte[] bytes(Parcelable args) {
		Parcel parcel = Parcel.obtain();
		args.writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}
}

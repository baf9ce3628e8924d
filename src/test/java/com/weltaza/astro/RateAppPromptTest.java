/*
 * Drives the main screen through repeated starts and reads the prompt fragment by its tag after
 * each one. Every start is followed by running, by hand, whatever RateAppRequest the launch queued
 * for JobService. The first three starts must show nothing. The stored first-start time in the
 * shared "firststart" preferences is then moved back so that the fourth start lands past the week
 * mark. The smiley step and the store step are answered through their fragments' buttons, and the
 * stored preference and the started activity are checked.
 */
package com.weltaza.astro;

import android.app.Application;
import android.content.Intent;

import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobService;

import com.weltaza.astro.util.AstroUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RateAppPromptJob;

import static com.weltaza.astro.AppTests.idleUntil;
import static com.weltaza.astro.AppTests.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate-the-app prompt on the main screen's start: not on the first starts, then shown once the
 * first start is over a week old and the app was opened four times in the last four weeks; a happy
 * answer rated in the store step is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppPromptTest {

	@Test
	public void promptShowsAfterAWeekAndFourOpens() throws Exception {
		// Three opens stay short of four, so each of them must leave no fragment tagged
		// RateTheAppSmiley. finish() closes the screen so that the next start counts as a new
		// open.
		for (int open = 1; open <= 3; open++) {
			MainActivity2 main = start();
			AppTests.idle();
			assertNull(main.getSupportFragmentManager().findFragmentByTag("RateTheAppSmiley"));
			main.finish();
		}
		// A week passes since the first start, as the job recorded it.
		android.content.SharedPreferences firstStart = RuntimeEnvironment.getApplication().getSharedPreferences("firststart", 0);
		// Subtracting 8 × 86400000 ms (eight days) puts the recorded first start past a week. If
		// nothing was stored, the default 0 would become negative.
		firstStart.edit().putLong("rate_app_epoch_time", firstStart.getLong("rate_app_epoch_time", 0) - 8L * 86400000L).commit();

		MainActivity2 main = start();
		// This fourth start is the fourth open. idleUntil must return true, so the prompt fragment
		// has to turn up while the looper runs.
		assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("RateTheAppSmiley") != null));

		// A happy answer leads to the store step; rating there is kept, so the prompt does not come back.
		main.getSupportFragmentManager().findFragmentByTag("RateTheAppSmiley").getView().findViewById(R.id.btn_smiley_happy).performClick();
		assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("RateTheAppStore") != null));
		main.getSupportFragmentManager().findFragmentByTag("RateTheAppStore").getView().findViewById(R.id.btn_positive).performClick();
		// The stored answer is compared by ordinal, so reordering RateAppState would change what
		// this reads as OK.
		assertEquals(AstroUtils.RateAppState.OK.ordinal(), firstStart.getInt("rate_app_user_preference", -1));
		// The store step starts an activity whose data string must contain the app's own package
		// name.
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains(main.getPackageName()));
	}

	/** Starts the main screen and runs the job service with the rate job it was sent, as the system would. */
	private static MainActivity2 start() throws InterruptedException {
		MainActivity2 main = startMain();
		Application app = RuntimeEnvironment.getApplication();
		// startMain leaves the services it sent queued on the application's shadow. The loop
		// drains every one and builds JobService only for a RateAppRequest, dropping the rest.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getParcelableExtra(JobDispatcher.EXTRA_JOB_ARGS) instanceof RateAppPromptJob.RateAppRequest) {
				Robolectric.buildService(JobService.class, intent).create().startCommand(0, 1);
			}
		}
		return main;
	}
}

package com.weltaza.astro.notification;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.weltaza.astro.AppTests.idleUntil;
import static com.weltaza.astro.AppTests.startDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The consent reminder: a boot schedules its job through the manifest's receiver; on a device whose
 * SIM country needs no consent the job turns the reminder off and cancels itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentReminderTest {

	@Test
	public void bootSchedulesTheReminderWhichStopsWhereNoConsentIsNeeded() throws Exception {
		Context context = startDone();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		com.weltaza.astro.AppTests.idle();
		JobScheduler scheduler = context.getSystemService(JobScheduler.class);
		assertEquals(1, scheduler.getAllPendingJobs().stream().filter(job -> job.getId() == 1002).count());

		Robolectric.buildService(ConsentNotificationJob.class).create().get().onStartJob(null);
		assertTrue(idleUntil(() -> scheduler.getPendingJob(1002) == null));
		assertTrue(!context.getSharedPreferences("firststart", 0).getBoolean("should_display_consent_notification", true));
	}
}

/*
 * Tests the consent reminder job from boot onward. The boot helper sends ACTION_BOOT_COMPLETED to
 * the app's own package and asserts that job 1002 is pending exactly once. Each test then starts
 * ConsentNotificationJob directly with null parameters. In the first test the job unschedules
 * itself and stores false for the reminder flag. In the second, remote values come from a
 * properties file named by a system property, the SIM operator is set, and a shadow reports Play
 * services as available. That test checks that notification 1122 is posted, that the job stays
 * scheduled, and that tapping the notification starts ConsentActivity.
 */
package com.weltaza.astro.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.weltaza.astro.gui.activities.ConsentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

import static com.weltaza.astro.AppTests.idle;
import static com.weltaza.astro.AppTests.idleUntil;
import static com.weltaza.astro.AppTests.startDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consent reminder: a boot schedules its job through the manifest's receiver; on a device whose
 * SIM country needs no consent the job turns the reminder off and cancels itself. Where the remote
 * configuration serves that the user is an existing one and the SIM country needs consent, the job
 * posts the reminder, whose tap opens the consent screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentReminderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so the served file must not reach later
		// tests.
		System.clearProperty("astro.remoteconfig.values");
	}

	@Test
	public void bootSchedulesTheReminderWhichStopsWhereNoConsentIsNeeded() throws Exception {
		Context context = startDone();
		JobScheduler scheduler = boot(context);

		Robolectric.buildService(ConsentNotificationJob.class).create().get().onStartJob(null);
		// The job unschedules itself asynchronously, so the test waits until no job with id 1002
		// is pending.
		assertTrue(idleUntil(() -> scheduler.getPendingJob(1002) == null));
		// The default passed to getBoolean is true, so the check passes only if false was actually
		// stored.
		assertTrue(!context.getSharedPreferences("firststart", 0).getBoolean("should_display_consent_notification", true));
	}

	@Test
	@Config(shadows = PlayServicesDevice.class)
	public void theReminderIsPostedToAnExistingUserWhoseSimCountryNeedsConsent() throws Exception {
		File served = temp.newFile("remote_config.properties");
		// The one-line properties file is written, and its path set as a property, before
		// startDone, so the values are already in place when the app starts.
		Files.write(served.toPath(), "gdpr_existing_user=true\n".getBytes());
		System.setProperty("astro.remoteconfig.values", served.getPath());
		Context context = startDone();
		// The operator is set after the app has started but before the job runs.
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("26201");
		JobScheduler scheduler = boot(context);

		Robolectric.buildService(ConsentNotificationJob.class).create().get().onStartJob(null);
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		assertTrue(idleUntil(() -> shadowOf(notifications).getNotification(1122) != null));
		// Unlike the first test, the job is still pending exactly once after the notification is
		// posted.
		assertEquals(1, scheduler.getAllPendingJobs().stream().filter(job -> job.getId() == 1002).count());
		Notification reminder = shadowOf(notifications).getNotification(1122);
		// send() fires the notification's PendingIntent; idle() then lets the started activity be
		// recorded on the application.
		reminder.contentIntent.send();
		idle();
		Intent consent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConsentActivity.class.getName(), consent.getComponent().getClassName());
	}

	/** Sends the boot broadcast; the reminder's job is then scheduled. */
	private static JobScheduler boot(Context context) throws InterruptedException {
		// setPackage limits the broadcast to this app, so only its own manifest receiver gets it.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		idle();
		JobScheduler scheduler = context.getSystemService(JobScheduler.class);
		// Asserting here makes each test fail at boot if the receiver did not schedule the job.
		assertEquals(1, scheduler.getAllPendingJobs().stream().filter(job -> job.getId() == 1002).count());
		return scheduler;
	}

	/** A device with Google Play services, which the app's Firebase platform (remote configuration) needs. */
	@Implements(GoogleApiAvailability.class)
	public static class PlayServicesDevice {

		@Implementation
		protected int isGooglePlayServicesAvailable(Context context) {
			// Answers SUCCESS for any context, so every availability check made under this shadow
			// passes.
			return ConnectionResult.SUCCESS;
		}
	}
}

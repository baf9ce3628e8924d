/*
 * Runs the app's scheduled version-check job against a local version server and checks the
 * notification and the queries sent.
 */
package com.lorsatia.appsupport.versionCheck;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;

import servers.VersionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app-version check as the app schedules it once the usage-data SDK is ready (ASTRO): a newer
 * version on the replacement version server posts the update notification, at most once a week.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	/**
	 * A new server is started before and stopped after each test, so queries never carry over
	 * between tests.
	 */
	private final VersionServer server = new VersionServer();
	private Context context;

	@Before
	public void setUp() throws Exception {
		server.start();
		context = RuntimeEnvironment.getApplication();
		// The installed version is set to 5.0 so the server's 5.1 counts as newer and the query
		// carries mdm_version=5.0.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "5.0";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aNewerVersionPostsTheNotificationOnceAWeek() throws Exception {
		server.setLatestVersion("5.1", "market://details?id=" + context.getPackageName());
		// Waits up to ten seconds for the app to schedule the job on its own; the test never
		// schedules it.
		assertTrue("version check scheduled", AppTests.idleUntil(() -> versionCheckJob() != null));
		JobInfo job = versionCheckJob();

		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		runCheck(job);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(context.getString(R.string.new_version_title), shadowOf(posted.get(0)).getContentTitle().toString());
		// The assertion message is the query itself, so a failure shows what was sent.
		assertTrue(server.getQueries().get(0), server.getQueries().get(0).contains("mdm_version=5.0"));

		// the next daily check within the week posts nothing
		notifications.cancelAll();
		runCheck(job);
		// The second run still queries the server, so there are two queries in all, but the weekly
		// limit stops a second notification.
		assertEquals(2, server.getQueries().size());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	private JobInfo versionCheckJob() {
		for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
			// The job is found by its service class, not by its id.
			if (job.getService().getClassName().equals(ClientVersionCheckService.class.getName())) {
				return job;
			}
		}
		return null;
	}

	/** Runs the scheduled job as the scheduler would, with its extras, until it finishes. */
	private void runCheck(JobInfo job) throws Exception {
		ClientVersionCheckService service = Robolectric.buildService(ClientVersionCheckService.class).create().get();
		// true means the work continues off the main thread; the next line waits until the service
		// calls jobFinished.
		assertTrue(service.onStartJob(parameters(job.getId(), job.getExtras())));
		assertTrue("check finished", AppTests.idleUntil(() -> shadowOf(service).getIsJobFinished()));
	}

	/** JobParameters has no public constructor: its hidden one, with the id and extras filled in. */
	private static JobParameters parameters(int id, PersistableBundle extras) throws Exception {
		// Picks the constructor with the most parameters.
		Constructor<?> constructor = JobParameters.class.getConstructors()[0];
		for (Constructor<?> c : JobParameters.class.getConstructors()) {
			if (c.getParameterCount() > constructor.getParameterCount()) {
				constructor = c;
			}
		}
		Class<?>[] types = constructor.getParameterTypes();
		Object[] args = new Object[types.length];
		// Arguments are filled by type: the bundle gets the extras, every int gets the id and
		// every boolean gets false. Parameters of any other type stay null.
		for (int i = 0; i < types.length; i++) {
			if (types[i] == PersistableBundle.class) {
				args[i] = extras;
			} else if (types[i] == int.class) {
				args[i] = id;
			} else if (types[i] == boolean.class) {
				args[i] = false;
			}
		}
		return (JobParameters) constructor.newInstance(args);
	}
}

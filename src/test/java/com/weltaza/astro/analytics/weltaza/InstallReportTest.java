/*
 * Runs a local EventServer that keeps its events in a temporary folder and takes a fresh install
 * through the launcher and both consent panels. The launcher's result is delivered by hand, and
 * the service it queues, MAServ, is built and started explicitly. The test then waits for exactly
 * one event and checks its fields. A second launcher start must queue no service at all. The
 * server lives only between setUp and tearDown, so each test gets its own.
 */
package com.weltaza.astro.analytics.weltaza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.activities.LauncherActivity;
import com.weltaza.astro.util.AppInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import servers.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The install report: the first start, once done, posts one install event to the replacement
 * event server; a later start posts none.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EventServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The events folder comes from the TemporaryFolder rule, so it is removed after each test.
		server = new EventServer(folder.newFolder("events"));
		server.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theFirstStartPostsOneInstallEvent() throws Exception {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent consentIntent = shadowOf(launcher).getNextStartedActivity();
		// The consent class is taken from the intent, so the test follows whatever activity the
		// launcher actually sends.
		Activity consent = Robolectric.buildActivity(Class.forName(consentIntent.getComponent().getClassName()).asSubclass(Activity.class), consentIntent).setup().get();
		consent.findViewById(R.id.btn_intel_allow).performClick();
		AppTests.idle();
		consent.findViewById(R.id.btn_app_allow).performClick();
		// After the second panel is allowed, the consent activity must finish before its result is
		// handed back.
		assertTrue(AppTests.idleUntil(consent::isFinishing));
		shadowOf(launcher).receiveResult(consentIntent, Activity.RESULT_OK, null);
		AppTests.idle();

		// The first started service must be the report. Robolectric does not run it, so it is
		// built and started by hand below.
		Intent report = shadowOf(app).getNextStartedService();
		assertEquals(MAServ.class.getName(), report.getComponent().getClassName());
		Robolectric.buildService(MAServ.class, report).create().startCommand(0, 1);
		// The event arrives asynchronously, so the test waits until the server holds exactly one.
		assertTrue("event received", AppTests.idleUntil(() -> server.getEvents().size() == 1));
		Map<String, String> event = server.getEvents().get(0);
		assertEquals(app.getPackageName(), event.get("a"));
		assertEquals("install", event.get("t"));
		assertEquals(AppInfoUtil.installId, event.get("did"));

		// a later start reports nothing
		Robolectric.buildActivity(LauncherActivity.class).setup();
		AppTests.idle();
		// The first start's service was already taken off the queue, so any service found here
		// came from the second start.
		assertNull(shadowOf(app).getNextStartedService());
	}
}

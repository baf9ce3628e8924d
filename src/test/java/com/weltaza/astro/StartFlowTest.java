/*
 * Walks the start sequence by building each activity from the intent the previous one started, the
 * way the system would hand them over. The launcher sends a new user to consent, gets RESULT_OK
 * back through receiveResult, then starts the main screen and finishes. The "firststart"
 * preferences carry eula.accepted and guid from one start to the next, so a start that finds them
 * goes straight to main. Activities are named by string and loaded with Class.forName, so each
 * step builds exactly the class its intent names.
 */
package com.weltaza.astro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: launcher, terms and consent, usage access onboarding, main screen, with the
 * activities named as the manifest names them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

	private static final String LAUNCHER = "com.weltaza.astro.gui.activities.LauncherActivity";
	private static final String CONSENT = "com.weltaza.astro.gui.activities.ConsentActivity";
	private static final String MAIN = "com.weltaza.astro.MainActivity2";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstStartGoesThroughConsentToTheHomeScreen() throws Exception {
		Activity launcher = start(new Intent().setClassName(context, LAUNCHER));
		Intent consentIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(CONSENT, consentIntent.getComponent().getClassName());
		// A first start must flag the user as new; the default false would fail this check.
		assertTrue(consentIntent.getBooleanExtra("is.new.user", false));

		Activity consent = answerConsent(consentIntent, true);
		assertTrue(consent.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());

		// Robolectric does not deliver the consent result by itself. Handing it to the launcher
		// here is what lets the launcher go on to main.
		shadowOf(launcher).receiveResult(consentIntent, Activity.RESULT_OK, null);
		idle();
		Intent mainIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MAIN, mainIntent.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		SharedPreferences firstStart = context.getSharedPreferences("firststart", 0);
		// 2 is the value a full accept writes. 0 comes back only when nothing was stored.
		assertEquals(2, firstStart.getInt("eula.accepted", 0));
		// An empty default means no guid was written, so a non-empty value shows one was created
		// on this start.
		assertFalse(firstStart.getString("guid", "").isEmpty());

		FragmentActivity main = (FragmentActivity) start(mainIntent);
		// The home screen must be the fragment held in the R.id.content container, and it is
		// checked by its simple class name.
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertNotNull(home);
		assertEquals("HomeFragment", home.getClass().getSimpleName());
		assertNotNull(main.findViewById(R.id.file_types));
		assertNotNull(main.findViewById(R.id.storage_locations));
		assertFalse(main.isFinishing());
	}

	@Test
	public void secondStartGoesStraightToTheMainScreen() throws Exception {
		// Seeding both keys stands in for a finished first start. The launcher must then keep "g"
		// rather than write a new guid.
		context.getSharedPreferences("firststart", 0).edit().putInt("eula.accepted", 2).putString("guid", "g").commit();
		Activity launcher = start(new Intent().setClassName(context, LAUNCHER));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MAIN, next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertEquals("g", context.getSharedPreferences("firststart", 0).getString("guid", null));
	}

	@Test
	public void declinedConsentIsStoredAsDeclined() throws Exception {
		Activity launcher = start(new Intent().setClassName(context, LAUNCHER));
		Intent consentIntent = shadowOf(launcher).getNextStartedActivity();
		answerConsent(consentIntent, false);

		// "needed:app:intelligence:mcc": the terms are accepted (2), intelligence declined (1).
		Object stored = Class.forName("unnamed.TweetyBird").getMethod("getLocalConsent", Context.class).invoke(null, context);
		String[] state = stored.toString().split(":");
		// Only fields 1 and 2 of the colon-separated value are checked; the others are left
		// unchecked.
		assertEquals("2", state[1]);
		assertEquals("1", state[2]);
	}

	/** Answers the intelligence panel, then allows the app data (the terms) on the next panel. */
	private Activity answerConsent(Intent consentIntent, boolean allowIntelligence) throws Exception {
		Activity consent = start(consentIntent);
		// Each click is followed by an idle, so the next panel is showing before its button is
		// looked up.
		consent.findViewById(allowIntelligence ? R.id.btn_intel_allow : R.id.btn_intel_deny).performClick();
		idle();
		consent.findViewById(R.id.btn_app_allow).performClick();
		idle();
		return consent;
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, and idle then runs whatever
		// those steps posted.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	private static void idle() throws InterruptedException {
		AppTests.idle();
	}
}

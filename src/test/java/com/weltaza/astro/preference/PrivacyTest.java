/*
 * Drives the privacy opt-out switch from the drawer's settings to the privacy screen against a
 * local reporting server. The server's base URL goes in as a system property. The test records the
 * switch's starting state, clicks it, and checks the SDK's local consent status. It then runs the
 * consent sync job by hand, waits for the server to hold one consent, and reopens the screen to
 * confirm the flipped state was kept.
 */
package com.weltaza.astro.preference;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Switch;

import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lorsatia.tbird.sdk.job.TweetyBirdConsentSyncJobService;

import servers.TbirdServer;
import unnamed.TweetyBird;

import static com.weltaza.astro.AppTests.idle;
import static com.weltaza.astro.AppTests.idleUntil;
import static com.weltaza.astro.AppTests.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy settings from the settings screen: the opt-out switch goes through the usage-data SDK's
 * consent, is kept for the next opening and is sent to the reporting server by the consent sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void optOutIsKeptAndSent() throws Exception {
		// The server keeps its files under the rule's folder, which JUnit deletes after the test.
		TbirdServer server = new TbirdServer(folder.getRoot());
		server.start();
		// Set before startMain, so the app starts with this server's address already in place.
		System.setProperty(TbirdServer.PROPERTY, server.getBaseUrl());
		try {
			optOut(server);
		} finally {
			// Runs in finally, so the property is cleared and the server stopped even when optOut
			// throws.
			System.clearProperty(TbirdServer.PROPERTY);
			server.stop();
		}
	}

	private void optOut(TbirdServer server) throws Exception {
		MainActivity2 main = startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findPreference("privacy_and_data").performClick(settings.getPreferenceScreen());
		Intent privacyIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(PreferencePrivacyActivity.class.getName(), privacyIntent.getComponent().getClassName());

		PreferencePrivacyActivity privacy = Robolectric.buildActivity(PreferencePrivacyActivity.class, privacyIntent).setup().get();
		idle();
		Switch optOut = privacy.findViewById(R.id.opt_out_switch);
		// The starting state is read rather than assumed, so the test holds whichever way the
		// switch begins.
		boolean optedOut = optOut.isChecked();
		optOut.performClick();
		idle();
		// The expected status depends on the starting state: 2 when the switch started checked, 1
		// when it started unchecked.
		assertEquals(optedOut ? 2 : 1, TweetyBird.getLocalConsent(privacy).getAppConsentStatus());
		assertTrue(optOut.isEnabled());

		// The manifest's consent sync job sends the new state to the reporting server.
		TweetyBirdConsentSyncJobService sync = Robolectric.buildService(TweetyBirdConsentSyncJobService.class).create().get();
		// The sync job is started directly with null parameters, and its upload is polled for
		// because it finishes off the main thread.
		sync.onStartJob(null);
		assertTrue(idleUntil(() -> server.getConsents().size() == 1));

		privacy.finish();
		// A fresh activity built from the same intent must show the flipped state, which it can
		// only get from what was stored.
		privacy = Robolectric.buildActivity(PreferencePrivacyActivity.class, privacyIntent).setup().get();
		idle();
		assertEquals(!optedOut, ((Switch) privacy.findViewById(R.id.opt_out_switch)).isChecked());
	}
}

package com.weltaza.astro.preference;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Switch;

import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.TweetyBird;

import static com.weltaza.astro.AppTests.idle;
import static com.weltaza.astro.AppTests.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy settings from the settings screen: the opt-out switch goes through the usage-data SDK's
 * consent and is kept for the next opening.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	@Test
	public void optOutIsKept() throws Exception {
		MainActivity2 main = startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findPreference("privacy_and_data").performClick(settings.getPreferenceScreen());
		Intent privacyIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(PreferencePrivacyActivity.class.getName(), privacyIntent.getComponent().getClassName());

		PreferencePrivacyActivity privacy = Robolectric.buildActivity(PreferencePrivacyActivity.class, privacyIntent).setup().get();
		idle();
		Switch optOut = privacy.findViewById(R.id.opt_out_switch);
		boolean optedOut = optOut.isChecked();
		optOut.performClick();
		idle();
		assertEquals(optedOut ? 2 : 1, TweetyBird.getLocalConsent(privacy).getAppConsentStatus());
		assertTrue(optOut.isEnabled());

		privacy.finish();
		privacy = Robolectric.buildActivity(PreferencePrivacyActivity.class, privacyIntent).setup().get();
		idle();
		assertEquals(!optedOut, ((Switch) privacy.findViewById(R.id.opt_out_switch)).isChecked());
	}
}

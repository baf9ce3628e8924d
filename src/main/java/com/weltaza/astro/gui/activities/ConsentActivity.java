/*
 * Runs the terms and data-consent flow, holding one DataConsentState that the consent fragments
 * read and change through HomeCallbacks. onCreate loads the stored state, or builds a fresh one,
 * and puts in the fragment for a new or an existing user. The fragments record answers through
 * setPrimaryEnabled and setSecondaryEnabled. onReset then sends the state through TweetyBird and
 * ends the activity only once that succeeds.
 */
package com.weltaza.astro.gui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.weltaza.astro.R;

import unnamed.AnalyticsEvent;
import unnamed.AppLog;
import unnamed.BaseAppCompatActivity;
import unnamed.ConsentCallback;
import unnamed.DataConsentHelper;
import unnamed.DataConsentState;
import unnamed.ExistingUsersConsentFragment;
import unnamed.HomeCallbacks;
import unnamed.MobilePlatformsManager;
import unnamed.SeparatedConsentFragment;
import unnamed.TweetyBird;

/**
 * Terms and data consent. A new user (extra is.new.user, the launcher's first start) answers the
 * intelligence and app consent panels; an existing user (the consent notification) first sees a
 * notice of the changes. The answers are stored through TweetyBird; the result is RESULT_OK once
 * they are stored.
 */
public class ConsentActivity extends BaseAppCompatActivity implements HomeCallbacks {

	public static final String EXTRA_IS_NEW_USER = "is.new.user";

	/**
	 * The single state that the fragments edit through getLoader and the setters, and that onReset
	 * sends.
	 */
	private DataConsentState consent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consent);

		consent = TweetyBird.getLocalConsent(this);
		// No stored state: a fresh one is started and given the device id.
		if (consent == null) {
			consent = new DataConsentState();
			consent.parseMobileCountryCode(TweetyBird.getDeviceId(this));
		}

		// Only on first creation; after recreation the fragment manager restores the fragment, so
		// it is not added twice and the start event is not logged again.
		if (savedInstanceState == null) {
			// A missing extra counts as a new user.
			boolean isNewUser = getIntent().getBooleanExtra(EXTRA_IS_NEW_USER, true);
			MobilePlatformsManager.getInstance().logEvent(isNewUser
					? AnalyticsEvent.EVENT_ON_BOARDING_STARTED_NEW_USER
					: AnalyticsEvent.EVENT_ON_BOARDING_STARTED_EXISTING_USER);
			Fragment fragment = isNewUser
					? SeparatedConsentFragment.newInstance()
					: ExistingUsersConsentFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, fragment)
					.commit();
		}
	}

	@Override
	public DataConsentState getLoader() {
		return consent;
	}

	@Override
	public void setPrimaryEnabled(boolean primaryEnabled) {
		// true is stored as 2 and false as 1.
		consent.setAppConsentStatus(primaryEnabled ? 2 : 1);
		MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_APP_CONSENT);
	}

	@Override
	public void setSecondaryEnabled(boolean secondaryEnabled) {
		consent.setIntelligenceConsentStatus(secondaryEnabled ? 2 : 1);
		MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_INTEL_CONSENT);
	}

	@Override
	public void setVisibleState(boolean inProgress) {
		findViewById(R.id.progress).setVisibility(inProgress ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stores the answers; once stored, the activity ends with RESULT_OK.
	 */
	@Override
	public void onReset() {
		AppLog.info("ConsentActivity", "consent: " + consent);
		setVisibleState(true);
		// The result comes back later through the callback; the progress view stays up until it
		// arrives.
		TweetyBird.updateConsent(this, consent, new ConsentCallback() {
			@Override
			public void onSuccess() {
				// The properties are the strings "true" or "false".
				MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase,
						"AppConsent", String.valueOf(DataConsentHelper.isAppDataGranted(consent)));
				MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase,
						"IntelConsent", String.valueOf(DataConsentHelper.isIntelligenceGranted(consent)));
				MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_ACCEPTED_TOS_PP);
				setVisibleState(false);
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onFailure() {
				// On failure the activity stays open with the answers unchanged, so onReset can be
				// triggered again.
				setVisibleState(false);
				Toast.makeText(ConsentActivity.this, R.string.consent_state_update_failed_toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// A SeparatedConsentFragment gets the Back press first; when it consumes the press, the
		// activity stays.
		if (fragment instanceof SeparatedConsentFragment && ((SeparatedConsentFragment) fragment).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}

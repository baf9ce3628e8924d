package com.weltaza.astro.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.analytics.weltaza.EventKeys;
import com.weltaza.astro.analytics.weltaza.MAServ;
import com.weltaza.astro.util.EulaStatus;

import java.util.UUID;

import unnamed.AnalyticsEvent;
import unnamed.AppLog;
import unnamed.AppUtil;
import unnamed.AppOpsUtil;
import unnamed.BaseAppCompatActivity;
import unnamed.DataConsentState;
import unnamed.MobilePlatformsManager;
import unnamed.TweetyBird;
import unnamed.UapGateFragment;
import unnamed.UapListener;

/**
 * The app's start. Every start sets up the usage-data SDK and the mobile platforms with the
 * install's guid. The first start then runs the terms and consent step (ConsentActivity) and the
 * usage access onboarding (UapGateFragment), records the start as done (eula.accepted = 2 in the
 * "firststart" preferences), reports the install (MAServ) and opens MainActivity2; later starts open
 * MainActivity2 at once.
 */
public class LauncherActivity extends BaseAppCompatActivity implements UapListener {

	private static final String TAG = "LauncherActivity";
	private static final int REQUEST_CONSENT = 1;

	private UapGateFragment gateFragment;
	/** Set when the user went to the usage access settings; checked on return. */
	private boolean settingsOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences firstStart = EulaStatus.getFirstStartPrefs(this);
		String guid = firstStart.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			firstStart.edit().putString("guid", guid).apply();
		}
		TweetyBird.start(getApplicationContext(), guid);

		DataConsentState consent = TweetyBird.getLocalConsent(this);
		if (consent == null) {
			consent = new DataConsentState();
			consent.parseMobileCountryCode(TweetyBird.getDeviceId(this));
		}
		MobilePlatformsManager.getInstance().initialize(getApplicationContext(), guid,
				consent.getMobileCountryCode(), consent);

		if (EulaStatus.getEulaStatus(this) == EulaStatus.EULA_STATUS_ACCEPTED) {
			openMain();
			return;
		}

		setContentView(R.layout.activity_launcher);
		if (savedInstanceState == null) {
			MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_START);
			Intent consentIntent = new Intent(this, ConsentActivity.class);
			consentIntent.putExtra(ConsentActivity.EXTRA_IS_NEW_USER, true);
			startActivityForResult(consentIntent, REQUEST_CONSENT);
		} else {
			gateFragment = (UapGateFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CONSENT) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			// The terms were not accepted: the start stays undone and the app closes.
			AppLog.info(TAG, "consent step left without accepting");
			finish();
			return;
		}
		showUsageAccessStep();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (settingsOpened) {
			settingsOpened = false;
			if (isAccessGranted()) {
				MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_UAP_GRANTED);
				completeStart();
			} else {
				gateFragment.showPermissionFailed();
			}
		}
	}

	/**
	 * Shown only while usage access is missing and the device has its settings screen.
	 */
	private void showUsageAccessStep() {
		if (!com.weltaza.astro.util.AstroUtils.canRequestUsageAccess(this)) {
			completeStart();
			return;
		}
		String gateStatus = MobilePlatformsManager.getInstance().getString(
				MobilePlatformsManager.PlatformType.Firebase, "uap_gate_status", "soft");
		gateFragment = UapGateFragment.newInstance(true, gateStatus);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, gateFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onUapEvent(AnalyticsEvent event) {
		MobilePlatformsManager.getInstance().logEvent(event);
	}

	@Override
	public void onGateButton(GateButton pressed) {
		switch (pressed) {
			case UapSettingsButton:
				if (isAccessGranted()) {
					completeStart();
				} else {
					settingsOpened = true;
				}
				break;
			case NotNowButton:
				completeStart();
				break;
		}
	}

	private boolean isAccessGranted() {
		return !AppOpsUtil.lacksUsageStatsAccess(this);
	}

	private void completeStart() {
		EulaStatus.acceptEula(EulaStatus.getFirstStartPrefs(this));
		MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_ALL_SET);
		// the install report, once: the first start is done only here
		startService(new Intent(this, MAServ.class)
				.putExtra(EventKeys.EventKey.TITLE.toString(), "install")
				.putExtra(EventKeys.EventKey.DESCRIPTION.toString(), AppUtil.getInstallerPackage(this, getPackageName())));
		openMain();
	}

	private void openMain() {
		Intent intent = new Intent(this, MainActivity2.class);
		startActivity(intent);
		finish();
	}
}

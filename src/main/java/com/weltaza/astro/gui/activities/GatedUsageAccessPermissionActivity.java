package com.weltaza.astro.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltaza.astro.R;

import unnamed.AnalyticsEvent;
import unnamed.AppOpsUtil;
import unnamed.BaseAppCompatActivity;
import unnamed.MobilePlatformsManager;
import unnamed.UapGateFragment;
import unnamed.UapListener;

/**
 * Asks for usage access through UapGateFragment. Extras: extra.uap.gate.status ("hard" hides Not
 * Now, "soft") and extra.to.app.manager. Ends with RESULT_OK once access is granted (the result
 * then carries extra.to.app.manager), or RESULT_CANCELED on Not Now or back. Started with request
 * code 10, which AstroActivity.onActivityResult handles.
 */
public class GatedUsageAccessPermissionActivity extends BaseAppCompatActivity implements UapListener {

	private UapGateFragment gateFragment;
	/** Set when the user went to the usage access settings; checked on return. */
	private boolean settingsOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uap_gate);

		if (savedInstanceState == null) {
			String gateStatus = getIntent().getStringExtra("extra.uap.gate.status");
			gateFragment = UapGateFragment.newInstance(false, gateStatus != null ? gateStatus : "soft");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, gateFragment)
					.commit();
		} else {
			gateFragment = (UapGateFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (settingsOpened) {
			settingsOpened = false;
			if (isAccessGranted()) {
				finishWithResult(Activity.RESULT_OK);
			} else {
				gateFragment.showPermissionFailed();
			}
		}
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
					finishWithResult(Activity.RESULT_OK);
				} else {
					settingsOpened = true;
				}
				break;
			case NotNowButton:
				finishWithResult(Activity.RESULT_CANCELED);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(Activity.RESULT_CANCELED);
	}

	private boolean isAccessGranted() {
		return !AppOpsUtil.lacksUsageStatsAccess(this);
	}

	private void finishWithResult(int resultCode) {
		Intent data = new Intent();
		if (resultCode == Activity.RESULT_OK) {
			data.putExtra("extra.to.app.manager", getIntent().getBooleanExtra("extra.to.app.manager", false));
		}
		setResult(resultCode, data);
		finish();
	}
}

/*
 * Shows a single switch that, when on, means the user opts out of the primary consent setting. The
 * fragment is created through newInstance, which passes the consent state in its arguments, and
 * the switch starts on when the app consent status is 1. Each change made while the host is
 * attached flips the primary setting and resets the host.
 */
package com.weltaza.astro.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.weltaza.astro.R;

import unnamed.AnalyticsEvent;
import unnamed.MobilePlatformsManager;
import unnamed.DataConsentState;

public class PrivacyFragment extends PrivacyOptFragment {

	private DataConsentState consentState;

	public static PrivacyFragment newInstance(DataConsentState consentState) {
		Bundle args = new Bundle();
		args.putParcelable("arg.data.consent.state", consentState);
		PrivacyFragment f = new PrivacyFragment();
		f.setArguments(args);

		return f;
	}

	public PrivacyFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("arg.data.consent.state")) {
			consentState = arguments.getParcelable("arg.data.consent.state");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.preference_privacy_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		optOutSwitch = (Switch)view.findViewById(R.id.opt_out_switch);
		// The state is set before the next line attaches the listener, so the initial value is not
		// reported as a change; onResume later installs a fresh listener.
		optOutSwitch.setChecked(consentState.getAppConsentStatus() == 1);
		optOutSwitch.setOnCheckedChangeListener(createListener());

	}

	CompoundButton.OnCheckedChangeListener createListener() {
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (host != null) {
					// Example: switching on logs an opt-out and disables the primary setting;
					// switching off enables it and logs no event.
					if (isChecked)
						MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY_OPT_OUT);
					host.setPrimaryEnabled(!isChecked);
					host.onReset();
				}
			}
		};
	}
}

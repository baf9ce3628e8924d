/*
 * Shows a privacy screen with policy and terms links and one switch tied to the secondary consent
 * setting. The fragment is built through newInstance, which puts the consent state into its
 * arguments for onCreate to read back. The switch starts on when the intelligence consent status
 * is 2, and the base class attaches the listener in onResume. Turning the switch off asks for
 * confirmation, and only the dialog's stop button logs the opt-out, disables the setting and
 * resets the host.
 */
package com.weltaza.astro.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class PrivacyExplicitFragment extends PrivacyOptFragment {

	private DataConsentState consentState;

	public static PrivacyExplicitFragment newInstance(DataConsentState consentState) {
		Bundle args = new Bundle();
		args.putParcelable("arg.data.consent.state", consentState);
		PrivacyExplicitFragment f = new PrivacyExplicitFragment();
		f.setArguments(args);

		return f;
	}

	public PrivacyExplicitFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without this argument consentState stays null and onViewCreated throws, so callers
		// should create the fragment through newInstance.
		if (arguments != null && arguments.containsKey("arg.data.consent.state")) {
			consentState = arguments.getParcelable("arg.data.consent.state");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.preference_privacy_explicit_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.privacy_policy_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl("http://www.vendor.example/privacy-policy-eu/");
			}
		});
		view.findViewById(R.id.terms_of_use_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl("http://www.vendor.example/terms-of-service-eu/");
			}
		});



		optOutSwitch = (Switch)view.findViewById(R.id.opt_out_switch);
		// The state is set before any listener is attached (that happens in onResume), so this
		// initial value is not reported as a change.
		optOutSwitch.setChecked(consentState.getIntelligenceConsentStatus() == 2);

	}



	CompoundButton.OnCheckedChangeListener createListener() {
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					// The switch stays off while the dialog is open; only Cancel or dismissing the
					// dialog turns it back on.
					confirmOptOut();
				} else if (host != null) {
					// Turning the switch back on, including when Cancel or dismissing the dialog
					// rechecks it, re-enables the secondary setting and resets the host.
					host.setSecondaryEnabled(true);
					host.onReset();
				}
			}
		};
	}

	/**
	 * Hands the address to any activity that handles ACTION_VIEW; startActivity throws if none
	 * does.
	 */
	private void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	private void confirmOptOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.Consent_Stop_Collection_Title);
		builder.setMessage(R.string.Consent_Stop_Collection_Body);
		builder.setPositiveButton(R.string.Consent_Stop_Collection_Stop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// host is null while the fragment is paused, so pressing stop then only closes the
				// dialog.
				if (host != null) {
					MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY_OPT_OUT);
					host.setSecondaryEnabled(false);
					host.onReset();
				}
			}
		});

		builder.setNegativeButton(R.string.Consent_Stop_Collection_Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				optOutSwitch.setChecked(true);
				// cancel() also fires the cancel listener, whose setChecked(true) changes nothing
				// because the switch is already on.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				optOutSwitch.setChecked(true);
			}
		});
		builder.create().show();
	}
}

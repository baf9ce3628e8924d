/*
 * Shows the usage-access permission gate and reports the user's choice. newInstance stores the
 * onboarding flag and gate status as arguments, onCreate reads them back, and onViewCreated uses
 * them to choose the texts and whether a not-now button exists. Both enable controls log
 * analytics, open the system usage-access settings when the device allows it and report the
 * settings button to the listener attached by the base class; the not-now button logs and reports
 * its own choice. The host can lock the buttons or swap the title to a failure message once the
 * view exists.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.util.AstroUtils;

public class UapGateFragment extends AbstractUapFragment {

	private boolean isOnboarding;
	private String gateStatus;
	private Button notNowButton;
	private Button goToUapButton;

	public static UapGateFragment newInstance(boolean isOnboarding, String gateStatus) {
		UapGateFragment fragment = new UapGateFragment();
		Bundle args = new Bundle();
		args.putBoolean("extra.is.onboarding", isOnboarding);
		args.putString("extra.uap.gate.status", gateStatus);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("extra.is.onboarding")) {
				isOnboarding = args.getBoolean("extra.is.onboarding");
			}
			// A missing status defaults to "none", which the view treats like any non-hard status:
			// good-news texts and a visible not-now button.
			gateStatus = args.getString("extra.uap.gate.status", "none");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uap_gate, container, false);

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView titleText = (TextView) view.findViewById(R.id.txt_uap_title);
		TextView uapExplainText1 = (TextView) view.findViewById(R.id.txt_uap_explain1);
		TextView uapExplainText2 = (TextView) view.findViewById(R.id.txt_uap_explain2);
		notNowButton = (Button) view.findViewById(R.id.btn_not_now);
		goToUapButton = (Button) view.findViewById(R.id.btn_go_to_uap);
		View uapView = view.findViewById(R.id.uap_view);

		// A "hard" gate, compared ignoring case, hides the not-now button below; only here do the
		// title and explanations depend on onboarding, while other statuses show the good-news
		// texts with an OK-continue button.
		if (gateStatus.equalsIgnoreCase("hard")) {
			if (isOnboarding) {
				titleText.setText(R.string.lets_get_started);
				uapExplainText1.setText(R.string.UsagePermissionInstallExplanation);
				uapExplainText2.setText(R.string.UsagePermissionInstallExplanationSwitch);
			} else {
				titleText.setText(R.string.UsagePermissionGoodNews);
				uapExplainText1.setText(R.string.UsagePermissionGoodNewsExplanation1);
				uapExplainText2.setText(R.string.UsagePermissionGoodNewsExplanation2);
			}
			goToUapButton.setText(R.string.go_to_settings);
		} else {
			titleText.setText(R.string.UsagePermissionGoodNews);
			uapExplainText1.setText(R.string.UsagePermissionGoodNewsExplanation1);
			uapExplainText2.setText(R.string.UsagePermissionGoodNewsExplanation2);
			goToUapButton.setText(R.string.ok_continue);
		}

		goToUapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onUapEnableClicked();
			}
		});

		// Tapping the whole uap_view area does the same as the go-to button.
		uapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onUapEnableClicked();
			}
		});

		if ("hard".equalsIgnoreCase(gateStatus)) {
			notNowButton.setVisibility(View.GONE);
		} else {
			notNowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Onboarding and app-manager flows log the not-now choice under different
					// listener events and analytics contexts before reporting NotNowButton.
					if (isOnboarding) {
						listener.onUapEvent(AnalyticsEvent.EVENT_ON_BOARDING_UAP_NOT_NOW);
						MobilePlatformsManager.getInstance().logEventWithContext(AnalyticsEvent.EVENT_UAP_NOT_NOW, MobilePlatformsManager.EventContext.ONBOARDING);
					} else {
						listener.onUapEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP_NOT_NOW);
						MobilePlatformsManager.getInstance().logEventWithContext(AnalyticsEvent.EVENT_UAP_NOT_NOW, MobilePlatformsManager.EventContext.APP_MANAGER);
					}
					listener.onGateButton(UapListener.GateButton.NotNowButton);
				}
			});
		}
	}

	/**
	 * The buttons exist only after onViewCreated, so calls made before then do nothing.
	 */
	public void setButtonsEnabled(boolean enabled) {
		if (notNowButton != null) {
			notNowButton.setClickable(enabled);
			notNowButton.setEnabled(enabled);
		}
		if (goToUapButton != null) {
			goToUapButton.setClickable(enabled);
			goToUapButton.setEnabled(enabled);
		}
	}

	public void showPermissionFailed() {
		// getView() is only non-null between onCreateView and onDestroyView, so this must be
		// called while the view exists.
		TextView titleText = (TextView)getView().findViewById(R.id.txt_uap_title);
		titleText.setText(R.string.UsagePermissionFailedStart);
	}

	private void onUapEnableClicked() {
		if (isOnboarding) {
			listener.onUapEvent(AnalyticsEvent.EVENT_ON_BOARDING_UAP_ENABLE);
			MobilePlatformsManager.getInstance().logEventWithContext(AnalyticsEvent.EVENT_UAP_ENABLE, MobilePlatformsManager.EventContext.ONBOARDING);
		} else {
			listener.onUapEvent(AnalyticsEvent.EVENT_APP_MANAGER_UAP_ENABLE);
			MobilePlatformsManager.getInstance().logEventWithContext(AnalyticsEvent.EVENT_UAP_ENABLE, MobilePlatformsManager.EventContext.APP_MANAGER);
		}

		// Settings open only when AstroUtils.canRequestUsageAccess allows it, but the listener is
		// told UapSettingsButton either way.
		if (AstroUtils.canRequestUsageAccess(getActivity())) {
			openUsageAccessSettings();
		}
		listener.onGateButton(UapListener.GateButton.UapSettingsButton);
	}

	private void openUsageAccessSettings() {
		Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

		// Fall back to the settings activity directly when the action can't be resolved
		if (settingsIntent.resolveActivity(getActivity().getPackageManager()) == null) {
			settingsIntent = new Intent().setClassName("com.android.settings",
					"com.android.settings.Settings$UsageAccessSettingsActivity");
		}

		// Start failures are logged and swallowed, so onUapEnableClicked still goes on to report
		// the button to the listener.
		try {
			startActivity(settingsIntent);
		} catch (ActivityNotFoundException e) {
			AppLog.error("OBUAPFragment", "Caught a ActivityNotFoundException. Can't start app usage settings activity: ", e);
		} catch (java.lang.SecurityException e) {
			AppLog.error("OBUAPFragment", "Caught a SecurityException. Can't start app usage settings activity: ", e);
		}
	}

	/**
	 * Runs from the base onCreate once per process and again each time the page becomes visible
	 * with a listener; it reports the onboarding event and context in both flows.
	 */
	@Override
	public void onFirstVisible() {
		listener.onUapEvent(AnalyticsEvent.EVENT_ON_BOARDING_UAP);
		MobilePlatformsManager.getInstance().logEventWithContext(AnalyticsEvent.EVENT_UAP, MobilePlatformsManager.EventContext.ONBOARDING);
	}
}

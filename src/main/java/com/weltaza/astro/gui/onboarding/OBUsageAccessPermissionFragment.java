/*
 * Onboarding screen that asks the user for usage access permission and passes whether it is shown
 * during onboarding on to the permission dialog. The flag travels from newInstance through the
 * fragment arguments into isOnboarding in onCreate, and showUapPermissionDialog hands it to the
 * dialog. The two buttons exist only after onViewCreated, so setButtonsEnabled checks each for
 * null.
 */
package com.weltaza.astro.gui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltaza.beta_astro.R;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsManager;
import unnamed.AnalyticsSource;
import unnamed.UapPermissionDialogFragment;
import unnamed.UapPermissionListener;

public class OBUsageAccessPermissionFragment extends OnboardingBaseFragment {

    private Button notNowButton;
    private Button goToUapButton;
    /**
     * Stays false unless the arguments carry the flag; showUapPermissionDialog reads it when
     * building the dialog.
     */
    boolean isOnboarding;

    /**
     * The flag is stored in the arguments bundle rather than a field, so it is still there when
     * the system recreates the fragment and onCreate reads it back.
     */
    public static OBUsageAccessPermissionFragment newInstance(boolean isOnboarding) {
        OBUsageAccessPermissionFragment fragment = new OBUsageAccessPermissionFragment();

        Bundle args = new Bundle();
        args.putBoolean("extra.is.onboarding", isOnboarding);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // A fragment created without newInstance has no arguments, so this check keeps the default
        // of false instead of failing.
        if (null != args && args.containsKey("extra.is.onboarding")) {
            isOnboarding = args.getBoolean("extra.is.onboarding");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_on_boarding_uap, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goToUapButton = (Button) view.findViewById(R.id.btn_go_to_uap);
        // Each click listener gets this fragment, so it can reach the fragment's members such as
        // showUapPermissionDialog.
        goToUapButton.setOnClickListener(new GoToUapClickListener(this));

        notNowButton = (Button) view.findViewById(R.id.btn_not_now);
        notNowButton.setOnClickListener(new NotNowClickListener(this));
    }

    /**
     * May be called before the view exists or after it is gone; the null checks make that a no-op
     * for whichever button is missing.
     */
    public void setButtonsEnabled(boolean isEnabled) {
        if(notNowButton != null){
            notNowButton.setClickable(isEnabled);
            notNowButton.setEnabled(isEnabled);
        }

        if(goToUapButton != null) {
            goToUapButton.setClickable(isEnabled);
            goToUapButton.setEnabled(isEnabled);
        }
    }

    /**
     * Creates and displays dialog allowing user to accept/reject the UAP permission dialog
     */
    final void showUapPermissionDialog() {
        UapPermissionDialogFragment uapPermFragment =
                UapPermissionDialogFragment.newInstance(isOnboarding);
        // The host activity must implement UapPermissionListener, or this cast throws
        // ClassCastException.
        uapPermFragment.setListener((UapPermissionListener)getActivity());
        uapPermFragment.show(getFragmentManager(), "UapPermission");
    }

    @Override
    public void trackScreenShown() {
        // Two events go out: one through the inherited tracker and one through the shared
        // AnalyticsManager, tagged with the onboarding source.
        analyticsTracker.trackEvent(AnalyticsEvent.EVENT_ON_BOARDING_UAP);
        AnalyticsManager.getInstance().trackEvent(AnalyticsEvent.EVENT_UAP, AnalyticsSource.ONBOARDING);
    }
}

/*
 * Screen for viewing and changing data-consent choices. Each resume reloads the local consent
 * state. The first resume shows the explicit-consent fragment when consent is required, and the
 * plain privacy fragment otherwise. The fragment's switches edit the consent object through the
 * two setters, and onReset sends it with updateConsent, showing progress until the callback
 * answers.
 */
package com.weltaza.astro.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.weltaza.astro.R;

import unnamed.ConsentCallback;
import unnamed.DataConsentHelper;
import unnamed.DataConsentState;
import unnamed.BaseAppCompatActivity;
import unnamed.HomeCallbacks;
import unnamed.MobilePlatformsManager;
import unnamed.TweetyBird;

public class PreferencePrivacyActivity extends BaseAppCompatActivity implements HomeCallbacks {

    private DataConsentState consent;
    private PrivacyOptFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Loaded before initFragment so that a newly made fragment receives the current state.
        consent = TweetyBird.getLocalConsent(this);

        initFragment();
    }

    @Override
    public DataConsentState getLoader() {
        return consent;
    }

    @Override
    public void setVisibleState(boolean inProgress) {
        findViewById(R.id.progress).setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    private void initFragment() {

        // The null check keeps later resumes from replacing the fragment already shown.
        if (fragment == null) {
            if (DataConsentHelper.requiresConsent(consent)) {
                fragment = PrivacyExplicitFragment.newInstance(consent);
            } else {
                fragment = PrivacyFragment.newInstance(consent);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public void setPrimaryEnabled(boolean checked) {
        // Status is 2 when the switch is on and 1 when it is off; nothing is sent until onReset.
        consent.setAppConsentStatus(checked ? 2 : 1);
    }

    @Override
    public void setSecondaryEnabled(boolean checked) {
        consent.setIntelligenceConsentStatus(checked ? 2 : 1);
    }

    @Override
    public void onReset() {
        // Marks the fragment as updating and shows progress before the update call.
        fragment.beginUpdate();
        setVisibleState(true);
        TweetyBird.updateConsent(this, consent, new ConsentCallback() {
            @Override
            public void onSuccess() {
                // On success, the granted flags are stored as Firebase user properties, as the
                // strings true or false.
                MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase,
                        "AppConsent",
                        String.valueOf(DataConsentHelper.isAppDataGranted(consent))
                );

                MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase,
                        "IntelConsent",
                        String.valueOf(DataConsentHelper.isIntelligenceGranted(consent))
                );
                fragment.endUpdate();
                setVisibleState(false);
            }

            @Override
            public void onFailure() {
                // Hides progress, shows a toast and has the fragment revert its switch.
                setVisibleState(false);
                Toast.makeText(PreferencePrivacyActivity.this, R.string.consent_state_update_failed_toast, Toast.LENGTH_LONG).show();
                fragment.revertSwitch();
            }
        });
    }
}

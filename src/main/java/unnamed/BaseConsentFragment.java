/*
 * Shared base for the consent screens. It builds consent text with clickable privacy-policy and
 * terms-of-service spans, logs an analytics event when either link is tapped, and reaches the
 * hosting activity through HomeCallbacks. The host is picked up in onResume and dropped in
 * onPause, so subclasses can use it only while the fragment is resumed. A subclass sets
 * consentPending while a decision is still open. Leaving the screen in that state turns both
 * consents off, marks consent as needed on the loader, resets the host and records both consent
 * user properties as false.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.util.StringUtils;

import java.util.Locale;

public abstract class BaseConsentFragment extends Fragment implements StringUtils.LinkListener {
    /**
     * Set only between onResume and onPause, and only when the activity implements HomeCallbacks;
     * subclass handlers check it for null before using it.
     */
    protected HomeCallbacks consentHost;
    /**
     * True while this screen's consent decision is still open; onPause reads it to decide whether
     * to revoke consent.
     */
    protected boolean consentPending;

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof HomeCallbacks) {
            consentHost = (HomeCallbacks) getActivity();
        }
    }

    @Override
    public void onPause() {
        // A decision still pending when the screen is left counts as a refusal: both switches go
        // off, consent is required again, and both analytics properties get the string false.
        if (consentPending) {
            consentHost.setSecondaryEnabled(false);
            consentHost.setPrimaryEnabled(false);
            consentHost.getLoader().setConsentNeeded(true);
            consentHost.onReset();
            MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase,"IntelConsent",String.valueOf(false));
            MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase,"AppConsent",String.valueOf(false));


        }

        // Cleared so that no click handler reaches the activity once the fragment is no longer
        // resumed.
        consentHost = null;

        super.onPause();
    }

    /**
     * Passes this fragment as the LinkListener, so taps on the span arrive in onLinkClicked.
     */
    private ClickableSpan getLinkSpan(String href) {
        return StringUtils.createLinkSpan(getActivity(), href, this);
    }

    /**
     * Formats the agree sentence with the two link labels, finds each label by its first
     * occurrence, and spans exactly its characters. Because the spans are INCLUSIVE_EXCLUSIVE,
     * text inserted at a link's start joins the link but text inserted at its end does not.
     */
    protected Spannable buildConsentText() {
        final String privPolicyText = getString(R.string.Consent_Agree_PP);
        final String tosText = getString(R.string.Consent_Agree_Tos);
        final String agreeText = String
                .format(Locale.getDefault(), getString(R.string.Consent_Agree), privPolicyText,
                        tosText);

        final Spannable agreeSpan = new SpannableString(agreeText);

        // Set PP text
        final int ppIndex = agreeText.indexOf(privPolicyText);
        final ClickableSpan ppSpan = getLinkSpan(
                "http://www.vendor.example/privacy-policy-eu/");
        agreeSpan
                .setSpan(ppSpan, ppIndex, ppIndex + privPolicyText.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Set TOS text
        final int tosIndex = agreeText.indexOf(tosText);
        final ClickableSpan tosSpan = getLinkSpan(
                "http://www.vendor.example/terms-of-service-eu/");
        agreeSpan.setSpan(tosSpan, tosIndex, tosIndex + tosText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return agreeSpan;
    }

    /**
     * When isPrior is true, it uses the first-time title and leaves out the changes notice;
     * otherwise the changes paragraph comes first. Paragraphs are joined with blank lines, and the
     * last one is the formatted PP/TOS sentence, whose labels are located with indexOf on the
     * whole built text.
     */
    protected void setupConsentText(View container, boolean isPrior) {
        //Title
        TextView txtTitle = (TextView) container.findViewById(R.id.txt_title);
        txtTitle.setText(
                isPrior ? R.string.Consent_Before_Started : R.string.Consent_Continue_Title);

        //Description text
        TextView txtPpTos = (TextView) container.findViewById(R.id.txt_pp_tos);
        final String ppText = getString(R.string.Consent_PP_Tos_PP);
        final String tosText = getString(R.string.Consent_PP_Tos_Tos);
        StringBuilder builder = new StringBuilder();

        //Changes notice
        if (!isPrior) {
            builder.append(getString(R.string.Consent_PP_Tos_Changes));
            builder.append("\n\n");
        }

        builder.append(getString(R.string.Consent_Astro_Android_Body));
        builder.append("\n\n");
        builder.append(
                String.format(Locale.getDefault(), getString(R.string.Consent_PP_Tos), ppText,
                        tosText));

        final Spannable ppTosSpan = new SpannableString(builder);

        // Set PP text
        final int ppIndex = builder.indexOf(ppText);
        final ClickableSpan ppSpan = getLinkSpan(
                "http://www.vendor.example/privacy-policy-eu/");
        ppTosSpan
                .setSpan(ppSpan, ppIndex, ppIndex + ppText.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Set TOS text
        final int tosIndex = builder.indexOf(tosText);
        final ClickableSpan tosSpan = getLinkSpan(
                "http://www.vendor.example/terms-of-service-eu/");
        ppTosSpan.setSpan(tosSpan, tosIndex, tosIndex + tosText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        txtPpTos.setMovementMethod(LinkMovementMethod.getInstance());
        txtPpTos.setText(ppTosSpan);
    }

    /**
     * Only the two consent links are logged, and the match is on the exact href string; any other
     * link falls through the switch without effect.
     */
    @Override
    public void onLinkClicked(String link) {
        switch (link) {
            case "http://www.vendor.example/privacy-policy-eu/":
                MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_CLICKED_EU_PP);
                break;
            case "http://www.vendor.example/terms-of-service-eu/":
                MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_ON_BOARDING_CLICKED_EU_TOS);
                break;
        }
    }
}

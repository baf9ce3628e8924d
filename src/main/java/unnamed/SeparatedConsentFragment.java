/*
 * Runs a two-panel consent screen: an intel consent panel and an app consent panel that slide
 * horizontally by the width of the root view. Answering the intel panel sets the secondary switch
 * and slides to the app panel, which shows a plea text if intel was denied; tapping the plea
 * slides back. Allowing app consent sets the primary switch and resets the host. isAnimating
 * blocks button handling and back presses while a slide runs, and the width measured on the first
 * layout is the slide distance.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.weltaza.astro.R;

public class SeparatedConsentFragment extends BaseConsentFragment {
    private View intelConsentContainer;
    private View appConsentContainer;
    /**
     * Visible only on the app panel after intel was denied; onBackPressed checks its visibility.
     */
    private View pleadText;
    /**
     * Root view width in pixels, taken from the first global layout; it is 0 until then, so a
     * slide started earlier would move nothing.
     */
    private int containerWidth = 0;
    /**
     * True from the start of a slide until the intel animation's onAnimationEnd; it guards the
     * button handlers and back handling.
     */
    private boolean isAnimating = false;

    public static SeparatedConsentFragment newInstance() {
        return new SeparatedConsentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_consent_separated_ungated, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Description Text
        setupConsentText(view, true);

        setupIntelConsent(view);
        setupAppConsent(view);

        // Runs once, after the first layout pass when sizes are known, and then removes itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = view.getViewTreeObserver();

                matchContainerHeights(); //Ensure that both containers match height
                containerWidth = view.getWidth();

                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setupIntelConsent(View view) {
        intelConsentContainer = view.findViewById(R.id.container_intel_consent);

        view.findViewById(R.id.btn_intel_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onIntelConsent(true);
            }
        });

        view.findViewById(R.id.btn_intel_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onIntelConsent(false);
            }
        });
    }

    private void setupAppConsent(View view) {
        appConsentContainer = view.findViewById(R.id.container_app_consent);

        pleadText = view.findViewById(R.id.txt_plead);

        TextView appConsent = (TextView) view.findViewById(R.id.txt_app_consent);
        appConsent.setMovementMethod(LinkMovementMethod.getInstance());
        appConsent.setText(buildConsentText());

        pleadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateToIntelConsent();
            }
        });

        view.findViewById(R.id.btn_app_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAppConsentAllowed();
            }
        });
    }

    private void onIntelConsent(boolean allowed) {
        // Ignored when the fragment is not resumed or a slide is running. A deny passes
        // shouldPlead true, so the app panel shows the plea text.
        if (consentHost != null && !isAnimating) {
            consentHost.setSecondaryEnabled(allowed);
            animateToAppConsent(!allowed); //Alert when we reject
        }
    }

    private void onAppConsentAllowed() {
        // Uses the same guards as onIntelConsent.
        if (consentHost != null && !isAnimating) {
            consentHost.setPrimaryEnabled(true);
            consentHost.onReset();
        }
    }

    /**
     * Puts the intel panel one width to the left and the app panel at 0, makes both visible, then
     * slides both right by one width over 200 ms. Only the intel animation has the end listener,
     * which hides the app panel and plea text and clears isAnimating. For example, a width of 1080
     * moves intel from -1080 to 0 and app from 0 to 1080.
     */
    private void animateToIntelConsent() {
        isAnimating = true;

        appConsentContainer.setTranslationX(0f);
        intelConsentContainer.setTranslationX(-containerWidth);

        appConsentContainer.setVisibility(View.VISIBLE);
        intelConsentContainer.setVisibility(View.VISIBLE);

        final DecelerateInterpolator intp = new DecelerateInterpolator(1);
        appConsentContainer.animate()
                .translationX(containerWidth)
                .setDuration(200L)
                .setInterpolator(intp);

        intelConsentContainer.animate()
                .translationX(0f)
                .setDuration(200L)
                .setInterpolator(intp)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        appConsentContainer.setVisibility(View.GONE);
                        intelConsentContainer.setVisibility(View.VISIBLE);
                        pleadText.setVisibility(View.GONE);

                        isAnimating = false;
                    }
                });
    }

    /**
     * Mirror of animateToIntelConsent: the app panel starts at plus one width and intel at 0, and
     * both slide left by one width. The plea visibility is set before the slide, so the plea moves
     * in with the panel.
     */
    private void animateToAppConsent(boolean shouldPlead) {
        isAnimating = true;

        appConsentContainer.setTranslationX(containerWidth);
        intelConsentContainer.setTranslationX(0f);

        appConsentContainer.setVisibility(View.VISIBLE);
        intelConsentContainer.setVisibility(View.VISIBLE);
        pleadText.setVisibility(shouldPlead ? View.VISIBLE : View.GONE);

        final DecelerateInterpolator intp = new DecelerateInterpolator(1);
        appConsentContainer.animate()
                .translationX(0f)
                .setDuration(200L)
                .setInterpolator(intp);

        intelConsentContainer.animate()
                .translationX(-containerWidth)
                .setDuration(200L)
                .setInterpolator(intp)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        appConsentContainer.setVisibility(View.VISIBLE);
                        intelConsentContainer.setVisibility(View.GONE);

                        isAnimating = false;
                    }
                });
    }

    /**
     * Gives both panels the taller measured height, so measured heights of 400 and 520 both become
     * 520.
     */
    private void matchContainerHeights() {
        final int height = Math
                .max(intelConsentContainer.getHeight(), appConsentContainer.getHeight());
        ViewGroup.LayoutParams layoutParams = appConsentContainer.getLayoutParams();
        layoutParams.height = height;
        layoutParams = intelConsentContainer.getLayoutParams();
        layoutParams.height = height;
    }

    /**
     * Returns true when the press is consumed: always during a slide, or when the plea text is
     * showing, in which case it slides back to the intel panel. Returning false leaves the press
     * to the caller.
     */
    public boolean onBackPressed() {
        if (isAnimating) {
            return true;
        }

        boolean result = false;
        if (pleadText.getVisibility() == View.VISIBLE) { //Return to the intel consent
            animateToIntelConsent();
            result = true;
        }
        return result;
    }
}

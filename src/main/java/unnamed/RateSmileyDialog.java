/*
 * First rate-the-app step: five smiley buttons and no labelled buttons. Each smiley plays its tap
 * animation, and when the animation ends the dialog dismisses and opens the next step. The two
 * happy faces lead to RateStoreDialog; the other three record DONTENJOYAPP and lead to
 * RateFeedbackDialog. Both follow-up dialogs are shown through the parent fragment's manager, so
 * this dialog has to be nested in a parent fragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.buttons.OnTapScaledButton;
import com.weltaza.astro.util.AstroUtils;

public class RateSmileyDialog extends RateAppBaseDialog {

    private OnTapScaledButton smileySadSuper,
            smileySad,
            smileyMiddle,
            smileyHappy,
            smileyHappySuper;

    public static RateSmileyDialog newInstance() {
        return new RateSmileyDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons(view);
    }

    @Override
    public int[] getButtonLabels() {
        // An empty array means no labelled buttons; the user chooses only through the smileys.
        return new int[0];
    }

    private void bindButtons(View view) {
        smileySadSuper = (OnTapScaledButton) view.findViewById(R.id.btn_smiley_sad_super);
        smileySad = (OnTapScaledButton) view.findViewById(R.id.btn_smiley_sad);
        smileyMiddle = (OnTapScaledButton) view.findViewById(R.id.btn_smiley_middle);
        smileyHappy = (OnTapScaledButton) view.findViewById(R.id.btn_smiley_happy);
        smileyHappySuper = (OnTapScaledButton) view.findViewById(R.id.btn_smiley_happy_super);

        // Each face gets its own highlight drawable for its tap animation.
        smileySadSuper.setAnimatingBackgroundResourceId(R.drawable.highlighted_sad_super);
        smileySad.setAnimatingBackgroundResourceId(R.drawable.highlighted_sad);
        smileyMiddle.setAnimatingBackgroundResourceId(R.drawable.highlighted_middle);
        smileyHappy.setAnimatingBackgroundResourceId(R.drawable.highlighted_happy);
        smileyHappySuper.setAnimatingBackgroundResourceId(R.drawable.highlighted_happy_super);

        // One listener serves all five buttons and branches on the view id, so the cases below
        // must match the ids bound above.
        OnTapScaledButton.OnAnimationFinishedListener animationFinishedListener =
                new OnTapScaledButton.OnAnimationFinishedListener() {
                    @Override
                    public void onAnimationFinished(View view) {
                        // An id outside both groups is ignored and leaves the dialog open.
                        switch (view.getId()) {
                            case R.id.btn_smiley_happy:
                            case R.id.btn_smiley_happy_super:
                                // The dialog is dismissed before the next one is shown.
                                dialog.dismiss();
                                openStoreDialog();
                                break;

                            case R.id.btn_smiley_sad_super:
                            case R.id.btn_smiley_sad:
                            case R.id.btn_smiley_middle:
                                dialog.dismiss();
                                openFeedbackDialog();
                                break;
                        }
                    }
                };

        smileySadSuper.setOnAnimationAndClickFinishedListener(animationFinishedListener);
        smileySad.setOnAnimationAndClickFinishedListener(animationFinishedListener);
        smileyMiddle.setOnAnimationAndClickFinishedListener(animationFinishedListener);
        smileyHappy.setOnAnimationAndClickFinishedListener(animationFinishedListener);
        smileyHappySuper.setOnAnimationAndClickFinishedListener(animationFinishedListener);
    }

    private void openStoreDialog() {
        // getParentFragment returns null when this dialog is not nested in a fragment, and this
        // call would then throw. The tag matches RateStoreDialog.getDialogTag.
        RateStoreDialog.newInstance()
                .show(getParentFragment().getFragmentManager(), "RateTheAppStore");
    }

    private void openFeedbackDialog() {

        // DONTENJOYAPP is recorded before the feedback dialog appears. That dialog's buttons may
        // then overwrite it with NEVER or DONTENJOYAPP.
        onDialogButton(AstroUtils.RateAppState.DONTENJOYAPP);

        RateFeedbackDialog.newInstance()
                .show(getParentFragment().getFragmentManager(), "RateTheAppFeedback");
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.rate_the_app_smiley_message;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_rate_the_app_smiley;
    }

    @Override
    public String getDialogTag() {
        return "RateTheAppSmiley";
    }

}

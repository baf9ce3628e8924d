/*
 * Don't-ask-again dialog offering to send feedback. Each handled button records a rate state
 * through the base class and then dismisses the dialog.
 */
package unnamed;

import com.weltaza.astro.R;
import com.weltaza.astro.util.AstroUtils;

public class RateFeedbackDialog extends DontAskAgainDialog {

    public static RateFeedbackDialog newInstance() {
        return new RateFeedbackDialog();
    }

    @Override
    public void onDialogButton(DialogButtons.ButtonType clickedButton) {
        switch (clickedButton) {
            case Positive:
                // NEVER is recorded only when the box is checked, but feedback opens either way
                // before the dialog is dismissed.
                if (isDontAskAgainChecked())
                    onDialogButton(AstroUtils.RateAppState.NEVER);
                openFeedback();
                dialog.dismiss();
                break;

            case Negative:
                // A checked box stores NEVER, otherwise DONTENJOYAPP; Neutral matches no case, so
                // it does nothing.
                if (isDontAskAgainChecked()) {
                    onDialogButton(AstroUtils.RateAppState.NEVER);
                } else {
                    onDialogButton(AstroUtils.RateAppState.DONTENJOYAPP);
                }
                dialog.dismiss();
                break;
        }
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.rate_the_app_feedback_message;
    }

    @Override
    public String getDialogTag() {
        return "RateTheAppFeedback";
    }

}

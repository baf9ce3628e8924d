/*
 * Don't-ask-again dialog that sends the user to the store to rate the app, recording the outcome
 * through the base class before dismissing.
 */
package unnamed;

import com.weltaza.astro.R;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.PermissionUtils;

public class RateStoreDialog extends DontAskAgainDialog {

    public static RateStoreDialog newInstance() {
        return new RateStoreDialog();
    }

    @Override
    public void onDialogButton(DialogButtons.ButtonType clickedButton) {
        switch (clickedButton) {
            case Positive:
                // OK is stored first. With the box checked, the NEVER call then overwrites it, so
                // the stored state ends as NEVER with the never-version and timestamp set.
                onDialogButton(AstroUtils.RateAppState.OK);
                if (isDontAskAgainChecked())
                    onDialogButton(AstroUtils.RateAppState.NEVER);
                PermissionUtils.openPlayStore(getActivity());
                dialog.dismiss();
                break;

            case Negative:
                // A checked box stores NEVER, otherwise LATER; any other button does nothing.
                if (isDontAskAgainChecked()) {
                    onDialogButton(AstroUtils.RateAppState.NEVER);
                } else {
                    onDialogButton(AstroUtils.RateAppState.LATER);
                }
                dialog.dismiss();
                break;

            default:
        }
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.rate_app_now_title;
    }

    @Override
    public String getDialogTag() {
        return "RateTheAppStore";
    }

}

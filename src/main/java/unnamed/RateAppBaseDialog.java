/*
 * Shared base for the rate-the-app dialogs. Subclasses map button clicks to a RateAppState and
 * pass it to onDialogButton, which records the choice in the "firststart" preferences.
 * openFeedback launches the feedback screen, or shows the initialization prompt first if the app
 * is not ready.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;

import com.weltaza.astro.gui.activities.FeedbackActivity;
import com.weltaza.astro.util.AstroInit;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.PermissionUtils;

public abstract class RateAppBaseDialog extends BaseDialogFragment2 {

    /**
     * Each call opens and applies its own editor, so two calls in a row leave the later state
     * stored, along with the later epoch time.
     */
    protected void onDialogButton(AstroUtils.RateAppState rateAppState) {

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("firststart", 0).edit();

        switch (rateAppState) {
        case OK:
            // States are stored by ordinal, so reordering the RateAppState constants would change
            // the meaning of values already saved.
            editor.putInt("rate_app_user_preference",
                AstroUtils.RateAppState.OK.ordinal()); // update status with latest
            break;
        case LATER:
            editor.putInt("rate_app_user_preference",
                AstroUtils.RateAppState.LATER.ordinal()); // update status with latest
            break;
        case NEVER:
            editor.putInt("rate_app_user_preference",
                AstroUtils.RateAppState.NEVER.ordinal()); // update status with latest
            // Only NEVER also records a fixed version string and the time of that choice.
            editor.putString("rate_app_last_never_selected_version",
                "7.5.0.0001");
            editor.putLong("rate_app_last_never_selected_timestamp", System
                .currentTimeMillis());
            break;
        case DONTENJOYAPP:
            editor.putInt("rate_app_user_preference",
                AstroUtils.RateAppState.DONTENJOYAPP.ordinal()); // update status with latest
            break;
        default:
            editor.putInt("rate_app_user_preference",
                AstroUtils.RateAppState.UNKNOWN.ordinal()); // update status with latest
            break;
        }

        // Every branch, including the UNKNOWN default, refreshes this time.
        editor.putLong("rate_app_epoch_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * logic common to all rate app dialogs for opening feedback
     */
    protected void openFeedback() {
        // The feedback activity starts only after initialization; otherwise the init-required
        // prompt is shown instead.
        if (AstroInit.isInitialized()) {
            startActivity(
                new Intent(getActivity().getBaseContext(), FeedbackActivity.class));
        } else {
            PermissionUtils.showInitRequired(getActivity());
        }
    }

    @Override
    public String getDialogTag() {
        return "RateTheApp";
    }

}

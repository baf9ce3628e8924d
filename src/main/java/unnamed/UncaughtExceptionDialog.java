/*
 * Shown after an unhandled error with a fixed message, it offers to open FeedbackActivity. It uses
 * no arguments or state. Send feedback starts that activity and dismisses, Cancel only dismisses,
 * and other buttons go to the base class.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.activities.FeedbackActivity;

public class UncaughtExceptionDialog extends BaseDialogFragment2 {

    @Override
    public String getDialogTag() {
        return "UncaughtException";
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.send_feedback, R.string.cancel };
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.exception_dialog_title;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(R.string.unknown_error_message);
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                // Opens the feedback screen from the hosting activity; the dialog closes on both
                // buttons.
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                dialog.dismiss();
                break;
            case Negative:
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }
}

/*
 * Asks whether the user wants to continue after a feedback request was cancelled, and passes the
 * yes or no answer to a presenter under this dialog's tag. The message joins two resource strings
 * with a space. Both buttons report and then dismiss, and other types go to the base class.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

public class ZendeskConfirmationDialog extends BaseDialogFragment2 {

    public static ZendeskConfirmationDialog createZendeskConfirmationDialog() {
        ZendeskConfirmationDialog dialog = new ZendeskConfirmationDialog();
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return "ZendeskConfirmation";
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.yes, R.string.no };
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.title_feedback;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = (TextView)view.findViewById(R.id.tv_message);
        // The cancelled notice comes first, then the question, joined by one space.
        String msg = String.format("%s %s",
                getString(R.string.feedback_request_cancelled_message),
                getString(R.string.are_you_sure_continue));
        message.setText(msg);
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
            // Yes and No share this path; the presenter tells them apart by buttonType, and the
            // tag passed matches getDialogTag.
            case Negative:
                // With no presenter the answer is lost, but the dialog still closes.
                if (presenter != null) {
                    presenter.onResult("ZendeskConfirmation", buttonType);
                }
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }
}

/*
 * Shows a message passed in through the fragment arguments under "error_message", with a single OK
 * button. newErrorDialog packs the text into the arguments, and onViewCreated reads it back into
 * the message view. A Positive click dismisses the dialog; any other click goes to the base
 * class's handling.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

public class ErrorDialog extends BaseDialogFragment2 {

    public static ErrorDialog newErrorDialog(String errorMessage) {
        Bundle args = new Bundle();

        args.putString("error_message", errorMessage);

        ErrorDialog fragment = new ErrorDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays empty when there are no arguments or the key is absent, so a dialog created
        // without newErrorDialog still shows blank text.
        String errorMessage = "";

        if (getArguments() != null && getArguments().containsKey("error_message")) {
            errorMessage = getArguments().getString("error_message");
        }

        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(errorMessage);
    }

    @Override
    public void onDialogButton(DialogButtons.ButtonType clickedButton) {
        // Only Positive is handled here; Neutral and Negative fall through to BaseDialogFragment2.
        switch (clickedButton) {
            case Positive:
                dialog.dismiss();
                break;

            default:
                super.onDialogButton(clickedButton);
        }
    }

    @Override
    public int[] getButtonLabels() {
        // A single label, matching the one button this dialog handles.
        return new int[]{R.string.ok};
    }

    @Override
    public String getDialogTag() {
        return "ZendeskError";
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

}

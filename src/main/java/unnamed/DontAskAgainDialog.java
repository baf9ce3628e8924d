/*
 * Base for rate-the-app dialogs that show a message with a single checkbox and track whether it is
 * checked. The flag survives recreation through the saved-instance bundle. It is restored before
 * the checkbox is set, and subclasses read it through isDontAskAgainChecked when a button is
 * pressed. Subclasses supply the title and the button handling on top of the shared layout and
 * labels.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltaza.astro.R;

public abstract class DontAskAgainDialog extends RateAppBaseDialog {

    /**
     * Starts unchecked for a fresh dialog and is kept in step with the checkbox by its click
     * listener.
     */
    private boolean dontAskAgain = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restoring before setChecked below makes a recreated dialog show the state the user last
        // chose.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("rate.app.dont.ask.again.checked"))
                dontAskAgain = savedInstanceState.getBoolean("rate.app.dont.ask.again.checked");
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setChecked(dontAskAgain);
        // Updated on each click rather than read at button time, so the value can be saved in
        // onSaveInstanceState.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontAskAgain = checkBox.isChecked();
            }
        });

        TextView message = (TextView) view.findViewById(com.weltaza.astro.R.id.tv_message);
        message.setText(com.weltaza.astro.R.string.dont_ask_again);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("rate.app.dont.ask.again.checked", dontAskAgain);
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{com.weltaza.astro.R.string.sure, com.weltaza.astro.R.string.not_now};
    }

    @Override
    public int getDialogIconResId() {
        // Zero is not a valid resource id, so no icon resource is named.
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return com.weltaza.astro.R.layout.dialog_rate_the_app;
    }

    protected final boolean isDontAskAgainChecked() {
        return dontAskAgain;
    }

}

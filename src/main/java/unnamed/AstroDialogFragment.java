/*
 * Wraps a content fragment described by a DialogSpec in a dialog with its own title, icon and up
 * to three buttons. setSpec must run before the view is created. It keeps the spec, reads its
 * labels, title and icon, and uses it as the button listener when it is also a DialogController.
 * onViewCreated builds the chrome from those values and adds the spec's fragment as a child in the
 * content container under its tag. Button clicks go back to the listener, and the setter methods
 * let the content change the chrome afterwards. On recreation, saved ids and the tag rebuild this
 * state without setSpec, and the content is found among the child fragments and reconnected
 * through setController.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.weltaza.astro.R;

import java.util.Locale;

public class AstroDialogFragment extends DialogFragment implements View.OnClickListener, DialogController2 {
    /**
     * The content fragment's spec, assigned by setSpec or by restoreState.
     */
    private DialogSpec content;
    /**
     * Receives button clicks; stays null when the spec is not a DialogController.
     */
    private DialogController buttonListener;
    private ImageView iconView;
    private TextView titleView;

    /**
     * Resource ids of the button labels, in positive, negative, neutral order.
     */
    private int[] buttonTitles;
    private int titleResId;
    private int iconResId;
    /**
     * These stay null until onViewCreated binds them, and are bound only for buttons that have a
     * label; the setters below skip null buttons.
     */
    private Button positiveButton, negativeButton, neutralButton;

    @Override
    public DialogController2 setSpec(DialogSpec spec) {
        content = spec;
        if (content instanceof DialogController) {
            buttonListener = (DialogController) content;
        }
        buttonTitles = content.getButtonLabels();
        titleResId = content.getDialogTitleResId();
        iconResId = content.getDialogIconResId();
        return this;
    }

    @Override
    public void setButtonEnabled(DialogController.ButtonType type, boolean enabled) {
        // Calls made before the view exists, or for a button without a label, change nothing here.
        switch (type) {
            case Positive:
                if (positiveButton != null) {
                    positiveButton.setEnabled(enabled);
                }
                break;
            case Neutral:
                if (neutralButton != null) {
                    neutralButton.setEnabled(enabled);
                }
                break;
            case Negative:
                if (negativeButton != null) {
                    negativeButton.setEnabled(enabled);
                }
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.CANADA, "Unknown button type: %s", type.name()));

        }
    }

    @Override
    public void setButtonLabel(DialogController.ButtonType type, String label) {
        switch (type) {
            case Positive:
                if (positiveButton != null) {
                    positiveButton.setText(label);
                }
                break;
            case Neutral:
                if (neutralButton != null) {
                    neutralButton.setText(label);
                }
                break;
            case Negative:
                if (negativeButton != null) {
                    negativeButton.setText(label);
                }
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.CANADA, "Unknown button type: %s", type.name()));

        }
    }

    @Override
    public void setButtonVisible(DialogController.ButtonType type, boolean visible) {
        // Any type other than Positive and Negative resolves to the neutral button, so unlike the
        // two methods above this one never throws.
        Button button = type == DialogController.ButtonType.Positive ? positiveButton
                : type == DialogController.ButtonType.Negative ? negativeButton : neutralButton;
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(String title) {
        // titleView is bound in onViewCreated, so this must not be called before the view exists.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDialogIconRes(int resId) {
        // Zero means no icon and removes the view from layout; AddCloudLocationDialog, for
        // example, returns 0, so its icon is hidden.
        if (resId == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(resId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries its own title view, so the platform title bar is turned off.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restoring comes first because the code below reads buttonTitles, titleResId, iconResId
        // and content, which a recreated instance gets only from the bundle.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        titleView = view.findViewById(R.id.tv_title);
        iconView = view.findViewById(R.id.iv_icon);

        if (titleResId != 0) {
            setTitle(getString(titleResId));
        } else {
            titleView.setVisibility(View.GONE);
        }

        setDialogIconRes(iconResId);

        // Labels fill buttons in order. With two ids, positive shows the first and negative the
        // second, while neutral and the spacer are left untouched.
        if (buttonTitles.length == 0) {
            LinearLayout buttonPanel = view.findViewById(R.id.button_panel);
            buttonPanel.setVisibility(View.GONE);
        } else {
            if (buttonTitles.length >= 1) {
                positiveButton = view.findViewById(R.id.btn_positive);
                positiveButton.setText(getString(buttonTitles[0]));
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(this);
            }
            if (buttonTitles.length >= 2) {
                negativeButton = view.findViewById(R.id.btn_negative);
                negativeButton.setText(getString(buttonTitles[1]));
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(this);
            }
            if (buttonTitles.length == 3) {
                neutralButton = view.findViewById(R.id.btn_neutral);
                ((Space) view.findViewById(R.id.spacer)).setVisibility(View.INVISIBLE);
                neutralButton.setText(getString(buttonTitles[2]));
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setOnClickListener(this);
            }
        }

        // Cancelability comes from the content; BaseDialogFragment2 defaults to false.
        setCancelable(content.isCancelable());

        // The content is added as a child under its dialog tag, which is the value
        // onSaveInstanceState stores and restoreState looks up. Committing now puts the content in
        // place before this method returns. Allowing state loss avoids an exception if state has
        // already been saved.
        getChildFragmentManager().beginTransaction().replace(
                R.id.content_container, content.getFragment(), content.getDialogTag())
                .commitNowAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, turning off showsDialog stops the base class from attaching the view
        // to a dialog that does not exist. The event is logged to Crashlytics before super runs.
        if (getDialog() == null) {
            setShowsDialog(false);
            Crashlytics.log("mDialog is null in BaseAstroDialogFragment - onActivityCreated");
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so only the three button ids are expected. Clicks go to
        // buttonListener, which setSpec or restoreState must have assigned.
        switch (v.getId()) {
            case R.id.btn_positive:
                buttonListener.onDialogButton(DialogController.ButtonType.Positive);
                break;
            case R.id.btn_negative:
                buttonListener.onDialogButton(DialogController.ButtonType.Negative);
                break;
            case R.id.btn_neutral:
                buttonListener.onDialogButton(DialogController.ButtonType.Neutral);
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.CANADA, "Unknown Button id: %d", v.getId()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only resource ids and the content's tag are stored; the content fragment itself is kept
        // by the child fragment manager.
        outState.putIntArray("button.titles", buttonTitles);
        outState.putInt("title", titleResId);
        outState.putInt("icon.resource", iconResId);
        outState.putString("transaction.tag", content.getDialogTag());
    }

    private void restoreState(Bundle savedState) {
        if (savedState.containsKey("button.titles")) {
            buttonTitles = savedState.getIntArray("button.titles");
        }

        if (savedState.containsKey("icon.resource")) {
            iconResId = savedState.getInt("icon.resource");
        }

        if (savedState.containsKey("title")) {
            titleResId = savedState.getInt("title");
        }

        if (savedState.containsKey("transaction.tag")) {
            // The tag finds the content fragment that the child fragment manager restored; it is
            // used only if it implements DialogSpec.
            Fragment restoredFragment = getChildFragmentManager().findFragmentByTag(savedState.getString("transaction.tag"));
            if (restoredFragment != null && restoredFragment instanceof DialogSpec) {
                content = (DialogSpec) restoredFragment;
                if (restoredFragment instanceof DialogController) {
                    buttonListener = (DialogController) restoredFragment;
                }
            }
        }

        // Reconnecting gives the content this new wrapper, so its dialog field points here rather
        // than at the destroyed instance.
        if (buttonListener != null) {
            buttonListener.setController(this);
        }
    }

    @Override
    public DialogFragment getDialogFragment() {
        // Lets callers that hold only a DialogController2 reach the DialogFragment in order to
        // show it.
        return this;
    }
}

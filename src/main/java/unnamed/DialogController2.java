/*
 * A dialog uses this to control its host. Button calls are addressed by DialogButtons.ButtonType,
 * and the fragment manager and dialog fragment are exposed for showing or inspecting dialogs.
 */
package unnamed;

/**
 * Lets a dialog change its buttons, icon and title, or dismiss itself.
 */
public interface DialogController2 {

    android.support.v4.app.FragmentManager getFragmentManager();

    /**
     * Returns a DialogController2, so a spec change can be chained with further calls.
     */
    DialogController2 setSpec(DialogSpec spec);

    void setButtonLabel(DialogButtons.ButtonType buttonType, String msg);

    void setButtonEnabled(DialogButtons.ButtonType buttonType, boolean enabled);

    void setButtonVisible(DialogButtons.ButtonType buttonType, boolean visible);

    void dismiss();

    void dismissAllowingStateLoss();

    void setDialogIconRes(int iconRes);

    void setTitle(String title);

    android.support.v4.app.DialogFragment getDialogFragment();
}

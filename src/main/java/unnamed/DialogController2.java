package unnamed;

/**
 * Lets a dialog change its buttons, message and title, or dismiss itself.
 */
public interface DialogController2 {

    android.support.v4.app.FragmentManager getFragmentManager();

    DialogController2 setSpec(DialogSpec spec);

    void setButtonLabel(DialogButtons.ButtonType buttonType, String msg);

    void setButtonEnabled(DialogButtons.ButtonType buttonType, boolean enabled);

    void dismiss();

    void dismissAllowingStateLoss();

    void setMessageRes(int msgRes);

    void setTitle(String title);
}

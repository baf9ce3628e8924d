package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Describes a dialog: its fragment, icon, title, labels, tag and cancelability, plus ways to
 * show it.
 */
public interface DialogSpec {

    Fragment getFragment();
    int getDialogIconResId();
    int getDialogTitleResId();
    int[] getButtonLabels();
    String getDialogTag();
    boolean isCancelable();

    void setResultListener(ResultListener l);
    int show(android.support.v4.app.FragmentTransaction transaction, String tag);
    void show(FragmentManager fragmentManager, String tag);
}

/*
 * Base for content fragments shown inside an AstroDialogFragment, each subclass supplying its
 * layout and dialog spec. createDialog builds the wrapper, hands this fragment over through
 * setSpec and returns the DialogFragment to show. The dialog field links back to that wrapper so
 * subclasses can dismiss it. It is set by createDialog or, after recreation, by setController.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public abstract class BaseDialogFragment2 extends Fragment implements DialogController, DialogSpec {

    /**
     * Assigned by setResultListener; this class itself never reads it.
     */
    protected ResultListener presenter;
    protected DialogController2 dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId = getLayoutResId();
        // A layout id of zero is rejected with an exception, so every subclass must return a real
        // layout resource.
        if (resId == 0) {
            throw new IllegalStateException("Class does not provide a valid layout resource ID");
        }
        return inflater.inflate(resId, container, false);
    }

    public abstract int getLayoutResId();

    /**
     * By default, dialog will not be cancelable directly from user
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    public DialogFragment createDialog() {
        // Each call builds a fresh wrapper, and dialog keeps the most recent one.
        dialog = new AstroDialogFragment();
        dialog.setSpec(this);
        return dialog.getDialogFragment();
    }

    @Override
    public void setController(DialogController2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setResultListener(ResultListener presenter) {
        this.presenter = presenter;
    }

    /**
     * By default, throws an exception.  If dialog has buttons implement this in order to handle button types
     */
    @Override
    public void onDialogButton(ButtonType buttonType) {
        throw new IllegalArgumentException(String.format(Locale.CANADA, "Unknown button type for Dialog: %s", buttonType.name()));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Both show overloads go through createDialog, so the wrapper is created at show time
        // rather than in advance.
        createDialog().show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return createDialog().show(transaction, tag);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public void dismiss() {
        // Requires that createDialog or setController has already assigned dialog.
        dialog.dismiss();
    }
}

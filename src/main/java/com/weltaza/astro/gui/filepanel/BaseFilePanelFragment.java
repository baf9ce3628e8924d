/*
 * Hosts a file panel's content layout, which holds a wrapper for the swappable list or grid view
 * and an empty-state area with a message and a progress spinner. onCreateView inflates the layout
 * and caches the empty-state views, so setPanelView, showEmptyState and hideEmptyState rely on it
 * having run first. Messages are both logged and shown as long toasts. The key listener turns the
 * back key into a back-stack pop, and asks for a second press before finishing the activity when
 * the stack is empty.
 */
package com.weltaza.astro.gui.filepanel;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.SelectionFragment;

/**
 * Base File Panel fragment manages the content view with its empty state and back key handling.
 */

public class BaseFilePanelFragment extends SelectionFragment implements View.OnKeyListener {

    private View contentView;
    private TextView emptyTextView;
    private View emptyView2;
    private ProgressBar progressBar;
    /**
     * Set by the first back press on an empty back stack. While it is true, the next such press
     * finishes the activity. Every back press that gets past the warning clears it.
     */
    boolean exitPending = false;

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {

        contentView = li.inflate(R.layout.file_panel_content, container, false);

        emptyView2 = contentView.findViewById(R.id.empty);
        emptyTextView = (TextView) emptyView2.findViewById(R.id.tv_empty_text);
        progressBar = (ProgressBar) emptyView2.findViewById(R.id.progress);

        return contentView;
    }

    /**
     * This is inserted into contentView as the file list view.
     */
    protected View setPanelView(int id, LayoutInflater li) {

        // Returns null when the content layout has no wrapper. Otherwise any earlier panel view is
        // removed first, so the wrapper holds only the newly inflated view, at index 0.
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.list_grid_wrapper);
        AppLog.verbose(this, "setPanelView id:", id, "  wrapper:", layout);
        if (layout == null) {
            AppLog.debug(this, "NCC - RETURNING NULL FOR WRAPPER");
            return null;
        }
        layout.removeAllViews();
        View panelView = li.inflate(id, layout, false);
        layout.addView(panelView, 0);
        return panelView;
    }

    public void showEmptyState(int resId, boolean isProgress) {

        // If the views are not set yet, for example before onCreateView, the NullPointerException
        // is swallowed and the call does nothing.
        try {
            emptyView2.setVisibility(View.VISIBLE);
            emptyTextView.setText(resId);
            emptyTextView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        } catch (NullPointerException e) {
        }
    }

    public void hideEmptyState() {

        // Without a view there is nothing to hide. List fragments also force their recycler view
        // back to visible.
        if (getView() != null) {
            if (this instanceof BaseFileListFragment) {
                RecyclerView rView = (RecyclerView) getView()
                        .findViewById(R.id.recycler_view);
                if (rView != null) {
                    rView.setVisibility(View.VISIBLE);
                }
            }
            emptyView2.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Parts are joined with no separator and also logged at error level. For example, ("Copy
     * failed: ", 3) gives "Copy failed: 3".
     */
    protected void showMessage(Object... o) {
        AppLog.error(this, o);
        StringBuilder sb = new StringBuilder();
        for (Object ob : o) {
            sb.append(ob.toString());
        }
        String s = sb.toString();
        Toast.makeText(ASTRO.getAppContext(), s, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        AppLog.debug(this, "onKey keyCode:", keyCode);
        // Trace with an empty back stack: the first press sets exitPending, shows a toast and
        // consumes the key. The second press finishes the activity, then clears the flag and pops.
        // With entries on the stack, the top one is popped. Other keys return false so normal
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AstroActivity rootActivity2 = (AstroActivity) getActivity();
            // on an empty back stack the first back press only warns, the second one exits
            int backStackEntryCount = rootActivity2.getSupportFragmentManager()
                    .getBackStackEntryCount();
            if (backStackEntryCount == 0) {
                if (!exitPending) {
                    exitPending = true;
                    Toast.makeText(ASTRO.getAppContext(),
                            rootActivity2.getString(R.string.press_back_to_exit),
                            Toast.LENGTH_LONG).show();
                    return true;
                }
                rootActivity2.finish();
            }
            exitPending = false;
            rootActivity2.getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}

/*
 * Shows a file list that switches between a grid and a list with dividers. The mode comes from the
 * shared "locations_view_type" preference on create and is checked again on each resume. A click
 * on the resume listener's view-mode control toggles it. A toggle updates, in turn, the arguments,
 * the adapter's view type, the layout manager and the item decoration. It then stores the choice
 * in the current search's options, the preference and the directory cache.
 */
package com.weltaza.astro.gui.filepanel;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.widget.ViewModeSwitcher;
import com.weltaza.astro.preference.ViewPrefs;

import unnamed.DirOptionsCache;
import unnamed.InsetDividerDecoration;

public class ViewTypeFilePanelFragment extends BaseFileListFragment {

    private ViewModeSwitcher.ViewMode viewMode;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Stores the mode under "arg.type". onCreate reads the mode from the preference instead, and
     * toggles keep this argument in step.
     */
    public static ViewTypeFilePanelFragment newInstance(ViewModeSwitcher.ViewMode viewMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg.type", viewMode.getValue());
        ViewTypeFilePanelFragment fragment = new ViewTypeFilePanelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The mode, layout id and decoration are set before super.onCreate runs, so they are in
        // place for anything that call does.
        if (ViewPrefs.getPrefs().getEnum("locations_view_type",
                ViewPrefs.defaultLocationsView)
                == ViewPrefs.ViewMode.GRID) {
            viewMode = ViewModeSwitcher.ViewMode.GRID;
        } else {
            viewMode = ViewModeSwitcher.ViewMode.LIST;
        }
        layoutResId = R.layout.fragment_file_panel;
        itemDecoration = new InsetDividerDecoration(getContext(), R.dimen.padding_0_25x);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setupViews();
        // The toggle is wired only when a resume listener exists. Without one, the mode changes
        // only through onResume.
        if (resumeListener != null) {
            resumeListener.setOnViewModeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleViewType();
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches a preference changed elsewhere. For example, in GRID with the preference now
        // LIST, one toggle switches to LIST and saves it.
        if (viewMode == ViewModeSwitcher.ViewMode.GRID &&
                ViewPrefs.getPrefs().getEnum("locations_view_type",
                        ViewPrefs.defaultLocationsView)
                        != ViewPrefs.ViewMode.GRID) {
            toggleViewType();
        } else if (viewMode == ViewModeSwitcher.ViewMode.LIST &&
                ViewPrefs.getPrefs().getEnum("locations_view_type",
                        ViewPrefs.defaultLocationsView)
                        != ViewPrefs.ViewMode.LIST) {
            toggleViewType();
        }
    }

    @Override
    protected void setupViews() {
        // The divider belongs to list mode only. Removing a decoration that was never added has no
        // effect.
        switch (viewMode) {
            case GRID:
                recyclerView.removeItemDecoration(itemDecoration);
                break;
            case LIST:
                recyclerView.addItemDecoration(itemDecoration);
                break;
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Grid columns come from getColumnCount. A new manager is built on each call and takes
        // effect only once it is set on the recycler view.
        switch (viewMode) {
            case GRID:
                return new GridLayoutManager(getActivity(), getColumnCount());
            case LIST:
                return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            default:
                return null;
        }
    }

    @Override
    public String getTitle() {
        // Null when no search is loaded; otherwise the search token is appended to a fixed prefix.
        return currentSearch != null ? "FilePanelFragment:" + currentSearch.getToken() : null;
    }

    @Override
    protected ViewModeSwitcher.ViewMode getSelectionMode() {
        return viewMode;
    }

    private void setViewMode(ViewModeSwitcher.ViewMode viewMode) {

        this.viewMode = viewMode;
        if (resumeListener != null) {
            resumeListener.setViewMode(viewMode);
        }
    }

    private void toggleViewType() {

        // get the new view mode
        ViewModeSwitcher.ViewMode mode = getSelectionMode() == ViewModeSwitcher.ViewMode.GRID
                ? ViewModeSwitcher.ViewMode.LIST : ViewModeSwitcher.ViewMode.GRID;

        setViewMode(mode);

        // update the fragment args that will be retained
        getArguments().putInt("arg.type", mode.getValue());

        // tell the adapter its time to view a new type
        adapter.setViewType(mode.getValue());

        // update the layout manager
        layoutManager = getLayoutManager();
        // A fresh manager is needed because grid and list use different manager classes. The
        // decoration is then adjusted for the new mode.
        recyclerView.setLayoutManager(layoutManager);

        // re-apply the item decoration for the new mode
        setupViews();

        // Invalidate the recyclerview.
        recyclerView.invalidate();

        // The preference is written only when a search is loaded; see saveViewTypePreference.
        saveViewTypePreference(mode == ViewModeSwitcher.ViewMode.GRID
                ? ViewPrefs.ViewMode.GRID : ViewPrefs.ViewMode.LIST);
    }

    private void saveViewTypePreference(ViewPrefs.ViewMode viewType) {

        // With no current search, nothing is stored. The preference value is taken from viewMode,
        // which setViewMode has already updated. commit writes it before the directory cache saves
        // the search's options.
        if (this.currentSearch != null) {
            this.currentSearch.getViewOptions().setViewType(viewType);
            ViewPrefs.getPrefs().edit()
                    .putEnum("locations_view_type",
                            this.viewMode == ViewModeSwitcher.ViewMode.GRID
                                    ? ViewPrefs.ViewMode.GRID : ViewPrefs.ViewMode.LIST)
                    .putBoolean("dir_settings_key", true)
                    .commit();
            DirOptionsCache.saveOptions(this.currentSearch);
        }
    }
}

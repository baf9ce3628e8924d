/*
 * Shows the device's installed apps and the app backups found in a backup folder as two tabs in
 * one RecyclerView, and runs backup, restore, uninstall, delete and update jobs on the apps the
 * user selects. A JobLoader (loader id 0) runs an AppScanJob on the backup folder read from
 * preferences, and handleLoadResult splits its result into the installed, backed-up and error
 * lists that the adapter shows. onCreate restores the sort and view modes, onCreateView builds the
 * views and restores the saved selection, tab and scroll positions, and onStart calls init, which
 * wires the tabs and starts the loader. Actions that change apps on disk set shouldDestroyLoader,
 * so the next init or broadcast forces a fresh scan instead of reusing the cached result. Two
 * local broadcast receivers are live only between onResume and onPause, and each one triggers a
 * rescan.
 */
package com.weltaza.astro.tools.app_manager;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.apps.PackageInfoActivity;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.ProgressDismissJob;
import com.weltaza.astro.gui.activities.GatedUsageAccessPermissionActivity;
import com.weltaza.astro.gui.view.SortPopupWindow;
import com.weltaza.astro.gui.widget.BackupJobFinishedIntents;
import com.weltaza.astro.gui.widget.NotificationHelper;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.StringUtils;
import com.weltaza.astro.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import unnamed.AnalyticsEvent;
import unnamed.AppLog;
import unnamed.AppOpsUtil;
import unnamed.DialogController;
import unnamed.FileOperationJob;
import unnamed.ItemEventListener;
import unnamed.InsetDividerDecoration;
import unnamed.ConfirmDeleteDialog;
import unnamed.JobFactory;
import unnamed.JobLoader;
import unnamed.LocalBroadcastReceiver;
import unnamed.MimeType;
import unnamed.MobilePlatformsManager;
import unnamed.ReceiverContext;
import unnamed.ResultListener;
import unnamed.SelectionFragment;
import unnamed.TitleProvider;
import unnamed.UnusedAppsHelper;

/**
 * Acts as the callback target for the scan loader, the sort popup and the confirm-delete dialog,
 * and drives the selection action mode of its SelectionFragment base.
 */
public class AppManagerFragment extends SelectionFragment implements ResultListener, JobLoader.JobLoaderCallbacks<AppScanJob.AppScanResult>, TitleProvider, SortPopupWindow.OnSortListener, AppActionMarker {

    /**
     * Used as the log tag and also returned by getTitle.
     */
    private static final String TAG = "com.weltaza.astro.AppManagerFragment";
    /**
     * The keys below name entries in the instance-state bundle, and each is written by
     * onSaveInstanceState.
     */
    private static final String SORT_STATE = "com.weltaza.astro.SORT_STATE";
    private static final String VIEW_TYPE = "com.weltaza.astro.VIEW_TYPE";
    private static final String GRID_LAYOUT_STATE = "com.weltaza.astro.GRID_STATE";
    private static final String SELECTED_LIST = "com.weltaza.astro.SELECTED_LIST";
    private static final String CURRENT_TAB = "com.weltaza.astro.CURRENT_TAB_ID";
    private static final String SHOULD_DESTROY_LOADER = "com.weltaza.astro.SHOULD_DESTROY_LOADER";
    private static final String GRID_VIEW_SCROLL_POS1 = "com.weltaza.astro.GRID_VIEW_SCROLL_POS1";
    private static final String GRID_VIEW_SCROLL_POS2 = "com.weltaza.astro.GRID_VIEW_SCROLL_POS2";
    /**
     * Preference key. onStop writes it and onCreate reads it into launchedBefore.
     */
    private static final String APP_MGR_SCREEN_LAUNCHED = "app_mgr_screen_launched";
    /**
     * Preference key set to true on every resume.
     */
    private static final String APP_MGR_SCREEN_ENTERED = "app_mgr_screen_entered";
    /**
     * Tab ids. setTabSelected treats any value other than TAB_RESTORE like TAB_INSTALLED.
     */
    private static final int TAB_INSTALLED = 2;
    private static final int TAB_RESTORE = 3;

    private RecyclerView recyclerView;
    private ViewPrefs.ViewMode viewType;
    /**
     * installedApps and backedUpApps are replaced on each load result. errorApps is reset in init
     * and recomputed from installedApps per load. selectedList holds only the selection restored
     * from state, and setupTabs applies it.
     */
    private ArrayList<AppInfo> selectedList, installedApps, backedUpApps, errorApps;
    private RelativeLayout installedTab, backupTab, infoContainer, loadingContainer;
    private ImageView installedTabIcon, backupTabIcon, sortButton, viewToggleButton;
    private TextView titleView, subtitleView, itemCountView, unusedMessageView;
    private AppManagerAdapter adapter;
    /**
     * unusedCount is taken from UnusedAppsHelper on each load and fills the unused-apps message.
     */
    private int currentTabId, unusedCount;
    /**
     * When true, the next init destroys the cached loader so the scan runs again. It is saved and
     * restored with the instance state.
     */
    private boolean shouldDestroyLoader;
    private boolean lackedAccessOnCreate;
    private boolean launchedBefore;
    private SortPopupWindow sortMenu;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * First visible positions of the installed tab (1) and the restore tab (2). -1 means nothing
     * is saved, so restoreScrollPosition leaves the list alone.
     */
    private int gridScrollPos1 = -1, gridScrollPos2 = -1;
    private SortPopupWindow.SortMode sortOrder;
    /**
     * Both receivers are created once per fragment instance and re-registered on every resume.
     */
    private final AppChangeReceiver appReceiver = new AppChangeReceiver();
    private final ReloadReceiver reloadReceiver = new ReloadReceiver();

    @Override
    public Loader<Optional<AppScanJob.AppScanResult>> onCreateLoader(int id, Bundle args) {
        // startLoader always uses id 0 with null args, and createLoader ignores both.
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Optional<AppScanJob.AppScanResult>> loader, Optional<AppScanJob.AppScanResult> data) {
        handleLoadResult(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Optional<AppScanJob.AppScanResult>> loader) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults are used on a first launch. Otherwise the values that onSaveInstanceState
        // always writes replace them.
        sortOrder = SortPopupWindow.SortMode.SIZE_APP_MANAGER;
        viewType = ViewPrefs.ViewMode.LIST;
        if (savedInstanceState != null) {
            sortOrder = (SortPopupWindow.SortMode) savedInstanceState.getSerializable(SORT_STATE);
            viewType = (ViewPrefs.ViewMode) savedInstanceState.getSerializable(VIEW_TYPE);
        }
        // Read once per creation, so a value written in onStop takes effect only when the fragment
        // is created again.
        launchedBefore = ViewPrefs.getPrefs().getBoolean(APP_MGR_SCREEN_LAUNCHED, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_manager_fragment_layout, viewGroup, false);
        setHasOptionsMenu(true);
        // The lists are fresh on each view creation. errorApps is created in init instead.
        installedApps = new ArrayList<>();
        backedUpApps = new ArrayList<>();
        selectedList = new ArrayList<>();
        view.findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
        installedTab = (RelativeLayout) view.findViewById(R.id.tab_1);
        backupTab = (RelativeLayout) view.findViewById(R.id.tab_2);
        installedTabIcon = (ImageView) installedTab.findViewById(R.id.tab_icon);
        backupTabIcon = (ImageView) backupTab.findViewById(R.id.tab_icon);
        infoContainer = (RelativeLayout) view.findViewById(R.id.rl_info_container);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.grid_view);
        loadingContainer = (RelativeLayout) view.findViewById(R.id.loading_container);
        itemCountView = (TextView) view.findViewById(R.id.item_count);
        sortButton = (ImageView) view.findViewById(R.id.sort_options);
        viewToggleButton = (ImageView) view.findViewById(R.id.view_options);
        unusedMessageView = (TextView) view.findViewById(R.id.tv_unused_message);
        // The adapter is told whether the screen has launched before, using the flag read in
        // onCreate.
        adapter = new AppManagerAdapter(getActivity(), launchedBefore);
        adapter.setLastUsedHidden(lacksUsageAccess());
        // Records the access state at view creation so init can tell when access has since been
        // granted.
        lackedAccessOnCreate = lacksUsageAccess();
        itemDecoration = new InsetDividerDecoration(getContext(), R.dimen.padding_1x);
        // One GridLayoutManager serves both list and grid modes. Span count 1 here is a
        // placeholder until updateLayout sets the real count.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Default tab, which saved state below can override.
        currentTabId = TAB_INSTALLED;
        if (savedInstanceState != null) {
            // Each saved entry is restored only when its key is present. SELECTED_LIST is absent
            // when nothing was selected, so the empty list stays.
            if (savedInstanceState.containsKey(GRID_LAYOUT_STATE)) {
                recyclerView.getLayoutManager()
                            .onRestoreInstanceState(savedInstanceState.getParcelable(GRID_LAYOUT_STATE));
            }
            if (savedInstanceState.containsKey(SELECTED_LIST)) {
                selectedList = (ArrayList<AppInfo>) savedInstanceState.getSerializable(SELECTED_LIST);
            }
            if (savedInstanceState.containsKey(CURRENT_TAB)) {
                currentTabId = savedInstanceState.getInt(CURRENT_TAB);
            }
            if (savedInstanceState.containsKey(SHOULD_DESTROY_LOADER)) {
                shouldDestroyLoader = savedInstanceState.getBoolean(SHOULD_DESTROY_LOADER);
            }
            if (savedInstanceState.containsKey(GRID_VIEW_SCROLL_POS1)) {
                gridScrollPos1 = savedInstanceState.getInt(GRID_VIEW_SCROLL_POS1);
            }
            if (savedInstanceState.containsKey(GRID_VIEW_SCROLL_POS2)) {
                gridScrollPos2 = savedInstanceState.getInt(GRID_VIEW_SCROLL_POS2);
            }
        }
        // Uses the positions just restored for whichever tab is current.
        restoreScrollPosition();
        // Needs sortOrder, which onCreate sets, because setupControls calls
        // sortOrder.getTitleRes().
        setupControls();
        setAdapter(adapter);
        setEmptyView(recyclerView);
        setMenuResource(R.menu.app_manager_action_menu);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the receivers are registered, so adapter and sort menu match the current
        // usage-access state before any reload arrives.
        refreshOnResume();
        // Registered here and unregistered in onPause, so broadcasts trigger reloads only while
        // the fragment is resumed.
        appReceiver.register();
        reloadReceiver.register();
        // commit() writes the flag synchronously.
        ViewPrefs.sharedPrefs.edit().putBoolean(APP_MGR_SCREEN_ENTERED, true).commit();

        // The message stays hidden once the screen has launched before or while usage access can
        // be requested.
        if (launchedBefore || AstroUtils.canRequestUsageAccess(getContext())) {
            unusedMessageView.setVisibility(View.GONE);
        } else {
            unusedMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        appReceiver.unregister();
        reloadReceiver.unregister();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The launched flag is written only while usage access can't be requested (it is held, or
        // the device has no settings screen for it), at stop time. launchedBefore is read only in
        // onCreate, so the change shows on the next creation.
        if (!AstroUtils.canRequestUsageAccess(getContext())) {
            ViewPrefs.sharedPrefs.edit().putBoolean(APP_MGR_SCREEN_LAUNCHED, true).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // init runs on every start. Without a destroy, initLoader reconnects to the existing
        // loader rather than scanning again.
        init();
        getHostActivity().setActionBarTitleRes(R.string.app_manager_label);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // recyclerView is null if the view was never created, and then no layout or scroll state
        // is saved.
        if (recyclerView != null) {
            savedState.putParcelable(GRID_LAYOUT_STATE, recyclerView.getLayoutManager()
                                                                    .onSaveInstanceState());
            // The first visible position is saved under the key of the current tab, so each tab
            // keeps its own position across recreation. The cast holds because GridLayoutManager
            // extends LinearLayoutManager.
            if (currentTabId == TAB_INSTALLED) {
                savedState.putInt(GRID_VIEW_SCROLL_POS1,
                                  ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            } else {
                savedState.putInt(GRID_VIEW_SCROLL_POS2,
                                  ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        }
        if (recyclerView != null) {
            savedState.putParcelable(GRID_LAYOUT_STATE, recyclerView.getLayoutManager()
                                                                    .onSaveInstanceState());
        }

        // The selection is saved only when it is non-empty, so onCreateView keeps its empty list
        // when the key is missing.
        if (adapter != null) {
            Collection<AppInfo> selectedItems = adapter.getSelectedItems();
            if (selectedItems.size() > 0) {
                savedState.putSerializable(SELECTED_LIST, new ArrayList<>(selectedItems));
            }
        }
        savedState.putSerializable(VIEW_TYPE, viewType);
        savedState.putInt(CURRENT_TAB, currentTabId);
        savedState.putBoolean(SHOULD_DESTROY_LOADER, shouldDestroyLoader);
        savedState.putSerializable(SORT_STATE, sortOrder);
    }

    /**
     * Applies viewType to adapter and layout manager. List mode uses 1 column in portrait and 2 in
     * landscape, with the divider decoration. Grid mode drops the divider and uses
     * computeSpanCount columns. The decoration is removed before it is added at index 0, so
     * repeated calls never stack dividers. Setting the adapter again rebinds all rows in the new
     * layout.
     */
    private void updateLayout() {
        adapter.setViewMode(viewType);
        switch (viewType) {
            case LIST:
                if (isPortrait()) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(1);
                } else {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(2);
                }
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration, 0);
                break;
            case GRID:
                recyclerView.removeItemDecoration(itemDecoration);
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount());
                break;
        }
        recyclerView.setAdapter(adapter);
        recyclerView.refreshDrawableState();
    }

    private void setupControls() {
        // The popup offers exactly three modes: last used, name and size.
        sortMenu = new SortPopupWindow(getContext(),
                                       SortPopupWindow.SortMode.LAST_USED,
                                       SortPopupWindow.SortMode.NAME,
                                       SortPopupWindow.SortMode.SIZE_APP_MANAGER);
        sortMenu.setSortListener(this);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup offset by -90dp horizontally and -40dp vertically from the sort
                // button.
                sortMenu.showAsDropDown(sortButton, AstroUtils.dipToPixels(-90, getContext()),
                                        AstroUtils.dipToPixels(-40, getContext()));
            }
        });

        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set to the mode the next tap would switch to. For example, switching
                // to GRID shows the list icon.
                if (viewType == ViewPrefs.ViewMode.LIST) {
                    viewToggleButton.setImageResource(R.drawable.ic_list_view);
                    viewType = ViewPrefs.ViewMode.GRID;
                    updateLayout();
                } else if (viewType == ViewPrefs.ViewMode.GRID) {
                    viewToggleButton.setImageResource(R.drawable.ic_grid_view);
                    viewType = ViewPrefs.ViewMode.LIST;
                    updateLayout();
                }
            }
        });

        final boolean lacksAccess = lacksUsageAccess();
        // sortOrder is replaced by what selectOption returns for the current mode's title.
        sortOrder = sortMenu.selectOption(sortOrder.getTitleRes());
        // LAST_USED is hidden when lacksUsageAccess() is true and shown otherwise. refreshOnResume
        // can only make it visible again, never hide it.
        sortMenu.setOptionVisibility(SortPopupWindow.SortMode.LAST_USED.getTitleRes(),
                                     lacksAccess ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSortSelected(SortPopupWindow.SortMode mode) {
        // Stored so applySort on tab switches and the saved state reuse the user's choice.
        sortOrder = mode;
        adapter.sortBy(mode);
    }

    /**
     * Runs on every onStart. It resets errorApps, makes sure the backup folder exists, wires the
     * tabs for the current state and then starts or reconnects the scan loader.
     */
    private void init() {
        errorApps = new ArrayList<>();
        ensureBackupDir();
        setupTabs();

        // Usage access was missing when the view was created but is held now. This forces a fresh
        // scan instead of a cached result. Clearing lackedAccessOnCreate makes it happen only once
        // per view.
        if (!lacksUsageAccess() && lackedAccessOnCreate) {
            shouldDestroyLoader = true;
            lackedAccessOnCreate = false;
        }

        try {
            // The flag is cleared only after startLoader returns without throwing. A forced rescan
            // therefore happens once per request.
            if (shouldDestroyLoader) {
                startLoader(true);
                shouldDestroyLoader = false;
            } else {
                startLoader(false);
            }
        } catch (JobException e) {
            // A JobException is only logged, and the loading view shown by startLoader stays as it
            // is.
            AppLog.error(TAG, e.getMessage(), e);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The backup location comes from the "app_manager_backup_key" preference, falling back to
     * ViewPrefs.appBackupUri. The Uri path is checked as a local File. If it is missing, a
     * create-folder job makes the last path segment under the parent Uri. For example, a path
     * ending in /backups/apps creates "apps" inside /backups.
     */
    private void ensureBackupDir() {
        final Uri backupUri = Uri.parse(ViewPrefs.getPrefs().getString(
                "app_manager_backup_key", ViewPrefs.appBackupUri));
        AppLog.debug(this, "Making backup Dir:", backupUri);
        final File backupDir = new File(backupUri.getPath());
        if (!backupDir.exists()) {
            JobArgs args = JobFactory.newCreateFolderJob(backupUri.getLastPathSegment(),
                                                         UriUtils.getParentUri(backupUri));
            new ProgressDismissJob(getActivity(), args).start();
        }
    }

    /**
     * Hides the list while the loader runs. handleLoadResult and handleJobResult undo this through
     * hideLoading.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Null-checked, unlike showLoading, so a result that arrives with no view does not touch
        // views.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always uses loader id 0. Destroying it drops the cached scan result, so initLoader calls
     * onCreateLoader and scans again. Without the destroy, LoaderManager reuses the existing
     * loader and redelivers its last result to onLoadFinished.
     */
    private void startLoader(boolean shouldDestroyLoader) throws JobException {
        AppLog.info(this,
                    "NCC - STARTING APP MANAGER JOB. SHOULD DESTROY LOADER?: " +
                    shouldDestroyLoader);
        showLoading();
        if (shouldDestroyLoader) {
            getLoaderManager().destroyLoader(0);
        }
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Returns a new list of only the apps whose hasErrors() is true, leaving the input unchanged.
     * Empty input gives an empty list, which keeps the update banner hidden.
     */
    private static ArrayList<AppInfo> filterErrors(ArrayList<AppInfo> list) {
        ArrayList<AppInfo> filteredApps = new ArrayList<>();
        for (AppInfo app : list) {
            if (app.hasErrors()) {
                filteredApps.add(app);
            }
        }
        return filteredApps;
    }

    /**
     * The listeners are set again on each init. A tab click saves the first fully visible position
     * under the other tab's slot, since that tab is being left, then switches, refills the adapter
     * and scrolls to the saved position of the new tab. setupTabs finishes by laying out and
     * applying the restored selection.
     */
    private void setupTabs() {
        installedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridScrollPos2 = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                backupTab.setSelected(false);
                installedTab.setSelected(true);
                currentTabId = TAB_INSTALLED;
                setTabSelected(currentTabId);
                showList(installedApps);
                restoreScrollPosition();
            }
        });
        backupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridScrollPos1 = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                installedTab.setSelected(false);
                backupTab.setSelected(true);
                currentTabId = TAB_RESTORE;
                setTabSelected(currentTabId);
                showList(backedUpApps);
                restoreScrollPosition();
            }
        });
        TextView installedText = (TextView) installedTab.findViewById(R.id.text);
        TextView backupText = (TextView) backupTab.findViewById(R.id.text);
        ImageView installIcon = (ImageView) installedTab.findViewById(R.id.tab_icon);
        ImageView backupIcon = (ImageView) backupTab.findViewById(R.id.tab_icon);
        installedText.setText(getActivity().getString(R.string.installed_apps));
        installIcon.setImageResource(R.drawable.ic_robot_grey);
        backupText.setText(getActivity().getString(R.string.backed_up_apps));
        backupIcon.setImageResource(R.drawable.ic_backup_grey);
        // Must run before updateLayout and before the restored selection is applied, because it
        // sorts and installs the item listener.
        setTabSelected(currentTabId);
        updateLayout();
        adapter.selectItems(selectedList);
    }

    /**
     * Marks one tab selected and dims the other one. Before Lollipop a color filter tints the
     * icons; from Lollipop on the inactive icon gets alpha 0.3. The count text uses the size of
     * the chosen tab's list, not the adapter. For example, 12 backed-up apps give the plural
     * string for 12. It then re-sorts, resets the item listener and refreshes the selection state.
     */
    private void setTabSelected(int tabID) {
        int itemCount = 0;
        switch (tabID) {
            default:
                backupTab.setSelected(false);
                installedTab.setSelected(true);
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    backupTabIcon.setColorFilter(ContextCompat.getColor(getContext(),
                                                                        R.color.text_disabled_alpha));
                    installedTabIcon.setColorFilter(
                            ContextCompat.getColor(getContext(), R.color.astro_orange_2));
                } else {
                    backupTabIcon.setAlpha(0.3f);
                    installedTabIcon.setAlpha(1f);
                }
                itemCount = installedApps.size();
                break;
            case TAB_RESTORE:
                backupTab.setSelected(true);
                installedTab.setSelected(false);
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    backupTabIcon.setColorFilter(
                            ContextCompat.getColor(getContext(), R.color.astro_orange_2));
                    installedTabIcon.setColorFilter(ContextCompat.getColor(getContext(),
                                                                           R.color.text_disabled_alpha));
                } else {
                    backupTabIcon.setAlpha(1f);
                    installedTabIcon.setAlpha(0.3f);
                }
                itemCount = backedUpApps.size();
                break;
        }
        // Re-sorts the adapter with the stored mode, so contents added later by showList are
        // sorted only when setTabSelected runs.
        applySort();
        recyclerView.refreshDrawableState();
        setListener();
        updateSelection();
        String quantityFormat = StringUtils.getQuantityString(getActivity(), R.plurals.items_quantity,
                                                           itemCount);
        itemCountView.setText(quantityFormat);
    }

    /**
     * Clears the selection together with the items, so a selection from one tab never carries over
     * to the other.
     */
    private void showList(ArrayList<AppInfo> apps) {
        adapter.clear();
        adapter.clearSelection();
        adapter.addAll(apps);
    }

    /**
     * The banner shows when some apps are out of date, or when usage access is missing and can be
     * requested. The out-of-date text takes priority. If neither branch matches, the previous
     * texts stay as they were.
     */
    private void updateInfoBanner(boolean hasOutdatedApps) {
        final boolean lacksAccess = lacksUsageAccess();
        final boolean canRequestAccess = AstroUtils.canRequestUsageAccess(getContext());
        // Example: no outdated apps, access missing and requestable gives a visible banner titled
        // discover_unused whose tap opens the access gate.
        infoContainer.setVisibility(hasOutdatedApps || (lacksAccess && canRequestAccess)
                                    ? View.VISIBLE
                                    : View.GONE);
        if (lacksAccess && !hasOutdatedApps) {
            titleView.setText(R.string.discover_unused);
            subtitleView.setVisibility(View.GONE);
        } else if (hasOutdatedApps) {
            titleView.setText(R.string.some_apps_out_of_date);
            subtitleView.setText(R.string.tap_to_update);
            subtitleView.setVisibility(View.VISIBLE);
        }

        // The gate is used only in the discover-unused case. Every other tap runs startUpdateAll.
        setInfoClickListener(infoContainer, lacksAccess && !hasOutdatedApps);
    }

    /**
     * Replaces any earlier listener each time the banner is updated, so the tap always follows the
     * latest load result.
     */
    private void setInfoClickListener(RelativeLayout infoLayout, final boolean gated) {
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gated) {
                    Intent intent = new Intent(getContext(), GatedUsageAccessPermissionActivity.class);
                    // The gate screen gets a flag marking the app manager as caller and the gate
                    // status "soft".
                    intent.putExtra("extra.to.app.manager", true);
                    intent.putExtra("extra.uap.gate.status", "soft");
                    startActivity(intent);
                } else {
                    startUpdateAll();
                }
            }
        });
    }

    /**
     * Updates the apps in errorApps from the backups in backedUpApps. The status text is the
     * apps_updating string plus ": " and the count, for example ": 3" for three apps with errors.
     */
    private void startUpdateAll() {
        String statusText = getResources().getString(R.string.apps_updating);
        statusText = statusText + ": " + errorApps.size();
        // The fragment's own FragmentManager host and this fragment are handed to the sync job
        // together with the status text.
        AppManagerSyncJob syncJob = new AppManagerSyncJob(getActivity().getSupportFragmentManager(),
                                                          AppManagerFragment.this,
                                                          statusText);
        syncJob.setArgs(AppRestoreJob.createParams(errorApps, backedUpApps));
        syncJob.start();
    }

    /**
     * Saves the current tab's scroll position and requests a rescan before copying. The keys of
     * the map are the selected source Uris, copied into the backup folder read from the same
     * preference as ensureBackupDir.
     */
    private void startBackup(Map<Uri, String> map) {
        switch (currentTabId) {
            case TAB_INSTALLED:
                gridScrollPos1 = gridLayoutManager.findFirstVisibleItemPosition();
                break;
            case TAB_RESTORE:
                gridScrollPos2 = gridLayoutManager.findFirstVisibleItemPosition();
                break;
        }

        // Makes the next init scan again, so the new backups show even if the finished-backup
        // broadcast arrives while the fragment is paused.
        shouldDestroyLoader = true;

        final String backupFolder = ViewPrefs.getPrefs().getString("app_manager_backup_key",
                                                                   ViewPrefs.appBackupUri);
        final AppBackupJob backupJob = new AppBackupJob(getActivity().getSupportFragmentManager());
        backupJob.setArgs(new FileOperationJob.Builder()
                .addCopyMap(map, Uri.parse(backupFolder), true)
                .build());
        backupJob.start();
    }

    /**
     * Returns true when the fragment has no context, so a detached fragment behaves as if usage
     * access were missing.
     */
    private boolean lacksUsageAccess() {
        return (getContext() == null) || AppOpsUtil.lacksUsageStatsAccess(getContext());
    }

    /**
     * Access may be granted in system settings while the fragment is paused, so the last-used
     * column and sort option are re-evaluated on each resume. notifyDataSetChanged rebinds rows to
     * show or hide the column. sortMenu is created in onCreateView, so it exists by resume.
     */
    private void refreshOnResume() {
        final boolean lacksUsageAccess = lacksUsageAccess();
        adapter.setLastUsedHidden(lacksUsageAccess);
        adapter.notifyDataSetChanged();

        if (!lacksUsageAccess) {
            sortMenu.setOptionVisibility(SortPopupWindow.SortMode.LAST_USED.getTitleRes(),
                                         View.VISIBLE);
        }
    }

    /**
     * Scrolls only when the current tab has a saved position. Tab ids other than the two known
     * ones do nothing.
     */
    private void restoreScrollPosition() {
        switch (currentTabId) {
            case TAB_INSTALLED:
                if (gridScrollPos1 != -1) {
                    recyclerView.getLayoutManager().scrollToPosition(gridScrollPos1);
                }
                break;
            case TAB_RESTORE:
                if (gridScrollPos2 != -1) {
                    recyclerView.getLayoutManager().scrollToPosition(gridScrollPos2);
                }
                break;
        }
    }

    /**
     * Installed again on every tab change. A tap toggles the tapped item, and a long press selects
     * it and returns whatever the adapter reports as handled.
     */
    private void setListener() {
        adapter.setSelectionListener(new ItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.toggleSelection(adapter.getItem(position));
            }

            @Override
            public void onSelectionChanged2() {
                // NO-OP
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return adapter.selectItemAt(position);
            }
        });
    }

    /**
     * Same forced rescan as reload.
     */
    private void reloadList() {
        reload();
    }

    /**
     * Columns equal the screen width in pixels divided by 80dp in pixels, rounded down. For
     * example, 1080 px at density 3 is 1080 / 240 = 4.5, so 4 columns.
     */
    private int computeSpanCount() {
        int viewWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        float cellWidth = AstroUtils.dipToPixels(80, getActivity());
        return (int) Math.floor((float) viewWidth / cellWidth);
    }

    /**
     * Returns early unless all three menu items are found. Backup is offered only on the installed
     * tab and install only on the backup tab. Properties is shown for zero or one selected item
     * and hidden for more.
     */
    private void updateMenuItems(int selectedCount) {
        MenuItem properties = findMenuItem(R.id.select_menu_properties);
        MenuItem backup = findMenuItem(R.id.select_menu_backup);
        MenuItem install = findMenuItem(R.id.select_menu_install);

        if (properties == null || backup == null || install == null) {
            return;
        }

        if (installedTab.isSelected()) {
            backup.setVisible(true);
            backup.setEnabled(true);
            install.setVisible(false);
            install.setEnabled(false);
        } else {
            backup.setVisible(false);
            backup.setEnabled(false);
            install.setVisible(true);
            install.setEnabled(true);
        }

        if (selectedCount > 1) {
            properties.setEnabled(false);
            properties.setVisible(false);
        } else {
            properties.setEnabled(true);
            properties.setVisible(true);
        }
    }

    /**
     * Opens the APK for one app. For an installed app the intent names PackageInfoActivity, with
     * no action, only the APK type and the "local.uri" extra. For an uninstalled app it builds a
     * VIEW intent for the APK file.
     */
    private void openApkOrInstaller(AppInfo app) {
        Intent intent;
        if (app.isInstalled()) {
            AppLog.info(this, "App is installed, using a package uri");
            // Named, as an intent with no action and no data matches any filter that takes the type.
            intent = new Intent(getContext(), PackageInfoActivity.class);
            intent.putExtra("local.uri", app.getSourceUri());
            intent.setType(MimeType.APK.toString());
        } else {
            AppLog.info(this, "App is not installed, using the file uri");
            // Uninstalled apps point at an APK file from the backup list.
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri apkFileUri = Uri.parse(app.getSourceUri());

            // Check if the version is Nougat or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File apkFile = new File(apkFileUri.getPath());
                apkFileUri = FileProvider.getUriForFile(getContext(), "com.weltaza.beta_astro.fileprovider", apkFile);
                intent.setDataAndType(apkFileUri, MimeType.APK.toString());
                intent.putExtra("local.uri", app.getSourceUri());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Below Nougat the intent carries only the type and the extra, with no data Uri.
                intent.putExtra("local.uri", app.getSourceUri());
                intent.setType(MimeType.APK.toString());
            }

        }

        // Both branches pass the current tab to the receiving activity.
        intent.putExtra("current_tab", currentTabId);
        AppLog.debug(this, "Sending intent to view apk: ", intent);
        getActivity().startActivity(intent);
    }

    private void applySort() {
        adapter.sortBy(sortOrder);
    }

    /**
     * Always forces a rescan. A JobException is logged at debug level only.
     */
    public void reload() {
        try {
            startLoader(true);
        } catch (JobException e) {
            AppLog.debug(AppManagerFragment.class, e);
        }
    }

    /**
     * The count text uses the adapter's total item count, not the number selected. Menu items are
     * refreshed against the number selected.
     */
    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        updateMenuItems(adapter.getSelectedItems().size());
        final int itemCount = adapter.getItemCount();
        String quantityFormat = StringUtils.getQuantityString(getActivity(), R.plurals.items_quantity,
                                                           itemCount);
        itemCountView.setText(quantityFormat);
    }

    /**
     * Install and delete hand package lists to InstallUninstallAPKActivity inside a bundle under
     * fixed keys, with a different action id each. Delete uninstalls package names on the
     * installed tab and asks to delete backup files on the backup tab. Actions that change apps
     * set shouldDestroyLoader so the return to this screen rescans. Every click is reported as
     * handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_menu_install:
                if (adapter.getSelectedItems().size() > 0) {
                    MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_RESTORE);
                    shouldDestroyLoader = true;

                    final ArrayList<String> installPackages = new ArrayList<>();
                    // Install uses each backup's source Uri, while uninstall below uses package
                    // names.
                    for (AppInfo appInfo : adapter.getSelectedItems()) {
                        installPackages.add(appInfo.getSourceUri());
                    }
                    Bundle b = new Bundle();
                    Intent intent = new Intent(ASTRO.getAppContext(), InstallUninstallAPKActivity.class);
                    b.putStringArrayList("com.weltaza.astro.tools.package_list_key", installPackages);
                    b.putInt("com.weltaza.astro.tools.action_id_key", 1);
                    intent.putExtra("com.weltaza.astro.tools.install_uninstall_apk_activity", b);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.select_menu_delete:
                if (installedTab.isSelected()) {
                    if (adapter.getSelectedItems().size() > 0) {
                        MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_DELETE);
                        shouldDestroyLoader = true;
                        ArrayList<String> uninstallPackages = new ArrayList<>();
                        for (AppInfo appInfo : adapter.getSelectedItems()) {
                            uninstallPackages.add(appInfo.getPackageName());
                        }
                        final Bundle b = new Bundle();
                        final Intent intent = new Intent(ASTRO.getAppContext(),
                                                         InstallUninstallAPKActivity.class);
                        b.putStringArrayList("com.weltaza.astro.tools.package_list_key", uninstallPackages);
                        b.putInt("com.weltaza.astro.tools.action_id_key", 2);
                        intent.putExtra("com.weltaza.astro.tools.install_uninstall_apk_activity", b);
                        getActivity().startActivity(intent);
                    }
                } else {
                    if (adapter.getSelectedPackageNames().size() > 0) {
                        shouldDestroyLoader = true;
                        final ArrayList<Uri> selectedFiles = new ArrayList<>();
                        selectedFiles.addAll(adapter.getSelectedPackageNames().keySet());
                        // The dialog reports back through onResult, which reloads on confirmation.
                        final ConfirmDeleteDialog confirmDialog = ConfirmDeleteDialog.newInstance(selectedFiles);
                        confirmDialog.setResultListener(this);
                        confirmDialog.show(getActivity().getSupportFragmentManager(),
                                           "ConfirmDelete");
                    }
                }
                break;
            case R.id.select_menu_backup:
                if (adapter.getSelectedPackageNames().size() > 0) {
                    MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP);
                    startBackup(adapter.getSelectedPackageNames());
                }
                break;
            case R.id.select_menu_properties:
                // Properties acts only when exactly one app is selected.
                if (adapter.getSelectedItems().size() == 1) {
                    final AppInfo app = adapter.getSelectedItems().iterator().next();
                    openApkOrInstaller(app);
                }
                break;
        }
        return true;
    }

    @Override
    public void onResult(String requestKey, DialogController.ButtonType which) {
        // Only the positive button acts. It ends selection mode and forces a rescan. requestKey is
        // ignored, so any dialog using this listener has the same effect.
        switch (which) {
            case Positive:
                setActionMode(false);
                reloadList();
                break;
        }
    }

    /**
     * id and args are ignored. The backup folder is read when each loader is created, so a changed
     * preference applies at the next forced reload.
     */
    public JobLoader<AppScanJob.AppScanResult> createLoader(int id, Bundle args) {
        Uri backupFolder = Uri.parse(ViewPrefs.getPrefs().getString(
                "app_manager_backup_key", ViewPrefs.appBackupUri));
        return new JobLoader<>(getActivity(), AppScanJob.createParams(backupFolder));
    }

    /**
     * An absent result only hides the loading view and keeps the old lists. A present result
     * replaces the installed, backed-up and error lists, updates the unused message and banner,
     * and fills the adapter with the current tab's list only. The selection is not cleared here.
     */
    public void handleLoadResult(Loader<Optional<AppScanJob.AppScanResult>> loader,
                                 Optional<AppScanJob.AppScanResult> resultOpt) {
        hideLoading();

        if (resultOpt.isPresent()) {
            AppScanJob.AppScanResult result = resultOpt.get();
            UnusedAppsHelper sortAndSelects = new UnusedAppsHelper();
            // UnusedAppsHelper supplies both the ordered installed list and the count of unused
            // apps shown in the message.
            installedApps = sortAndSelects.sortAndSelect(result).getApps();
            unusedCount = sortAndSelects.sortAndSelect(result).getCount();
            unusedMessageView.setText(getString(R.string.app_manager_unused_apps_message, unusedCount));
            backedUpApps = result.getBackedUpApps();
            // Error apps always come from the installed list, and a non-empty result turns on the
            // out-of-date banner.
            errorApps = filterErrors(installedApps);
            updateInfoBanner(errorApps.size() > 0);
            adapter.clear();
            if (currentTabId == TAB_INSTALLED) {
                adapter.addAll(installedApps);
            } else {
                adapter.addAll(backedUpApps);
            }
            restoreScrollPosition();
        }
    }

    /**
     * Every job result hides the loading view. Only a restore result starts a forced rescan.
     */
    public void handleJobResult(JobResult jobResult) {
        hideLoading();
        if (jobResult instanceof AppRestoreJob.RestoreResult) {
            try {
                startLoader(true);
            } catch (JobException e) {
                AppLog.debug(AppManagerFragment.class, e);
            }
        }
    }

    @Override
    public String getTitle() {
        // Returns the log tag string as the title.
        return TAG;
    }

    /**
     * Listens for the intents in BackupJobFinishedIntents' filter on the host activity. Each one
     * clears the selection and forces a rescan.
     */
    final class AppChangeReceiver extends LocalBroadcastReceiver {
        void register() {
            final IntentFilter intentFilter = BackupJobFinishedIntents.createFilter();
            registerLocalReceiver(getActivity(), this, intentFilter);
        }

        void unregister() {
            unregisterLocalReceiver(getActivity(), this);
        }

        @Override
        protected void onReceiveIntent(ReceiverContext context, Intent intent) {
            adapter.clearSelection();
            AppLog.info(this, "NCC - ON RECEIVE BROADCAST");
            reloadList();
        }
    }

    /**
     * Listens for the intents in NotificationHelper's filter. Like AppChangeReceiver it clears the
     * selection and forces a rescan, but it calls startLoader directly and logs failures under its
     * own class.
     */
    final class ReloadReceiver extends LocalBroadcastReceiver {
        void register() {
            final IntentFilter intentFilter = NotificationHelper.createFilter();
            registerLocalReceiver(getActivity(), this, intentFilter);
        }

        void unregister() {
            unregisterLocalReceiver(getActivity(), this);
        }

        @Override
        protected void onReceiveIntent(ReceiverContext context, Intent intent) {
            adapter.clearSelection();
            try {
                startLoader(true);
            } catch (JobException e) {
                AppLog.debug(ReloadReceiver.class, e);
            }
        }
    }
}

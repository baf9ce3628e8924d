/*
 * Builds the home screen from five horizontal shortcut rows (file types, storage, cloud, recents,
 * favorites), a storage usage bar and an unused-apps card. Each row uses a HomeScreenAdapter,
 * which also serves as that row's loader callbacks in initLoader and reports busy changes to
 * onLoadingChanged. When the storage row starts loading, a TotalStorageJob fills the total, free
 * and used byte fields, which hold Long.MAX_VALUE until they are measured. The unused-apps card
 * depends on usage-access permission, a remote gate status and a dismiss time kept in prefs; it
 * scans installed apps with AppScanJob and lets UnusedAppsHelper choose which to show. onCreate
 * restores saved state before onCreateView builds the adapters, onViewCreated wires the views and
 * onStart starts the loaders.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.astro.FileChooserActivity;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.gui.UnusedAppsAdapter;
import com.weltaza.astro.gui.activities.GatedUsageAccessPermissionActivity;
import com.weltaza.astro.gui.adapters.layoutmanager.LocationsLinearLayoutManager;
import com.weltaza.astro.gui.anim.FadeInAnimation;
import com.weltaza.astro.gui.anim.FadeOutAnimation;
import com.weltaza.astro.gui.anim.ProgressAnimation;
import com.weltaza.astro.gui.view.RecyclerViewEmptySupport;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.module.google.drive.DriveUtil;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.tools.app_manager.AppInfo;
import com.weltaza.astro.tools.app_manager.AppManagerFragment;
import com.weltaza.astro.tools.app_manager.AppScanJob;
import com.weltaza.astro.util.AstroUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the loading listener and the click listener for every HomeScreenAdapter it
 * creates, so all rows report back into onLoadingChanged and onItemClick, tagged with their
 * category.
 */
public class HomeFragment extends SelectionFragment  implements  HomeScreenAdapter.LoadingListener, HomeScreenAdapter.ItemClickListener {

    private static final String TAG = "HomeFragment";

    /**
     * One adapter per shortcut category. Each is also handed to initLoader as that row's loader
     * callbacks, so it must exist before onStart runs.
     */
    private HomeScreenAdapter fileTypesAdapter;
    private HomeScreenAdapter storageAdapter;
    private HomeScreenAdapter cloudAdapter;
    private HomeScreenAdapter recentsAdapter;
    private HomeScreenAdapter favoritesAdapter;
    /**
     * Shared by every shortcut row. setRecentsVisible removes it from the recents list when
     * hiding, so showing the row again does not add it a second time.
     */
    private RightSpacingDecoration dividerDecoration;
    private UnusedAppsAdapter unusedAdapter;
    private TextView unusedTitle;
    private RecyclerViewEmptySupport unusedList;
    private View unusedContainer;
    /**
     * Apps chosen by the last finished scan. Null means no scan has finished in this instance,
     * which makes refreshUnusedCard start one; the list is not put in saved state.
     */
    private List<AppInfo> installedApps;

    private RelativeLayout storageInfoHolder;
    private TextView usedStorageText;
    private TextView freeStorageText;
    private ProgressBar mProgressBar;
    /**
     * Byte counts. Long.MAX_VALUE marks a count that has not been measured yet; onCreate sets it
     * on a fresh start and loadStorageUsage replaces it.
     */
    private long totalStorage;
    private long usedStorage;
    private long freeStorage;

    /**
     * Prefs key holding the time, in milliseconds, when the unused-apps card was last closed.
     */
    private static final String LAST_DISMISS_KEY = "unused_apps_last_dismiss_time";
    /**
     * False only while a FileChooserActivity host is picking files or a directory. In that case
     * shortcut launches show disabledToast instead.
     */
    private boolean allowEdits;
    /**
     * Records the latest busy flag for each loader name passed to onLoadingChanged.
     */
    private ToggleState toggleState;
    private Toast disabledToast;
    /**
     * Set once the storage bar has animated, so later updates set the progress directly. It is
     * saved so that recreation does not replay the animation.
     */
    private boolean ranAnimation;
    /**
     * The running installed-app scan, kept so that onDetach can cancel it.
     */
    private ContextJob<AppScanJob.AppScanResult> loadTask;
    /**
     * The show_recents value last applied to the view. onStart compares it with the pref and shows
     * or hides the recents row only when the value has changed.
     */
    private boolean showRecents;
    /**
     * Format resource for the used-storage line. It switches to the SD card variant when the
     * measured locations came with an SD card entry.
     */
    private int storageTitleRes = R.string.home_screen_used;
    private View grantCallout;
    /**
     * Created lazily by getUnusedHelper and serialized into saved state, so the count and size
     * used in the card title survive recreation.
     */
    private UnusedAppsHelper unusedHelper;

    public static HomeFragment newInstance(){
        return new HomeFragment();
    }

    @Override
    @SuppressLint("ShowToast")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "<-> onCreateView()");

        // Builds everything the views and loaders need before onViewCreated wires it up and
        // onStart starts the loaders.
        toggleState = new ToggleState(5);
        unusedAdapter = new UnusedAppsAdapter(getHostActivity());
        fileTypesAdapter = new HomeScreenAdapter(getActivity(), ShortcutCache.ShortcutCategory.FILE_TYPES, this, this);
        storageAdapter = new HomeScreenAdapter(getActivity(), ShortcutCache.ShortcutCategory.STORAGE_LOCATIONS, this, this);
        cloudAdapter = new HomeScreenAdapter(getActivity(), ShortcutCache.ShortcutCategory.CONNECTED_CLOUD_SERVICES, this, this);
        recentsAdapter = new HomeScreenAdapter(getActivity(), ShortcutCache.ShortcutCategory.RECENTS, this, this);
        favoritesAdapter = new HomeScreenAdapter(getActivity(), ShortcutCache.ShortcutCategory.FAVOURITES, this, this);
        dividerDecoration = new RightSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.list_home_divider_width));
        // Built once without show(), which is why ShowToast is suppressed. The same instance is
        // shown on each tap of a disabled shortcut.
        disabledToast = Toast.makeText(getContext(), getString(R.string.home_location_disabled), Toast.LENGTH_SHORT);
        // Read here so that setupShortcuts knows whether to build the recents row.
        showRecents = ViewPrefs.sharedPrefs.getBoolean("show_recents", true);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fg_home, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote. A fresh start instead puts all three byte
        // counts at the Long.MAX_VALUE sentinel.
        if (savedInstanceState != null) {
            ranAnimation = savedInstanceState.getBoolean("did.run.animation");
            totalStorage = savedInstanceState.getLong("total.storage");
            usedStorage = savedInstanceState.getLong("used.storage");
            freeStorage = savedInstanceState.getLong("free.storage");
            storageTitleRes = savedInstanceState.getInt("string.resource");

            // The helper key is present only if a helper existed when the state was saved.
            if (savedInstanceState.getSerializable("unused.helper") != null) {
                unusedHelper = (UnusedAppsHelper) savedInstanceState.getSerializable("unused.helper");
            }
        } else {
            totalStorage = Long.MAX_VALUE;
            usedStorage = Long.MAX_VALUE;
            freeStorage = Long.MAX_VALUE;
            storageTitleRes = R.string.home_screen_used;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupShortcuts(view);
        unusedContainer = view.findViewById(R.id.unused_apps);

        usedStorageText = view.findViewById(R.id.tv_used_storage);
        freeStorageText = view.findViewById(R.id.tv_free_storage);
        storageInfoHolder = view.findViewById(R.id.storage_info_holder);
        mProgressBar = view.findViewById(R.id.pb_space);
        // The bar stays empty until updateStorageText or animateStorageBar sets a maximum in
        // megabytes.
        mProgressBar.setMax(0);
        mProgressBar.setProgress(0);

        setupStorageClick();
        setupUnusedApps(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(TAG, "<-> onStart()");

        // initLoader reuses an existing loader with the same id and reattaches the callbacks, so
        // calling it on every start does not begin a new load. Recents gets its own id in
        // setRecentsVisible.
        if (getActivity() != null) {
            LoaderManager manager = getActivity().getSupportLoaderManager();
            manager.initLoader(861325529, null, fileTypesAdapter);
            manager.initLoader(861325530, null, storageAdapter);
            manager.initLoader(861325531, null, cloudAdapter);
            manager.initLoader(861325533, null, favoritesAdapter);
        }

        // Applies a change to show_recents that was made while the fragment was stopped.
        final boolean isVisible = ViewPrefs.sharedPrefs.getBoolean("show_recents", true);
        if (showRecents != isVisible) {
            showRecents = isVisible;
            setRecentsVisible(showRecents);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Action mode is switched off in the host on every resume.
        if (actionModeListener != null) {
            actionModeListener.setActionModeEnabled(false);
        }

        // Redraws only when all three counts are measured, for example after they were restored.
        // Otherwise the storage row's busy callback starts the measurement.
        if (totalStorage != Long.MAX_VALUE && usedStorage != Long.MAX_VALUE && freeStorage != Long.MAX_VALUE) {
            updateStorageText();
        }

        // if we need to refresh the callout
        refreshUnusedCard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Storage counts are saved even while they are still Long.MAX_VALUE, so a restored
        // fragment keeps treating them as unmeasured.
        outState.putBoolean("did.run.animation", ranAnimation);
        outState.putLong("total.storage", totalStorage);
        outState.putLong("used.storage", usedStorage);
        outState.putLong("free.storage", freeStorage);
        outState.putInt("string.resource", storageTitleRes);

        if (unusedHelper != null) {
            outState.putSerializable("unused.helper", unusedHelper);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        // Cancels an unfinished app scan so that its result is not delivered to a detached
        // fragment.
        if (loadTask != null && loadTask.isStarted()) {
            loadTask.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(LocationConstants location, ShortcutCache.ShortcutCategory category) {
        // A null location in the storage or cloud row opens the matching add dialog; the other
        // rows obey allowEdits.
        switch (category) {
            case FILE_TYPES:
                // The apps file type does not browse files. It logs the selection and an
                // app-manager launch, then opens the app manager through the drawer when the host
                // is MainActivity2.
                if ("go.to.apps".equals(location.getAction())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", location.getIconTypeOr(LocationTypes.LocationType.FILE).name());
                    MobilePlatformsManager.getInstance().logEventWithBundle(AnalyticsEvent.EVENT_FILE_TYPE_SELECTED, bundle);
                    MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_LAUNCHED);
                    if (getActivity() instanceof MainActivity2) {
                        ((MainActivity2) getActivity()).getNavigationDrawer().openAppManager(getContext());
                    }
                    break;
                }
                // any other file type is launched like the remaining shortcuts
            default:
                // Reached by file types other than apps and by any category without its own case,
                // such as RECENTS and FAVOURITES. While a chooser is picking, the disabled toast
                // replaces the launch.
                if (allowEdits) {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", location.getIconTypeOr(LocationTypes.LocationType.FILE).name());
                    MobilePlatformsManager.getInstance().logEventWithBundle(AnalyticsEvent.EVENT_FILE_TYPE_SELECTED, bundle);
                    location.launch(getContext(), null);
                } else {
                    disabledToast.show();
                }
                break;
            case STORAGE_LOCATIONS:
                if (location != null) {
                    location.launch(getContext(), null);
                } else {
                    final FragmentManager fragmentManager = getFragmentManager();
                    // The tag lookup stops a second tap from opening another add dialog while one
                    // is already attached.
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("dlg.add.local.storage.location") == null) {
                        AddNetworkLocationDialog.newInstance()
                                .createDialog()
                                .show(fragmentManager, "dlg.add.local.storage.location");
                    }
                }
                break;
            case CONNECTED_CLOUD_SERVICES:
                if (location != null) {
                    // For a Drive location affected by the legacy account issue, launching waits
                    // on the accounts permission. If requestAccountsPermission returns false,
                    // nothing launches on this tap.
                    if (DriveUtil.isDriveLocation(location) && DriveUtil.hasLegacyAccountBug()) {
                        if (DriveUtil.requestAccountsPermission(getActivity())) {
                            location.launch(getContext(), null);
                        }
                    } else {
                        location.launch(getContext(), null);
                    }
                } else {
                    final FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("dlg.add.cloud.location") == null) {
                        AddCloudLocationDialog.newInstance()
                                .createDialog()
                                .show(fragmentManager, "dlg.add.cloud.location");
                    }
                }
                break;
        }
    }

    @Override
    public void onLoadingChanged(String loader, boolean isBusy) {
        // Loader names are category names, as the comparison with STORAGE_LOCATIONS.name() below
        // depends on.
        toggleState.setFlag(loader, isBusy);
        // Storage is measured when the storage row starts loading and any count still holds the
        // sentinel. Counts that were measured and restored skip the job.
        if (loader.equals(ShortcutCache.ShortcutCategory.STORAGE_LOCATIONS.name()) && isBusy) {
            if (totalStorage == Long.MAX_VALUE || freeStorage == Long.MAX_VALUE || usedStorage == Long.MAX_VALUE) {
                loadStorageUsage();
            }
        }
    }

    private void setupShortcuts(View view) {
        final FrameLayout fileTypes = view.findViewById(R.id.file_types);
        final FrameLayout storageLocations = view.findViewById(R.id.storage_locations);
        final FrameLayout cloudServices = view.findViewById(R.id.cloud_services);
        final FrameLayout favorites = view.findViewById(R.id.favorites);
        final TextView fileTypesHeader = fileTypes.findViewById(R.id.txt_title);
        final TextView storageHeader = storageLocations.findViewById(R.id.txt_title);
        final TextView cloudHeader = cloudServices.findViewById(R.id.txt_title);
        final TextView favoritesHeader = favorites.findViewById(R.id.txt_title);
        fileTypesHeader.setText(R.string.file_type_title);
        storageHeader.setText(R.string.storage_locations_title);
        cloudHeader.setText(R.string.cloud_services_title);
        favoritesHeader.setText(R.string.favorites);

        final RecyclerViewEmptySupport fileTypesList = fileTypes.findViewById(R.id.list_shortcuts);
        final RecyclerViewEmptySupport storageList = storageLocations.findViewById(R.id.list_shortcuts);
        final RecyclerViewEmptySupport cloudList = cloudServices.findViewById(R.id.list_shortcuts);
        final RecyclerViewEmptySupport favoritesList = favorites.findViewById(R.id.list_shortcuts);
        favoritesList.setEmptyView(favorites.findViewById(R.id.txt_empty), R.string.home_favorites_empty);

        fileTypesList.setAdapter(fileTypesAdapter);
        storageList.setAdapter(storageAdapter);
        cloudList.setAdapter(cloudAdapter);
        favoritesList.setAdapter(favoritesAdapter);

        // Edits are allowed for any host that is not a chooser, and for a chooser only when it is
        // picking neither files nor a directory.
        allowEdits = !(getActivity() instanceof FileChooserActivity)
                || (!FileChooserActivity.isPickingFiles() && !FileChooserActivity.isPickingDirectory());
        // The storage and cloud rows stay scrollable and clickable below, but they lose their add
        // button while edits are blocked.
        storageAdapter.setShowAddButton(allowEdits);
        cloudAdapter.setShowAddButton(allowEdits);

        setupShortcutRow(storageList, storageLocations, true);
        setupShortcutRow(cloudList, cloudServices, true);
        setupShortcutRow(fileTypesList, fileTypes, allowEdits);
        setupShortcutRow(favoritesList, favorites, allowEdits);
        setRecentsVisible(showRecents);
    }

    /**
     * Gives a row a horizontal layout manager and the shared divider. A clickable row gets a
     * scroll arrow that fades with the scroll position; any other row is frozen, with its items
     * disabled and the arrow removed.
     */
    private void setupShortcutRow(final RecyclerView recyclerView, FrameLayout container, boolean canClick) {
        final ImageButton arrowBtn = container.findViewById(R.id.right_arrow_btn);
        final LocationsLinearLayoutManager layoutManager = new LocationsLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        if (canClick) {
            layoutManager.setIndicatorView(arrowBtn);
            arrowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Jumps about a page ahead: from first visible position 2 it scrolls to
                        // position 5. A ClassCastException thrown here is only logged.
                        recyclerView.smoothScrollToPosition(layoutManager.getFirstVisiblePosition() + 4 - 1);
                    } catch (ClassCastException e) {
                        AppLog.error("HomeFragment", e.getMessage(), e);
                    }
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int horizontalScroll, int verticalScroll) {
                    super.onScrolled(view, horizontalScroll, verticalScroll);
                    int itemCount = layoutManager.getItemCount();
                    // At the last item (first visible position equals itemCount - 1) the arrow
                    // fades out, but only if it is fully shown or in the middle of a fade-in. This
                    // keeps a fade-out that is already running from restarting.
                    if (layoutManager.getFirstVisiblePosition() == itemCount - 1) {
                        if (arrowBtn.getVisibility() == View.VISIBLE && arrowBtn.getAlpha() == 1
                                || arrowBtn.getAnimation() != null && arrowBtn.getAnimation().getClass().equals(FadeInAnimation.class)) {
                            arrowBtn.clearAnimation();
                            FadeOutAnimation fadeOutAnimation = new FadeOutAnimation();
                            fadeOutAnimation.setDuration(500);
                            fadeOutAnimation.setAnimationListener(new FadeOutAnimation.OnEndListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // INVISIBLE rather than GONE keeps the arrow's space, so the
                                    // row's layout does not shift.
                                    arrowBtn.setVisibility(View.INVISIBLE);
                                }
                            });
                            arrowBtn.startAnimation(fadeOutAnimation);
                        }
                    } else {
                        // Anywhere else the arrow fades back in if it is hidden or in the middle
                        // of a fade-out. Visibility is set when the animation starts so that the
                        // fade can be seen.
                        if (arrowBtn.getVisibility() == View.INVISIBLE
                                || arrowBtn.getAnimation() != null && arrowBtn.getAnimation().getClass().equals(FadeOutAnimation.class)) {
                            arrowBtn.clearAnimation();
                            FadeInAnimation fadeInAnimation = new FadeInAnimation();
                            fadeInAnimation.setDuration(500);
                            fadeInAnimation.setAnimationListener(new FadeInAnimation.OnStartListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    arrowBtn.setVisibility(View.VISIBLE);
                                }
                            });
                            arrowBtn.startAnimation(fadeInAnimation);
                        }
                    }
                }
            });
        } else {
            // The cast requires the row's adapter to be set before this call and to be a
            // HomeScreenAdapter.
            final HomeScreenAdapter adapter = (HomeScreenAdapter) recyclerView.getAdapter();
            adapter.setItemsEnabled(false);
            layoutManager.setScrollEnabled(false);
            arrowBtn.setVisibility(View.GONE);
        }
        // Added on every call, so the same list must not go through this twice without removing
        // the decoration first; setRecentsVisible does that when hiding.
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupUnusedApps(View view) {
        final FrameLayout container = view.findViewById(R.id.unused_apps);
        unusedTitle = container.findViewById(R.id.txt_title);
        // The title text shrinks between the min and max dip sizes so that the count and megabyte
        // figures fit.
        android.support.v4.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(unusedTitle,
                getResources().getInteger(R.integer.unsed_apps_text_size_min),
                getResources().getInteger(R.integer.unsed_apps_text_size_max),
                getResources().getInteger(R.integer.unsed_apps_text_size_step),
                TypedValue.COMPLEX_UNIT_DIP);

        unusedList = container.findViewById(R.id.list_unused);
        unusedList.setAdapter(unusedAdapter);

        // callout
        grantCallout = view.findViewById(R.id.grant_uap_callout);

        // Tapping anywhere on the card opens the app manager.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_UNUSED_APPS);
                getHostActivity().addFragment(new AppManagerFragment());
            }
        });
        view.findViewById(R.id.close_unused_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored time makes refreshUnusedCard keep the card hidden until
                // isDismissExpired accepts it.
                ViewPrefs.sharedPrefs.getEditor().putLong(LAST_DISMISS_KEY, System.currentTimeMillis())
                        .commit();
                unusedContainer.setVisibility(View.GONE);
            }
        });

        refreshUnusedCard();
    }

    /**
     * Has three outcomes. With usage access and an expired dismissal, the callout hides and apps
     * are shown or scanned. Without access and with a soft gate, the callout asks for access.
     * Otherwise the callout hides. Only showUnusedApps changes the card's own visibility.
     */
    private void refreshUnusedCard() {
        // if we're gated and soft, it trumps the dismiss state
        boolean isUsageGated = isUsageGated();
        // A card that was never dismissed reads 0L, which counts as expired.
        if (!isUsageGated && getUnusedHelper().isDismissExpired(ViewPrefs.sharedPrefs.getLong(LAST_DISMISS_KEY, 0L))) {
            grantCallout.setVisibility(View.GONE);
            if (installedApps == null) {
                loadInstalledApps();
            } else {
                // Reuses the apps from an earlier scan; an empty result leaves the card unchanged.
                if (getActivity() != null && isAdded() && installedApps.size() > 0) {
                    showUnusedApps();
                }
            }
        } else if (isUsageGated && "soft".equalsIgnoreCase(getUapGateStatus())) {
            grantCallout.setVisibility(View.VISIBLE);
            grantCallout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_UNUSED_APPS);
                    final Intent gatedIntent = new Intent(getContext(), GatedUsageAccessPermissionActivity.class);
                    gatedIntent.putExtra("extra.uap.gate.status", "soft");
                    // Request code 10 identifies this result in the host activity.
                    // refreshUnusedCard runs again in onResume after the user returns.
                    getHostActivity().startActivityForResult(gatedIntent, 10);
                }
            });
        } else {
            grantCallout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the view exists.
     */
    private void setRecentsVisible(boolean isVisible) {
        final View view = getView();
        if (view == null) return;

        final FrameLayout recents = view.findViewById(R.id.recents);
        final RecyclerViewEmptySupport recentsList = recents.findViewById(R.id.list_shortcuts);
        final View recentsDivider = view.findViewById(R.id.recents_divider);
        // Showing rebuilds the row each time: header, empty view, adapter, layout manager, and a
        // loader under its own id.
        if (isVisible) { // we need to create the views
            recents.setVisibility(View.VISIBLE);
            recentsDivider.setVisibility(View.VISIBLE);
            final TextView recentsHeader = recents.findViewById(R.id.txt_title);
            recentsHeader.setText(R.string.recents);
            recentsList.setEmptyView(recents.findViewById(R.id.txt_empty), R.string.home_recents_empty);
            recentsList.setAdapter(recentsAdapter);
            setupShortcutRow(recentsList, recents, allowEdits);
            if (getActivity() != null) {
                final LoaderManager manager = getActivity().getSupportLoaderManager();
                manager.initLoader(861325532, null, recentsAdapter);
            }
        } else {
            // we are going to make them GONE, so make sure we don't still have the empty supports
            recentsList.unregisterEmptyObserver();
            // Removing the shared decoration balances the addItemDecoration in setupShortcutRow,
            // which the next show repeats.
            recentsList.removeItemDecoration(dividerDecoration);
            recentsDivider.setVisibility(View.GONE);
            recents.setVisibility(View.GONE);
        }
    }

    /**
     * Fills both text lines and the bar from the byte fields; isAdded guards the getString calls.
     * Progress is kept in MiB so it fits an int: a 64 GiB total gives a max of 65536, and 48 GiB
     * used gives a progress of 49152.
     */
    @SuppressLint("StringFormatInvalid")
	private void updateStorageText() {
        if (isAdded()) {
            final String percentUsed = Integer.toString(AstroUtils.percentOf(usedStorage, totalStorage));
            usedStorageText.setText(getString(storageTitleRes, percentUsed));
            freeStorageText.setText(getString(R.string.free_storage, AstroUtils.formatSize(freeStorage)));
            // The bar animates only on the first update; later updates jump straight to the value.
            if (!ranAnimation)
                animateStorageBar(totalStorage, usedStorage);
            else {
                int usedSpace = (int) (usedStorage / 1048576);
                int totalSpace = (int) (totalStorage / 1048576);
                mProgressBar.setMax(totalSpace);
                mProgressBar.setProgress(usedSpace);
            }
        }
    }

    /**
     * Collects the URIs of PHONE storage shortcuts for TotalStorageJob. Other types are skipped,
     * and an SDCARD entry only sets hasSdCard; once it is set, the loop ends after the next PHONE
     * URI. For example, [SDCARD, PHONE a, PHONE b] measures only a and picks the SD card title,
     * while [PHONE a, PHONE b] measures both.
     */
    private void loadStorageUsage() {
        final List<LocationConstants> locations = storageAdapter.getItems();
        final ArrayList<Uri> locationUris = new ArrayList<>();
        boolean hasSdCard = false;
        for (LocationConstants location : locations) {
            if (location.getIconTypeOr(LocationTypes.LocationType.DIR) != LocationTypes.LocationType.PHONE) {
                if (location.getIconTypeOr(LocationTypes.LocationType.DIR) == LocationTypes.LocationType.SDCARD)
                    hasSdCard = true;
                continue;
            }
            // PHONE shortcuts must be SearchShortcut instances, or this cast throws.
            SearchShortcut shortcut = (SearchShortcut) location;
            locationUris.add(shortcut.getUri());
            if (hasSdCard) break;
        }
        final TotalStorageJob.TotalStorageRequest request = TotalStorageJob.newRequest(locationUris);
        // Copied into a final local so the anonymous job can read it.
        final boolean usesSdCard = hasSdCard;
        new ContextJob<TotalStorageJob.StorageInfo>(getActivity(), request) {
            @Override
            protected void onResult(TotalStorageJob.StorageInfo job) {
                // Used space is derived as total minus available: 64 GB total and 16 GB free give
                // 48 GB used.
                totalStorage = job.getTotalBytes();
                freeStorage = job.getAvailableBytes();
                usedStorage = totalStorage - freeStorage;
                storageTitleRes = usesSdCard ? R.string.home_screen_used_sdcard : R.string.home_screen_used;
                updateStorageText();
            }

            @Override
            protected boolean onError(Exception e) {
                return true;
            }
        }.start();
    }

    private void setupStorageClick() {
        storageInfoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The percentage is attached unless both used and total still hold Long.MAX_VALUE.
                if (usedStorage != Long.MAX_VALUE || totalStorage != Long.MAX_VALUE) {
                    String percentUsed = Integer.toString(AstroUtils.percentOf(usedStorage, totalStorage));
                    bundle.putString("storage_space_used", String.format("%s%%", percentUsed));
                }
                MobilePlatformsManager.getInstance().logEventWithBundle(AnalyticsEvent.EVENT_HOME_SCREEN_STORAGE, bundle);
                getHostActivity().addFragment(new StorageManagerFragment());
            }
        });
    }

    /**
     * The parameters shadow the fields. ranAnimation is set first so that later updates skip the
     * animation; ProgressAnimation then runs on the bar for 1000 ms with usedSpace.
     */
    private void animateStorageBar(long totalStorage, long usedStorage) {
        ranAnimation = true;
        int usedSpace = (int) (usedStorage / 1048576);
        int totalSpace = (int) (totalStorage / 1048576);
        mProgressBar.setMax(totalSpace); // this will be the full size of the ProgressBar

        ProgressAnimation anim = new ProgressAnimation(mProgressBar, usedSpace);
        anim.setDuration(1000);
        mProgressBar.startAnimation(anim);
    }

    private boolean isUsageGated() {
        // A missing context counts as gated, so a detached fragment never starts a scan from
        // refreshUnusedCard.
        return getContext() == null || AppOpsUtil.lacksUsageStatsAccess(getContext());
    }

    private String getUapGateStatus() {
        // Remote value read from Firebase, with "none" as the default; refreshUnusedCard only acts
        // on "soft".
        return MobilePlatformsManager.getInstance().getString(MobilePlatformsManager.PlatformType.Firebase,
                "uap_gate_status", "none");
    }

    // Load apps to see if we have unused apps
    private void loadInstalledApps() {
        // The backup directory comes from prefs, falling back to ViewPrefs.appBackupUri, and
        // becomes the scan parameter.
        final String backupUri = ViewPrefs.getPrefs().getString("app_manager_backup_key", ViewPrefs.appBackupUri);
        final Uri backupDir = Uri.parse(backupUri);

        loadTask = new ContextJob<AppScanJob.AppScanResult>(getActivity(), AppScanJob.createParams(backupDir)) {
            @Override
            protected void onResult(AppScanJob.AppScanResult result) {
                // As a side effect, the helper stores the count and size that showUnusedApps then
                // puts in the title.
                installedApps = getUnusedHelper().selectUnusedApps(result);
                // Checks attachment because the result can arrive after the fragment has been
                // removed.
                if (installedApps.size() > 0 && HomeFragment.this.getActivity() != null && HomeFragment.this.isAdded()) {
                    showUnusedApps();
                }
            }
        };
        loadTask.start();
    }

    private void showUnusedApps() {
        // The title shows the helper's count and whole megabytes from the last selectUnusedApps
        // call.
        unusedTitle.setText(getString(R.string.home_screen_unused_apps_title, getUnusedHelper().getCount(), getUnusedHelper().getTotalMegabytes()));
        unusedContainer.setVisibility(View.VISIBLE);
        unusedList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        unusedAdapter.setApps(installedApps);
        unusedAdapter.notifyDataSetChanged();
    }

    private UnusedAppsHelper getUnusedHelper() {
        if (unusedHelper == null) {
            unusedHelper = new UnusedAppsHelper();
        }

        return unusedHelper;
    }

    /**
     * Keeps the latest busy flag for each loader name; a repeated name overwrites its entry.
     */
    private class ToggleState {

        private int capacity;
        private Map<String, Boolean> flags;

        ToggleState(int capacity) {
            this.capacity = capacity;
            this.flags = new HashMap<>();
        }

        void setFlag(final String flag, boolean value) {
            this.flags.put(flag, value);
        }
    }
}

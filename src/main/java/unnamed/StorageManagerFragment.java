/*
 * Shows how a storage volume's space is used, as a browsable folder tree. On first start a loader
 * fetches storage-device shortcuts; with more than one, phone (tab 2) and SD card (tab 3) tabs
 * pick the volume, otherwise the single shortcut is used. A second loader runs StorageUsageJob for
 * currentUri and returns an ActionSpec whose settings is the root FileNode, which onUsageLoaded
 * draws along with the usage figures. Taps open folders, back moves to the parent, and the path,
 * tab, URIs, sort and progress values are saved in the Bundle to survive recreation.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astro.BackPressListener;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.gui.anim.ProgressAnimation;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.gui.view.SortPopupWindow;
import com.weltaza.astro.gui.view.SortPopupWindow.SortMode;
import com.weltaza.astro.jobs.JobArgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class StorageManagerFragment extends SelectionFragment implements
        ItemEventListener, ResultListener, TitleProvider, BackPressListener, SortPopupWindow.OnSortListener {

	private RecyclerView recyclerView;

	private TextView itemCountView;
	private ImageView sortButton;
	private ProgressBar mProgressBar;

	private ImageView phoneTabIcon;
	private ImageView sdTabIcon;
	private RelativeLayout phoneTab;
	private RelativeLayout sdTab;
	private TextView usageText;
	private TextView totalStorageView;
	private TextView freeStorageView;

	private LoaderManager mLoaderManager;

	/**
	 * Latest usage result; its settings field is the root of the scanned tree.
	 */
	private ActionSpec usage; // usage data
	private int progress; // progress bar animation
	private int progressMax;

	// used to highlight the current path in adapter
	private String currentPath;

	// current full path, used to preserve state across device rotations
	private Uri currentUri;

	// current selected node
	private FileNode currentNode = null;

	// flag to indicate if tabBar is being used
	private boolean useTabs = false;

	// flag to indicate that the usage data must be recomputed from scratch
	// because the tab selector was changed
	private boolean needsReload = false;

	// uri of phone in case of save state
	private Uri phoneUri;
	private Uri sdcardUri;
	/**
	 * 2 means the phone tab and 3 the SD card tab, as selectTab uses them.
	 */
	private int selectedTab;

	// whether usage progress bar animation already ran
	private boolean didRunAnimation = false;

	private StorageManagerAdapter adapter;
    /**
     * URIs to preselect, restored from saved state and consumed by the next showDirectory.
     */
    private ArrayList<Uri> selectedItems;

    private SortMode sortOrder;

    private SortPopupWindow sortPopup;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Default sort, which restoreState may replace with the saved one.
        sortOrder = SortMode.SIZE_STORAGE_MANAGER;
        selectedItems = new ArrayList<>();

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.info(this, "onCreateView");
		return inflater.inflate(R.layout.storage_manager_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView = (RecyclerView) view.findViewById(R.id.list);
		itemCountView = (TextView) view.findViewById(R.id.item_count);
		sortButton = (ImageView) view.findViewById(R.id.sort_options);

		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_space);
		phoneTab = (RelativeLayout) view.findViewById(R.id.tab_1);
		sdTab = (RelativeLayout) view.findViewById(R.id.tab_2);
		sdTabIcon = (ImageView) sdTab.findViewById(R.id.tab_icon);
		phoneTabIcon = (ImageView) phoneTab.findViewById(R.id.tab_icon);

		usageText = (TextView) view.findViewById(R.id.tv_container_text);
		totalStorageView = (TextView) view.findViewById(R.id.tv_total_storage);
		freeStorageView = (TextView) view.findViewById(R.id.tv_free_storage);

        ((ImageView) view.findViewById(R.id.view_options)).setVisibility(View.GONE);

		// initialize adapter
		adapter = new StorageManagerAdapter(getContext());
		// The fragment receives item clicks and long clicks from the adapter.
		adapter.setSelectionListener(this);

		recyclerView.setAdapter(adapter);

		LinearLayoutManager filesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(filesLayoutManager);
		InsetDividerDecoration insetDividerDecoration = new InsetDividerDecoration(getContext(), R.dimen.padding_1x);
		recyclerView.addItemDecoration(insetDividerDecoration);

		// restore saved scroll position
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("layout_state")) {
				recyclerView.getLayoutManager().onRestoreInstanceState(
						savedInstanceState.getParcelable("layout_state"));
			}

			// After recreation the bar is set straight to the saved values instead of being
			// animated.
			mProgressBar.setMax(progressMax);
			mProgressBar.setProgress(progress);
		}

		setHasOptionsMenu(true);

		setupSortPopup();

		// Set here, before onStart, because onStart may start a loader through it.
		mLoaderManager = getLoaderManager();
		// The adapter, empty view and action menu are handed to the base class.
		setAdapter(adapter);
		setEmptyView(recyclerView);
		setMenuResource(R.menu.storage_manager_action_menu);
	}


	@Override
	public void onStart() {
		super.onStart();
		AppLog.info(this, "onStart");

		// No volume yet means devices must be found first; otherwise the saved volume is reloaded,
		// with the tabs rebuilt if they were in use.
		if (currentUri == null) {
			startLoadingDevices();
		} else {
			if (useTabs)
				setupTabs(selectedTab);
			else
				loadUsage();
		}

		((MainActivity2) getActivity()).addBackPressListener(this);
		getHostActivity().setActionBarTitleRes(R.string.storage_manager_label);
	}

    @Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putInt("selected_tab", selectedTab);
		state.putBoolean("use_tabs", useTabs);
		state.putBoolean("did_run_animation", didRunAnimation);

		state.putInt("progress_max", progressMax);
		state.putInt("progress", progress);
        state.putSerializable("sort_state", sortOrder);

        if (currentPath != null) {
            AppLog.debug(this, "onSaveInstance path:", currentPath);
			// The saved tree path, not a URI, is stored under this key and later walked again by
			// navigateToPath.
			state.putString("uri_key", currentPath);
		}

		if (recyclerView != null) {
			state.putParcelable("layout_state", recyclerView.getLayoutManager()
					.onSaveInstanceState());
		}

		if (phoneUri != null) {
			state.putString("phone_uri", phoneUri.toString());
		}

		if (sdcardUri != null) {
			state.putString("sdcard_uri", sdcardUri.toString());
		}

		if (adapter != null) {
			state.putSerializable("selected_list", adapter.getSelectedUris());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.info(this, "SD onPause");
	}

	@Override
	public void onStop() {
		super.onStop();

		// Removes the back listener added in onStart, so a stopped fragment no longer handles
		// back.
		AppLog.info(this, "SD onStop");
		((MainActivity2) getActivity()).removeBackPressListener(this);
	}

	@Override
	public boolean onBackPressed() {
		AppLog.info(this, "onBackPressed");

		// Back is always consumed: with items selected it does nothing more, otherwise navigateUp
		// moves to the parent or pops the back stack.
		if (adapter.getSelectedItems().size() > 0) {
			return true;
		} else {
			navigateUp();
			return true;
		}

	}

	private void restoreState(Bundle savedState) {

		// restore current path
		if (savedState.containsKey("uri_key")) {
			currentPath = savedState.getString("uri_key");
		}

		// restore selected items
		if (savedState.containsKey("selected_list")) {
			selectedItems = (ArrayList<Uri>) savedState
					.getSerializable("selected_list");
		}

		// Missing keys give 0 or false; for the volume below, tab 2 picks the phone URI and any
		// other value, including 0, the SD card URI.
		selectedTab = savedState.getInt("selected_tab");
		useTabs = savedState.getBoolean("use_tabs");
		sortOrder = ((SortPopupWindow.SortMode) savedState.getSerializable("sort_state"));
		String uriPhone = savedState.getString("phone_uri");
		String uriCard = savedState.getString("sdcard_uri");
		didRunAnimation = savedState.getBoolean("did_run_animation");
		progressMax = savedState.getInt("progress_max");
		progress = savedState.getInt("progress");

		if (uriPhone != null) {
			phoneUri = com.weltaza.astro.util.UriUtils.parseUri(uriPhone);
		}

		if (uriCard != null) {
			sdcardUri = com.weltaza.astro.util.UriUtils.parseUri(uriCard);
		}

		// restore currentVolume
		if (selectedTab == 2) {
			currentUri = phoneUri;
		} else {
			currentUri = sdcardUri;
		}

		// A restored volume reuses any existing usage loader instead of rescanning.
		needsReload = false;
	}

	private void startLoadingDevices() {
		// restartLoader discards any previous device result, so the list is fetched again.
		mLoaderManager.restartLoader(861325543, null,
				new DeviceLoaderCallbacks());
	}

	private final class DeviceLoaderCallbacks
	implements
	JobLoader.JobLoaderCallbacks<ShortcutCache.ShortcutsResult> {

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			return loadDevices(id, args);
		}

		@Override
		public void onLoadFinished(Loader<Optional<ShortcutCache.ShortcutsResult>> loader,
				Optional<ShortcutCache.ShortcutsResult> result) {
			onDevicesLoaded(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Optional<ShortcutCache.ShortcutsResult>> loader) {
		}

		/**
		 * The job asks ShortcutCache for the storage-devices category.
		 */
		public JobLoader<ShortcutCache.ShortcutsResult> loadDevices(int id, Bundle args) {

			JobArgs jobArgs = ShortcutCache.createJob(ShortcutCache.ShortcutCategory.STORAGE_DEVICES, null);
			JobLoader<ShortcutCache.ShortcutsResult> loader = new JobLoader<ShortcutCache.ShortcutsResult>(
					getActivity(), jobArgs);

			return loader.addUris(ShortcutManager.SHORTCUTS_URI);
		}

		/**
		 * Acts only while no volume is chosen; the phone and SD card URIs are picked from the
		 * shortcuts by icon type, with each item cast to SearchShortcut.
		 */
		public void onDevicesLoaded(
				Loader<Optional<ShortcutCache.ShortcutsResult>> loader, Optional<ShortcutCache.ShortcutsResult> result) {

			// set up tabs
			if (currentUri == null) {
				ArrayList<LocationConstants> shortcuts = new ArrayList<LocationConstants>();
				if (result.isPresent()) {
					shortcuts.addAll(result.get().items);
				}

				for (LocationConstants lc : shortcuts) {
					if (lc.getIconTypeOr((LocationType) null) == LocationType.PHONE) {
						phoneUri = ((SearchShortcut) lc).getUri();
					} else if (lc.getIconTypeOr((LocationType) null) == LocationType.SDCARD) {
						sdcardUri = ((SearchShortcut) lc).getUri();
					}
				}

				// The count covers every shortcut returned, not only phone and SD card ones; with
				// none at all nothing is loaded.
				if (shortcuts.size() > 1) {
					// multiple volumes

					currentUri = phoneUri;
					setupTabs(2);
					useTabs = true;
					// show tabs, start with phone memory
				} else if (!shortcuts.isEmpty()) {
					// hide tabs, show whatever
					SearchShortcut aShortcut = (SearchShortcut) shortcuts.get(0);
					currentUri = aShortcut.getUri();
					loadUsage();
				}
			}
		}

	}

	private void setupTabs(int tab) {

		phoneTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the already selected tab does nothing; switching resets the animation
				// flag, forces a fresh scan and drops the saved path, so the new volume opens at
				// its root.
				if (selectedTab != 2) {
					didRunAnimation = false;
					needsReload = true;
					currentPath = null;
					selectTab(2);
					adapter.clearSelection();
				}
			}
		});

		sdTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (selectedTab != 3) {
					didRunAnimation = false;
					needsReload = true;
					currentPath = null;
                    selectTab(3);
					adapter.clearSelection();
				}
			}
		});

        TextView phoneLabel = (TextView) phoneTab.findViewById(R.id.text);
        TextView sdLabel = (TextView) sdTab.findViewById(R.id.text);

        ImageView phoneIcon = (ImageView) phoneTab.findViewById(R.id.tab_icon);
        ImageView sdIcon = (ImageView) sdTab.findViewById(R.id.tab_icon);

        phoneLabel.setText(getActivity()
                .getString(R.string.phone));
        phoneIcon.setImageResource(R.drawable.ic_phone_storage_manager);

        sdLabel.setText(getActivity()
                .getString(R.string.sd_card));
        sdIcon.setImageResource(R.drawable.ic_sd_card_storage_manager);

		// The tab bar is looked up in the activity's layout, not the fragment's.
		getActivity().findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
        
        selectTab(tab);
    }

    private void selectTab(int tab) {

        switch (tab) {
            case 2:
                sdTab.setSelected(false);
                phoneTab.setSelected(true);

                // Before Lollipop the icons are tinted; from Lollipop on, the selected icon is
                // fully opaque and the other is drawn at 30% alpha.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    phoneTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.astro_orange_2));
                    sdTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disabled_alpha));

                } else {
                    phoneTabIcon.setAlpha(1F);
                    sdTabIcon.setAlpha(0.3F);
                }

                selectedTab = 2;
                currentUri = phoneUri;
                break;
            case 3:

                phoneTab.setSelected(false);
                sdTab.setSelected(true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    sdTabIcon.setColorFilter(ContextCompat.getColor(getContext(),
                            R.color.astro_orange_2));
                    phoneTabIcon.setColorFilter(ContextCompat.getColor(getContext(),
                            R.color.text_disabled_alpha));
                } else {
                    sdTabIcon.setAlpha(1F);
                    phoneTabIcon.setAlpha(0.3F);
                }

                selectedTab = 3;
                currentUri = sdcardUri;
                break;
            default:
                break;
        }

		// Runs for every tab value, including the default case, which leaves currentUri unchanged.
		loadUsage();
	}

	private void loadUsage() {

		// A tab switch needs restartLoader so the scan runs for the new currentUri; otherwise
		// initLoader reuses an existing loader with id 274997 and its result, as after rotation.
		if (needsReload) {
			mLoaderManager.restartLoader(274997, null,
					new UsageLoaderCallbacks());
		} else {
			mLoaderManager.initLoader(274997, null,
					new UsageLoaderCallbacks());
		}
	}

	private final class UsageLoaderCallbacks implements
	JobLoader.JobLoaderCallbacks<ActionSpec> {

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			return loadUsage(id, args);
		}

		@Override
		public void onLoadFinished(Loader<Optional<ActionSpec>> loader, Optional<ActionSpec> result) {
			onUsageReceived(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Optional<ActionSpec>> loader) {
		}

		public JobLoader<ActionSpec> loadUsage(int id, Bundle args) {

			// currentUri is read when the loader is created, and true is passed as forceRefresh.
			JobArgs jobArgs = StorageUsageJob.createLoader(currentUri, true);
			JobLoader<ActionSpec> loader = new JobLoader<ActionSpec>(
					getActivity(), jobArgs);

			return loader;
		}

		public void onUsageReceived(
				Loader<Optional<ActionSpec>> loader, Optional<ActionSpec> result) {
			// An absent result leaves the previous usage and the display untouched.
			if (result.isPresent()) {
				usage = result.get();
                onUsageLoaded();
			}
		}

	}

        private void onUsageLoaded() {

            if (usage == null)
                return;

            // get cached tree
            ActionSpec usageInfo = usage;
            // settings holds the root FileNode built by the scan.
            currentNode = usage.settings;

            // update storage ui
            String percentageString = String.format(
                    "%s%%",
                    Integer.toString(com.weltaza.astro.util.AstroUtils.percentOf(usageInfo.start,
                            usageInfo.end)));
            usageText.setText(percentageString);
            totalStorageView.setText(getString(R.string.total_storage,
                    com.weltaza.astro.util.AstroUtils.formatSize(usageInfo.end)));
            // start and end are used here as used and total bytes: with 24 GB used of 32 GB, the
            // free figure shows 8 GB.
            freeStorageView.setText(getString(R.string.free_storage,
                    com.weltaza.astro.util.AstroUtils.formatSize(usageInfo.end
                            - usageInfo.start)));

            // show the saved directory if there is one, otherwise the root
            if (currentPath != null) {
                // restore hierarchy
                navigateToPath(currentPath);

            } else {
                // Without a saved path the root of the new tree is shown.
                showDirectory(currentNode);
            }

            updateSelection();

            // The animation runs once per volume; tab switches reset the flag.
            if (!didRunAnimation) {
                animateProgress();
            }
        }

    protected void setupSortPopup() {
        sortPopup = new SortPopupWindow(getContext(),
                SortMode.LAST_MODIFIED, SortMode.FILES, SortMode.SIZE_STORAGE_MANAGER);
        sortPopup.setSortListener(this);
        // selectOption gets the current mode's title and returns the mode that is kept, so the
        // popup and sortOrder agree.
        sortOrder = sortPopup.selectOption(sortOrder.getTitleRes());

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shifted 90 dp left and 40 dp up from the button.
                sortPopup.showAsDropDown(sortButton,
                        com.weltaza.astro.util.AstroUtils.dipToPixels(-90, getContext()),
                        com.weltaza.astro.util.AstroUtils.dipToPixels(-40, getContext()));
            }
        });
    }

    @Override
    public void onSortSelected(SortMode item) {
        sortOrder = item;

        adapter.sortBy(item);
        Bundle extras = new Bundle();
        // The mode's enum name is sent as the sort_type analytics value.
        extras.putString("sort_type", sortOrder.name());
        MobilePlatformsManager.getInstance().logEventWithBundle(
                AnalyticsEvent.EVENT_STORAGE_MANAGER_SORTING, extras);

    }

	private void animateProgress() {

		// Set first so the animation is not repeated for this volume.
		didRunAnimation = true;

		// Bytes are divided down to MB to fit the int range of ProgressBar: 3,221,225,472 used
		// bytes give 3072.
		progress = (int) (usage.start / (1024 * 1024)); // convert to MB
		progressMax = (int) (usage.end / (1024 * 1024));

		mProgressBar.setMax(progressMax);

		// The animation is given the target value and runs for 1000 ms.
		ProgressAnimation anim = new ProgressAnimation(mProgressBar, progress);
		anim.setDuration(1000);
		mProgressBar.startAnimation(anim);
	}

	private void showDirectory(FileNode node) {
		if (node != null) {
			currentNode = node;
			// The path is kept so this folder can be found again after recreation.
			currentPath = currentNode.getPath();

			adapter.clear();
			adapter.addAll(node.getChildren());
			// New items are re-sorted by the current sortOrder.
			refreshSort();

			// preselect nodes coming from storage usage
			if (!selectedItems.isEmpty()) {
				// Restored selections are applied once and then cleared, so folders opened later
				// don't reselect them.
				adapter.selectByKeys(selectedItems);
				selectedItems.clear();
			}
		}
	}

	private void navigateUp() {
		AppLog.info(this, "showParent");
		// Without a tree, or at its root, back leaves the screen by popping the back stack.
		if (currentNode != null) {

			// navigate up
			if (currentNode.getParent() != null) {
				showDirectory(currentNode.getParent());
			} else {
				getFragmentManager().popBackStack();
			}
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Walks a saved path from the root: segments equal to the root's name are skipped at any
	 * depth, and each other segment is looked up with findChild under the previous one. For
	 * "storage/DCIM/Camera/" with a root named storage it opens Camera; a missing segment returns
	 * without changing the list.
	 */
	private void navigateToPath(String path) {

		if (path != null && currentNode != null) {
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
			splitter.setString(path);

			FileNode currNode = currentNode;
			FileNode parentNode = currentNode;

			for (String s : splitter) {
				if (s.equals(currentNode.getFileInfo().name)) {
					continue;
				}
				currNode = parentNode.findChild(s);

				if (currNode != null) {
					parentNode = currNode;
				} else {
					AppLog.debug(this, "Child ", s,
							" not found in tree path");
					return;
				}
			}

			if (currNode != null) {
				showDirectory(currNode);
			}

		}
	}

	private void refreshSort() {

		adapter.sortBy(sortOrder);
	}

	/**
	 * Sums getSize of the given nodes; a folder counts with whatever size its node holds, which is
	 * not recomputed here.
	 */
	private String totalSize(Collection<FileNode> nodes) {
		long totalSize = 0;

		for (Iterator<FileNode> it = nodes.iterator(); it.hasNext();) {
			FileNode node = it.next();
			totalSize += node.getSize();
		}

		return com.weltaza.astro.util.AstroUtils.formatSize(totalSize);
	}

	@Override
	public void onItemClick(View view, int position) {

		// When toggleItemAt returns false the tap is handled as navigation: folders open in place,
		// and files open their parent folder in browse mode.
		if (!adapter.toggleItemAt(position)) {
			FileNode node = (FileNode) adapter.getItem(position);
			if (node.getFileInfo().isDir) {
				AppLog.info(this,
						"NCC - CLICKED URI: " + node.getFileInfo().uri);
				showDirectory(node);
			} else {
				// get parent uri
				Uri uri = com.weltaza.astro.util.UriUtils
						.getParentUri(node.getFileInfo().uri());
                SearchShortcut shortcut = new SearchShortcut(uri);

                shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);

				FileOpenHelper.open((AstroActivity) getActivity(), shortcut);
			}
		}
	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		return adapter.selectItemAt(position);
	}

	@Override
	protected void onSelectionChanged() {
		super.onSelectionChanged();

		// The label shows the adapter's total item count, not the number selected.
		itemCountView.setText(com.weltaza.astro.util.StringUtils.getQuantityString(getActivity(),
				R.plurals.items_quantity, adapter.getItemCount()));
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {

			case R.id.select_menu_delete:
				// Deletion waits for confirmation; this fragment is registered as the dialog's
				// result listener, and onResult handles the positive answer.
				ConfirmDeleteDialog confirmDeleteDialog = ConfirmDeleteDialog
						.newInstance(adapter.getSelectedUris());
				confirmDeleteDialog.setResultListener(this);
				confirmDeleteDialog.show(getActivity()
								.getSupportFragmentManager(),
						"ConfirmDelete");

				break;
			default:
				break;
		}
		// Every action item is reported as handled.
		return true;
	}

	@Override
	public void onSelectionChanged2() {
    }

	@Override
	public void onResult(String fragmentTag, DialogButtons.ButtonType buttonTapped) {
		switch (buttonTapped) {
		case Positive:
			// The selection is copied and its size measured before setActionMode(false) ends the
			// action mode.
			ArrayList<FileNode> itemsToDelete = new ArrayList<>(adapter.getSelectedItems());

			Bundle extras = new Bundle();
			extras.putString("size_deleted",
					totalSize(adapter.getSelectedItems()));
			// Free space comes from the last usage result, end minus start, taken before this
			// deletion.
			extras.putString("storage_space_free",
					com.weltaza.astro.util.AstroUtils.formatSize(usage.end - usage.start));
			MobilePlatformsManager.getInstance()
			.logEventWithBundle(AnalyticsEvent.EVENT_STORAGE_MANAGER_DELETED, extras);

			setActionMode(false);

			// The nodes are removed from the current folder of the in-memory tree and the list is
			// redrawn; sizes and counts in the tree are not recomputed here.
			currentNode.removeChildren(itemsToDelete);
			showDirectory(currentNode);

			break;
		default:
			break;
		}

	}

        @Override
	public String getTitle() {
		return "StorageManagerFragment";
	}
}

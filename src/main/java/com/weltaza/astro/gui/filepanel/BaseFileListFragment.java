package com.weltaza.astro.gui.filepanel;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.widget.FileListView;
import com.weltaza.astro.gui.widget.JobListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.DirOptionsCache;
import unnamed.FileInfoRecyclerAdapter;
import unnamed.FilePanelActions;
import unnamed.FilterDialog;
import unnamed.GridItemHolder;
import unnamed.ItemDisplayProvider;
import unnamed.ItemEventListener;
import unnamed.LocationConstants;
import unnamed.PanelShortcut;
import unnamed.SearchJob;
import unnamed.SearchShortcut;
import unnamed.SettingsDialogFragment;
import unnamed.TitleProvider;

/**
 * A file panel that lists its shortcut's files in a RecyclerView. The FileListView loads and
 * sorts the listing, the FileInfoRecyclerAdapter shows it and keeps the selection, and the action
 * mode offers FilePanelActions for the selected files; the toolbar menu offers the view settings,
 * the filter, a new folder and paste. Subclasses set layoutResId (a layout with
 * R.id.recycler_view) before onCreate and choose the layout manager.
 */
public abstract class BaseFileListFragment extends FilePanelBase
		implements ItemEventListener, JobListener<SearchJob.SearchResult>, TitleProvider, PanelFragment.FilterListener {

	/** Approximate width of one grid cell, in dp. */
	private static final int GRID_CELL_DP = 120;

	protected int layoutResId = R.layout.fragment_file_panel;
	protected RecyclerView recyclerView;
	protected FileInfoRecyclerAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view options saved for this folder apply unless the shortcut brings its own.
		DirOptions savedOptions = DirOptionsCache.getInstance().getOptions(currentSearch);
		if (savedOptions != null && !currentSearch.hasViewOptions()) {
			currentSearch.loadViewOptions(savedOptions.getViewOptionsAsJSON());
		}
		FileListView listView = new FileListView(this);
		listView.addListener(this);
		setFileListView(listView);
		setMenuResource(R.menu.file_panel_action_menu);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		View panelView = setPanelView(layoutResId, inflater);
		recyclerView = (RecyclerView) panelView.findViewById(R.id.recycler_view);

		adapter = new FileInfoRecyclerAdapter(getActivity(), currentSearch.getViewOptions());
		adapter.setViewType(getSelectionMode().getValue());
		adapter.setSelectionListener(this);
		setAdapter(adapter);

		layoutManager = getLayoutManager();
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnTouchListener(this);
		contentView.setOnClickListener(this);
		// RecyclerView's scroll states have the values of AbsListView's (idle 0, touch 1, fling 2).
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				BaseFileListFragment.this.onScrollStateChanged(null, newState);
			}
		});
		return contentView;
	}

	/**
	 * Applies the decorations that go with the current view mode.
	 */
	protected abstract void setupViews();

	public abstract RecyclerView.LayoutManager getLayoutManager();

	/**
	 * The fragment and back stack tag of the panel (AstroActivity.commitFragment).
	 */
	@Override
	public abstract String getTitle();

	/**
	 * As many grid cells as fit the screen width, at least two.
	 */
	public int getColumnCount() {
		float widthDp = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
		return Math.max(2, (int) (widthDp / GRID_CELL_DP));
	}

	@Override
	public void setupPanel() {
		// Files of several folders (a search) show the overlay of their location.
		adapter.setSearchMode(!currentSearch.hasCategory(LocationConstants.ShortcutType.LOCATION));
		getHostActivity().setActionBarTitle(currentSearch.getDisplayName(getActivity()));
	}

	@Override
	public void setLoading(boolean loading) {
		super.setLoading(loading);
		if (adapter == null) {
			return;
		}
		if (adapter.getItemCount() > 0) {
			hideEmptyState();
		} else if (loading) {
			showEmptyState(R.string.loading, true);
		}
	}

	@Override
	public void onReset() {
		adapter.clearSelection();
		adapter.clear();
	}

	@Override
	public void onResultsChanged(SearchJob.SearchResult result) {
		adapter.clear();
		adapter.addAll(result.results);
		if (!result.results.isEmpty()) {
			hideEmptyState();
		} else if (result.finished) {
			showEmptyState(R.string.empty, false);
		}
	}

	@Override
	public void onResultsSorted(SearchJob.SearchResult result) {
		// Sorting runs in the background; results are shown in onResultsChanged.
	}

	/**
	 * A tap on the panel outside the files ends the selection.
	 */
	@Override
	public void onClick(View view) {
		setSelectionMode(false);
	}

	@Override
	public void onItemClick(View itemView, int position) {
		// While files are selected a tap toggles the file; the grid changes without a refresh, so
		// its cell shows the change itself.
		if (adapter.toggleItemAt(position)) {
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
			if (holder instanceof GridItemHolder) {
				((GridItemHolder) holder).setSelected(adapter.isSelected(adapter.getItem(position)));
			}
			return;
		}
		FileInfo fileInfo = adapter.getItem(position);
		if (fileInfo == null) {
			return;
		}
		AppLog.debug(this, "onItemClick:", fileInfo.uri());
		if (fileInfo.isDir) {
			SearchShortcut shortcut = new SearchShortcut(fileInfo.uri());
			// Named after the folder, as the image viewer names its favourite after the image.
			shortcut.setLabelName(fileInfo.name);
			shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);
			FileOpenHelper.open(getHostActivity(), shortcut);
		} else {
			FileOpenHelper.openFile(getHostActivity(), fileInfo.name, fileInfo.mimetype, fileInfo.uri());
		}
	}

	@Override
	public boolean onItemLongClick(View itemView, int position) {
		return adapter.selectItemAt(position);
	}

	@Override
	public void onSelectionChanged2() {
		onSelectionChanged();
	}

	@Override
	public List<FileInfo> getSelectedFiles() {
		return adapter == null ? new ArrayList<FileInfo>() : new ArrayList<>(adapter.getSelectedItems());
	}

	@Override
	public boolean canSelectAll() {
		return adapter != null && adapter.getItemCount() > 0;
	}

	@Override
	public boolean isAllSelected() {
		return canSelectAll() && adapter.areAllSelected();
	}

	@Override
	public void setAllSelected(boolean selected) {
		if (selected) {
			adapter.selectAll();
		} else {
			adapter.clearSelection();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.file_panel_menu, menu);
	}

	/**
	 * Paste shows while copied or moved files wait for a folder.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.menu_paste).setVisible(FilePanelActions.paste.supported(this));
		menu.findItem(R.id.menu_new_folder).setVisible(FilePanelActions.newFolder.supported(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_view_settings:
				// Its OK shows the location again with the chosen options.
				FileOpenHelper.showFragment(getHostActivity(), currentSearch, true, new SettingsDialogFragment());
				return true;
			case R.id.menu_filter:
				FilterDialog filter = FilterDialog.newInstance(currentSearch);
				filter.setCallback(this);
				filter.show(getActivity().getSupportFragmentManager(), filter.getDialogTag());
				return true;
			case R.id.menu_new_folder:
				FilePanelActions.newFolder.refreshItem(this);
				return true;
			case R.id.menu_paste:
				FilePanelActions.paste.refreshItem(this);
				getActivity().supportInvalidateOptionsMenu();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists the location again under the filter's file types.
	 */
	@Override
	public void onFilterApplied(PanelShortcut attributes) {
		currentSearch = attributes;
		getFileListView().loadShortcut(currentSearch, true, false);
	}

	/**
	 * Lists the panel actions that apply to the selection under the menu resource's items.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		List<ItemDisplayProvider<PanelFragment>> actions = FilePanelActions.actions;
		for (int i = 0; i < actions.size(); i++) {
			ItemDisplayProvider<PanelFragment> action = actions.get(i);
			menu.removeItem(Menu.FIRST + i);
			if (action.supported(this)) {
				menu.add(Menu.NONE, Menu.FIRST + i, Menu.CATEGORY_SECONDARY, action.displayName(this))
						.setIcon(action.icon(this));
			}
		}
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		int index = item.getItemId() - Menu.FIRST;
		if (index >= 0 && index < FilePanelActions.actions.size()) {
			FilePanelActions.actions.get(index).refreshItem(this);
			// A copy or move shows Paste in the toolbar menu.
			getActivity().supportInvalidateOptionsMenu();
			return true;
		}
		return super.onActionItemClicked(mode, item);
	}
}

/*
 * Adapts a list of FileInfo items, keyed by URI, into grid or list rows. All positions share one
 * view type set by setViewType, and that type picks the holder class when a holder is created.
 * Binding passes each holder the search mode, its own selection state and whether any item is
 * selected.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.filepanel.IPanelViewOptions;
import com.weltaza.astro.gui.widget.ViewModeSwitcher;

import java.util.Locale;

public class FileInfoRecyclerAdapter extends ItemListAdapter<Uri, FileInfo, FileInfoViewHolder> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private int viewType;

	private boolean searchMode;

	private IPanelViewOptions viewOptions;

	/**
	 * Holds the most recently created holder. toggleSelection reads its view type, so a holder
	 * must exist before a selection is toggled.
	 */
	private FileInfoViewHolder currentHolder;

	public FileInfoRecyclerAdapter(Context context, IPanelViewOptions viewOptions) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.viewOptions = viewOptions;
	}

	/**
	 * Returns the one mode value for every position, so all rows use the same layout.
	 */
	@Override public int getItemViewType(int position) {
		return viewType;
	}

	@Override public FileInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (ViewModeSwitcher.ViewMode.fromValue(viewType)) {
		case GRID:
			currentHolder = new GridItemHolder(
					mContext,
					mLayoutInflater.inflate(
							R.layout.file_panel_grid_item, parent, false),
					viewOptions,
					this);
			break;
		case LIST:
			currentHolder = new ListItemHolder(
					mContext,
					mLayoutInflater.inflate(
							R.layout.file_panel_list_item, parent, false),
					viewOptions,
					this);
			break;
		// An unknown value is logged, and whichever holder was created last is returned.
		default:
			AppLog.error("FileInfoRecyclerAdapter", String.format(
					Locale.CANADA, "Unknown view type: %d", viewType));
		}

		return currentHolder;

	}

	@Override public void onBindViewHolder(FileInfoViewHolder holder, int position) {
		final FileInfo fileInfo = getItem(position);
		// The last argument is true whenever at least one item is selected.
		holder.bind(fileInfo, getSearchMode(), isSelected(fileInfo), getSelectedItems().size() > 0);
	}

	/**
	 * Toggles selection on a FileInfo item.
	 *
	 * In grid view mode the selection is changed without refreshing the adapter.
	 *
	 * @param fileInfo to be selected or deselected
	 * @return true if the item was selected by this action
	 */
	@Override public boolean toggleSelection(FileInfo fileInfo) {
		if (fileInfo == null) {
			return false;
		}
		// In grid mode only the selection map changes and no notify call is made. Other modes go
		// through the base toggle, which also calls notifyDataSetChanged.
		if (currentHolder.getItemViewType() == ViewModeSwitcher.ViewMode.GRID.getValue()) {
			if (getSelectedItems().contains(fileInfo)) {
				remove(fileInfo);
				return false;
			} else {
				add(fileInfo);
				return true;
			}
		}
		return super.toggleSelection(fileInfo);
	}

	@Override public Uri getKey(FileInfo item) {
		return item.uri();
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public boolean getSearchMode() {
		return this.searchMode;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getItemViewType() {
		return viewType;
	}

}

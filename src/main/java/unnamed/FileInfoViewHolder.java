/*
 * Binds one FileInfo into a file panel row and forwards the row's clicks. bind stores the item and
 * its selection flag, then fills the thumbnail, name, details, size and search overlay according
 * to the panel view options. It then installs fresh click and long-click listeners that pass the
 * row and its current adapter position to the adapter's selection listener. Each protected binder
 * skips its view when the layout lacks it and returns the view it was given.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.filepanel.IPanelViewOptions;
import com.weltaza.astro.thumbnails.ThumbnailView;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.DateUtils;

public class FileInfoViewHolder extends RecyclerView.ViewHolder {

	private View rootView;
	protected ThumbnailView thumbnailView;
	private TextView mNameTextView;
	private TextView detailsView;
	private TextView sizeView;
	private ImageView overlayView;

	protected boolean selected = false;

	private ItemListAdapter adapter;

	protected Context mContext;

	private final IPanelViewOptions viewOptions;

	/**
	 * Holds the item from the latest bind, and is null until bind is first called.
	 */
	FileInfo fileInfo;

	public FileInfoViewHolder(Context context, final View view, IPanelViewOptions recyclerAdapter, ItemListAdapter adapter) {
		super(view);
		mContext = context;
		viewOptions = recyclerAdapter;
		rootView = view;
		this.adapter = adapter;
		thumbnailView = (ThumbnailView) view.findViewById(R.id.iv_icon);
		mNameTextView = (TextView) view.findViewById(R.id.tv_name);
		detailsView = (TextView) view.findViewById(R.id.tv_details);
		sizeView = (TextView) view.findViewById(R.id.tv_file_size);
		overlayView = (ImageView) view.findViewById(R.id.overlay);
	}

	public IPanelViewOptions getViewOptions() {
		return viewOptions;
	}

	public void bind(FileInfo fileInfo, boolean searchMode, boolean selected, boolean hasSelectedItems) {
		this.fileInfo = fileInfo;
		this.selected = selected;
		loadThumbnail(thumbnailView, fileInfo, this.selected);
		bindName(mNameTextView, fileInfo);
		bindDetails(detailsView, fileInfo);
		bindSize(sizeView, fileInfo);
		bindSearchOverlay(searchMode, overlayView, fileInfo);
		rootView.setContentDescription(FileCategories.getCategory(fileInfo).name());
		setupClickListener();
		setupLongClickListener();
	}

	protected ThumbnailView loadThumbnail(ThumbnailView thumb, FileInfo fileInfo, boolean selected) {
		if (thumb != null) {
			// With thumbnails enabled, the file's URI and MIME type are handed to the view;
			// otherwise only the MIME type is passed.
			if (viewOptions.getShowThumbnails()) {
				thumb.setUri(fileInfo.uri(), fileInfo.mimetype);
			} else {
				thumb.setThumbnailForMimeType(fileInfo.mimetype);
			}
		}
		return thumb;
	}

	protected TextView bindName(TextView nameView, FileInfo fileInfo) {
		if (nameView != null) {
			// When extensions are hidden, the name goes through AstroUtils.removeExtension. In
			// both cases the text size follows the configured view size.
			if (viewOptions.getShowFileExtensions()) {
				nameView.setText(fileInfo.name);
			} else {
				String name = AstroUtils.removeExtension(fileInfo.name);
				nameView.setText(name);
			}
			nameView.setTextSize(viewOptions.getViewSize().getTextSize());
		}
		return nameView;
	}

	protected TextView bindDetails(TextView view, FileInfo fileInfo) {
		if (view != null) {
			if (viewOptions.getShowFileDetails()) {
				long bytes = fileInfo.size;
				long modified = fileInfo.lastModified;
				ImmutableSet<Permission2> permissions = fileInfo.permissions;
				view.setVisibility(View.VISIBLE);
				// Only the modification time is passed, with the permissions argument set to null.
				view.setText(DateUtils.formatDateWithPermissions(modified, (ImmutableSet) null));
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	protected TextView bindSize(TextView sizeView, FileInfo fileInfo) {
		if (sizeView != null) {
			if (viewOptions.getShowFileDetails()) {
				long bytes = fileInfo.size;
				sizeView.setVisibility(View.VISIBLE);
				// Files show their formatted size, and directories hide the size view.
				if (fileInfo.isFile) {
					sizeView.setText(AstroUtils.formatSize(bytes));
				} else if (fileInfo.isDir) {
					sizeView.setVisibility(View.INVISIBLE);
				}
			} else {
				sizeView.setVisibility(View.INVISIBLE);
			}
		}
		return sizeView;
	}

	protected ImageView bindSearchOverlay(boolean isSearchMode, ImageView overlayView, FileInfo fileInfo) {
		if (overlayView != null) {
			AppLog.debug(this, "Search:", isSearchMode, " Uri:", fileInfo.uri);
			// In search mode, an item with a URI gets an overlay icon chosen by its URI scheme;
			// otherwise the overlay is set to GONE.
			if (isSearchMode && fileInfo.uri != null) {
				overlayView.setVisibility(View.VISIBLE);
				overlayView.setImageResource(BreadcrumbUtils.iconForScheme(ASTRO.getInstance(), fileInfo.uri().getScheme()));
			} else {
				overlayView.setVisibility(View.GONE);
			}
		}
		return overlayView;
	}

	/**
	 * Listeners are replaced on every bind. getAdapterPosition is read at click time, so the
	 * reported position follows later moves of the row.
	 */
	protected void setupClickListener() {
		View.OnClickListener onClickListenerSingle = new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The adapter must have a selection listener set before the row is clicked.
				adapter.getSelectionListener()
				       .onItemClick(itemView, getAdapterPosition());
			}
		};
		rootView.setOnClickListener(onClickListenerSingle);
	}

	protected void setupLongClickListener() {
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				return adapter.getSelectionListener()
				              .onItemLongClick(itemView, getAdapterPosition());
			}
		};
		rootView.setOnLongClickListener(onLongClickListener);
	}
}

/*
 * Holds the views of one storage-manager list row. It forwards taps and long presses on the row to
 * the adapter's selection listener, together with the row's current adapter position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.thumbnails.ThumbnailView;

class StorageItemHolder extends RecyclerView.ViewHolder {
    protected final View rootView;
    protected final TextView mNameTextView;
    protected final TextView fileCountTextView;
    protected final TextView sizeTextView;
    protected final ThumbnailView thumbnailView;
    protected final TextView modifiedTextView;
    /**
     * findViewById returns null when the inflated layout has no such view, and the adapter checks
     * for null before using this one.
     */
    protected final CheckBox selectCheckBox;
    private final ItemListAdapter adapter;

    StorageItemHolder(View view, ItemListAdapter adapter) {
        super(view);
        rootView = view.findViewById(R.id.root);
        mNameTextView = (TextView) view.findViewById(R.id.tv_name);
        fileCountTextView = (TextView) view.findViewById(R.id.tv_num_files);
        sizeTextView = (TextView) view.findViewById(R.id.tv_sizes);
        thumbnailView = (ThumbnailView) view.findViewById(R.id.icon);
        modifiedTextView = (TextView) view.findViewById(R.id.tv_modified);
        selectCheckBox = (CheckBox) view.findViewById(R.id.cb_selected);
        this.adapter = adapter;
        setupClickListeners();
    }

    /**
     * The listener is fetched from the adapter when a click happens rather than stored here, so a
     * listener set on the adapter later still receives the events. The position is also read at
     * click time and can be NO_POSITION (-1) while the row is being removed.
     */
    private void setupClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.getSelectionListener().onItemClick(itemView, getAdapterPosition());
            }
        };
        itemView.setOnClickListener(clickListener);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The listener's return value decides whether the long press is consumed.
                return adapter.getSelectionListener().onItemLongClick(itemView, getAdapterPosition());
            }
        };

        itemView.setOnLongClickListener(longClickListener);
    }
}

/*
 * Lists search locations as checkable rows in a RecyclerView and turns the checked rows into
 * target Uris. When a local Uri is given, row 0 is a placeholder shortcut standing for that
 * location alone: checking it clears every other choice, and checking any other row unchecks it.
 * Binding and clicks go through bindLocation into toggleItem, which updates the inherited
 * selection and redraws the affected rows. getSelectedUris and getSelectedUriStrings later read
 * that selection and put localUri in place of the placeholder.
 */
package com.weltaza.astro.search;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import unnamed.ItemListAdapter;
import unnamed.PanelShortcut;

public class LocationsAdapter extends ItemListAdapter {

    /**
     * Location the search was opened from; null means row 0 is an ordinary shortcut and there is
     * no "this location only" row.
     */
    private Uri localUri;

    protected LocationsAdapter(Uri localUri) {
        this.localUri = localUri;
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView nameView;
        private CheckBox checkBox;
        private ImageView iconView;
        private TextView subtitleView;

        private LocationViewHolder(View v) {
            super(v);
            mView = v;
            nameView = (TextView) v.findViewById(R.id.tv_name);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            subtitleView = (TextView) v.findViewById(R.id.tv_subtitle);
        }
    }

    public LocationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView = inflater.inflate(R.layout.search_locations_item_layout, parent, false);
        LocationViewHolder holder = new LocationViewHolder(contentView);
        return holder;
    }

    public void bindLocation(final LocationViewHolder holder, int position) {
        final PanelShortcut item = (PanelShortcut) getItem(position);

        // Row 0 is drawn as the local row only when localUri is set, and its subtitle shows the
        // path of localUri rather than anything from the placeholder shortcut.
        if (position == 0 && localUri != null) {
            holder.nameView.setText(R.string.this_location_only);
            holder.iconView.setVisibility(View.GONE);
            holder.subtitleView.setText(localUri.getPath());
            holder.subtitleView.setVisibility(View.VISIBLE);

        } else {
            holder.nameView.setText(item.getName());
            holder.iconView.setImageResource(item.getIconTypeOr(LocationTypes.LocationType.SEARCH).small);
            holder.subtitleView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setChecked(isSelected(item));
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not the bound one, because rows may have moved
                // since binding; toggleItem needs it to tell row 0 apart.
                int adapterPosition = holder.getAdapterPosition();
                toggleItem(item, adapterPosition);
            }
        });
    }

    @Override
    public Object getKey(Object item) {
        PanelShortcut ps = (PanelShortcut) item;
        return uriOf(ps);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocation((LocationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public Uri uriOf(PanelShortcut ps) {

        return ps.getUri();
    }

    ArrayList<Uri> getSelectedUris() {
        Collection<PanelShortcut> selectedItems = getSelectedItems();
        final ArrayList<Uri> uris = new ArrayList<Uri>(selectedItems.size());
        for (PanelShortcut ps : selectedItems) {
            // The placeholder is matched by reference against LocationsFragment.thisLocationUri,
            // and localUri is added in its place; other rows add their own Uri in getSelectedItems
            // order.
            if (ps.getUri() == LocationsFragment.thisLocationUri) {
                uris.add(localUri);
            } else {
                uris.add(ps.getUri());
            }
        }

        return uris;
    }

    Set<String> getSelectedUriStrings() {
        Collection<PanelShortcut> selectedItems = getSelectedItems();
        // A HashSet, so rows whose Uris give the same string produce one entry and order is lost.
        Set<String> uriStrings = new HashSet<String>();
        for (PanelShortcut ps : selectedItems) {
            if (ps.getUri() == LocationsFragment.thisLocationUri) {
                uriStrings.add(localUri.toString());
            } else {
                uriStrings.add(ps.getUri().toString());
            }
        }

        return uriStrings;
    }

    public void addUris(Collection<Uri> uris) {

        // Selects a new PanelShortcut per Uri rather than an existing row object; an empty
        // collection selects nothing, and no redraw is requested here.
        for (Uri uri: uris) {
            final PanelShortcut ps = new PanelShortcut(uri);
            selectItem(ps);
        }
    }

    private void toggleItem(PanelShortcut psHolder, int position) {
        // clicking / tapping the checkbox of the Local Device works differently,
        // than for the other rows.
        boolean isChecked = isSelected(psHolder);
        // Position 0 takes this branch even with no local row; then nothing is cleared and it acts
        // as a plain toggle. With a local row, selecting it first clears all other choices, and
        // the full refresh redraws every checkbox that may have changed.
        if (position == 0) {
            if (isChecked) {
                deselectItem(psHolder);
            } else {
                if (localUri != null) {
                    clearSelection();
                }
                selectItem(psHolder);
            }

            notifyDataSetChanged();

        } else {
            // Unchecks the local row before toggling this one, so the two kinds of choice never
            // stay checked together; only row 0 and the clicked row need redrawing.
            if (localUri != null) {
                final Object localDevRow = getItem(0);
                deselectItem(localDevRow);
                notifyItemChanged(0);
            }

            toggleSelection(psHolder);
            notifyItemChanged(position);
        }
    }


}

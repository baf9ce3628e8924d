/*
 * Fills one home-screen section with location tiles loaded in the background, optionally followed
 * by an extra Add tile. A JobLoader built from the section and its filter flags delivers a
 * ShortcutsResult. showResults replaces the items list with that result, notifies the RecyclerView
 * and reports completion to the LoadingListener under the section's name. Each bound tile gets an
 * icon view chosen by section type and a click handler that passes the location, or null for the
 * Add tile, together with the section to the ItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.gui.LocationTypes.IconSize;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.thumbnails.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

import unnamed.JobLoader.JobLoaderCallbacks;
import unnamed.ShortcutCache.ShortcutCategory;
import unnamed.ShortcutCache.ShortcutFilter;
import unnamed.ShortcutCache.ShortcutsResult;

public class HomeScreenAdapter extends RecyclerView.Adapter implements JobLoaderCallbacks<ShortcutsResult> {

    private ItemClickListener itemClickListener;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The section decides which filter flags the loader uses and which icon layout each tile gets,
     * and it is passed back with every click.
     */
    private ShortcutCategory homeSection;
    /**
     * When false, bound tiles are drawn at 40 percent opacity; their click handlers are still set.
     */
    private boolean itemsEnabled;
    /**
     * Adds one slot after the last item for the Add tile; see getItemCount.
     */
    private boolean showAddButton;
    /**
     * The list of loaded locations. It is refilled in place on each load and is also handed out by
     * getItems.
     */
    private List<LocationConstants> items;
    private LoadingListener loadingListener;

    public HomeScreenAdapter(Context context, ShortcutCategory homeSection, ItemClickListener itemClickListener, LoadingListener loadingListener)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.homeSection = homeSection;
        this.itemClickListener = itemClickListener;
        this.loadingListener = loadingListener;
        itemsEnabled = true;
        showAddButton = false;
        items = new ArrayList<>();
    }

    protected class LocationHolder extends RecyclerView.ViewHolder
    {
        protected View mView;
        protected ViewGroup container;
        protected LinearLayout iconContainer;
        protected TextView titleView;

        protected LocationHolder(View view)
        {
            super(view);
            mView = view;
            container = (ViewGroup) mView.findViewById(R.id.home_screen_location_container);
            iconContainer = (LinearLayout) mView.findViewById(R.id.ic_nav_location);
            titleView = (TextView) mView.findViewById(R.id.title_nav_location);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createLocationHolder(parent, viewType);
    }

    public LocationHolder createLocationHolder(ViewGroup parent, int viewType)
    {
        View layout = mLayoutInflater.inflate(R.layout.li_home_screen_location, parent, false);
        return new LocationHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindViewHolder((LocationHolder) holder, position);
    }

    public void bindViewHolder(LocationHolder holder, int position)
    {
        final LocationConstants location;

        // With showAddButton on, getItemCount is items.size() + 1 and this last position is the
        // Add tile. For example, 3 items give 4 rows and position 3 shows Add. Without the flag,
        // this position is never bound.
        if(position == items.size() && showAddButton)
        {
            View addView = mLayoutInflater.inflate(R.layout.ic_home_screen_add, holder.container, false);
            holder.titleView.setText(R.string.add);
            holder.iconContainer.removeAllViews();
            holder.iconContainer.addView(addView);
            holder.mView.setContentDescription(mContext.getString(R.string.add));
            holder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A null location tells the listener that Add was tapped.
                    itemClickListener.onItemClick(null, homeSection);
                }
            });
        }
        else
        {
            // Held as final so the click handler reports the item bound here.
            location = items.get(position);
            holder.titleView.setText(location.getName());
            // A recycled holder still contains the previous tile's icon, so it is removed before
            // the new one is added.
            holder.iconContainer.removeAllViews();
            holder.iconContainer.addView(inflateItemView(holder.container, location));
            holder.mView.setContentDescription(location.getIconTypeName().isPresent() ? (String) location.getIconTypeName().get() : "");

            holder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    itemClickListener.onItemClick(location, homeSection);
                }
            });
        }

        // Only the first tile's title is described as first; the others are reset to empty because
        // holders are recycled.
        if(position == 0)
        {
            holder.titleView.setContentDescription("first");
        }
        else
        {
            holder.titleView.setContentDescription("");
        }

        if(!itemsEnabled)
        {
            holder.container.setAlpha(0.4f);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, and the Add slot is counted on top.
        int size = items == null ? 0 : items.size();
        return showAddButton ? size + 1 : size;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        return createLoader(id, args);
    }

    public JobLoader<ShortcutsResult> createLoader(int id, Bundle args)
    {
        // The filters come from getLocationFlags, so the job depends only on homeSection; id and
        // args are not used.
        JobArgs jobArgs = ShortcutCache.createJob(homeSection, getLocationFlags());
        return new JobLoader<ShortcutsResult>(mContext, jobArgs).addUris(ShortcutManager.SHORTCUTS_URI);
    }

    @Override
    public void onLoadFinished(Loader<Optional<ShortcutsResult>> loader, Optional<ShortcutsResult> data)
    {
        showResults(loader, data);
    }

    public void showResults(Loader<Optional<ShortcutsResult>> loader, Optional<ShortcutsResult> data)
    {
        // Clearing first means an absent result leaves the section empty rather than showing old
        // tiles.
        clearItems();

        if (data.isPresent())
        {
            items.addAll(data.get().items);
        }
        notifyDataSetChanged();

        if (loadingListener != null)
        {
            // True is reported whether or not data was present.
            loadingListener.onLoadingChanged(homeSection.name(), true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Optional<ShortcutsResult>> loader)
    {
        // Drops the items and reports the section's loading as not complete.
        clearItems();
        notifyDataSetChanged();

        if (loadingListener != null)
        {
            loadingListener.onLoadingChanged(homeSection.name(), false);
        }
    }

    private void clearItems()
    {
        if (items != null)
        {
            items.clear();
        }
        else
        {
            items = new ArrayList<>();
        }
    }

    private View inflateItemView(ViewGroup container, LocationConstants location)
    {
        // This video layout is kept for any section the switch does not handle, such as BOOKMARKS.
        View view = mLayoutInflater.inflate(R.layout.ic_home_screen_video, container, false);

        switch (homeSection)
        {
            case FILE_TYPES:
                // For file types, the location's getDefaultHomeIconSize value is inflated as a
                // layout resource, whereas the next case uses the same value as an image resource.
                view = mLayoutInflater.inflate(location.getDefaultHomeIconSize(), container, false);
                break;

            case STORAGE_LOCATIONS:
            case CONNECTED_CLOUD_SERVICES:
                view = mLayoutInflater.inflate(R.layout.ic_home_screen_grey_location, container, false);
                ImageView iv = (ImageView) view.findViewById(R.id.location_icon);
                iv.setImageResource(location.getDefaultHomeIconSize());
                break;

            case RECENTS:
            case FAVOURITES:
                view = mLayoutInflater.inflate(R.layout.ic_home_screen_recent_location, container, false);
                ThumbnailView thumb = (ThumbnailView) view.findViewById(R.id.location_icon);

                // Panel shortcuts get a thumbnail loaded from their URI; other locations get the
                // large generic icon for their file type.
                if (location instanceof PanelShortcut)
                {
                    thumb.setUri(((PanelShortcut) location).getUri(), location.getFileType());
                }
                else
                {
                    thumb.setImageResource(LocationTypes.getIconType(location.getFileType()).getResource(IconSize.LARGE));
                }

                break;
        }

        return view;
    }

    private List<ShortcutFilter> getLocationFlags()
    {
        // Each call builds a fresh list, and sections not named below get no filters.
        List<ShortcutFilter> flags = new ArrayList<>();
        switch (homeSection)
        {
            case STORAGE_LOCATIONS:
            case CONNECTED_CLOUD_SERVICES:
            case FILE_TYPES:
                flags.add(ShortcutFilter.HIDDEN);
                break;
            case RECENTS:
            case FAVOURITES:
            case BOOKMARKS:
                flags.add(ShortcutFilter.MOUNT_EXISTS);
                flags.add(ShortcutFilter.FILE_EXISTS);
                flags.add(ShortcutFilter.HIDDEN);
                break;
        }

        return flags;
    }

    /**
     * The flag is read during bind, so only tiles bound afterwards show the change; this method
     * does not notify the RecyclerView.
     */
    public void setItemsEnabled(boolean enabled)
    {
        itemsEnabled = enabled;
    }

    /**
     * This changes getItemCount, but no notification is sent here, so the Add slot appears or
     * disappears only after the next data change notification.
     */
    public void setShowAddButton(boolean show)
    {
        showAddButton = show;
    }

    /**
     * Returns the adapter's own list, not a copy; showResults and onLoaderReset clear it in place.
     */
    public List<LocationConstants> getItems()
    {
        return items;
    }

    public interface ItemClickListener
    {
        /**
         * location is null when the Add tile is clicked.
         */
        public void onItemClick(LocationConstants location, ShortcutCategory category);
    }

    public interface LoadingListener
    {
        /**
         * tag is the section's enum name; complete is true after a finished load and false after a
         * reset.
         */
        public void onLoadingChanged(String tag, boolean complete);
    }
}

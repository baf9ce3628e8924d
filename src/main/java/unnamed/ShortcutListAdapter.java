/*
 * Shows the shortcuts of one category as list rows and keeps them in step with a loader. The
 * constructor registers the adapter as the callbacks for loaderId; createLoader builds a JobLoader
 * that runs a ShortcutCache job for the category, with ShortcutManager.SHORTCUTS_URI added, and
 * every finished load replaces all items. Clicking a row opens ManageShortcutDialog for editable
 * shortcuts. getContext is overridden to return the hosting AstroActivity.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.model.widget.CompatArrayAdapter;

import java.util.Collection;

public class ShortcutListAdapter extends CompatArrayAdapter<LocationConstants>
        implements View.OnClickListener, JobLoader.JobLoaderCallbacks<ShortcutCache.ShortcutsResult> {

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * The raw loader callbacks only forward to createLoader and onShortcutsLoaded, which carry the
     * typed signatures.
     */
    @Override
    public Loader onCreateLoader(int arg0, Bundle arg1) {
        return createLoader(arg0, arg1);
    }

    @Override
    public void onLoadFinished(Loader<Optional<ShortcutCache.ShortcutsResult>> arg0, Optional<ShortcutCache.ShortcutsResult> arg1) {
        onShortcutsLoaded(arg0, arg1);
    }

    protected final LayoutInflater inflater;
    final ShortcutCache.ShortcutCategory category;
    final int loaderId;
    private boolean hideDividers;

    public ShortcutListAdapter(AstroActivity context, ShortcutCache.ShortcutCategory selectedCategory, LoaderManager loaderManager, int loaderId) {
        super(context, 0);
        category = selectedCategory;
        inflater = context.getLayoutInflater();
        this.loaderId = loaderId;
        // category and loaderId are assigned before initLoader, since creating the loader reads
        // category.
        loaderManager.initLoader(this.loaderId, null, this);
    }

    /**
     * Once set, dividers stay hidden for good; getView never makes a divider visible again, so
     * recycled rows keep it hidden too.
     */
    public void setHideDividers() {
        hideDividers = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // Only a null convertView is inflated; a recycled row is reused and has its click target,
        // text, icon and drag handle bound again below.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.navigation_list_edit_item, parent, false);
        }

        LocationConstants item = getItem(position);
        RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.rl_edit_item);
        TextView itemName = (TextView) rowView.findViewById(R.id.tv_name);
        ImageView itemIcon = (ImageView) rowView.findViewById(R.id.iv_icon);

        // The item is stored as the layout's tag so onClick can recover the shortcut from the
        // clicked view.
        layout.setOnClickListener(this);
        layout.setTag(item);

        itemName.setText(item.getDisplayName(rowView.getContext()));
        // A missing or unrecognized icon type falls back to the FILE icon, since getIconTypeOr
        // returns the default in both cases.
        itemIcon.setImageResource(item.getIconTypeOr(LocationType.FILE).small);

        // The drag handle is INVISIBLE rather than GONE for non-editable items, so the row keeps
        // the same layout.
        rowView.findViewById(R.id.drag).setVisibility(!item.isEditable() ? View.INVISIBLE : View.VISIBLE);

        if (hideDividers) {
            rowView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        return rowView;
    }

    @Override
    public void onClick(View view) {
        LocationConstants item = (LocationConstants) view.getTag();

        // Non-editable shortcuts only show a toast; isEditable reads true when the flag was never
        // stored.
        if (!item.isEditable()) {
            Toast.makeText(getActivity(), R.string.cannot_edit, Toast.LENGTH_LONG).show();
            return;
        }
        ManageShortcutDialog
                .newInstance(item, category)
                .show(getActivity().getSupportFragmentManager(), "ManageShortcut");
    }

    public JobLoader<ShortcutCache.ShortcutsResult> createLoader(int id, Bundle args) {
        return new JobLoader<ShortcutCache.ShortcutsResult>(getActivity(), ShortcutCache.createJob(category))
                .addUris(ShortcutManager.SHORTCUTS_URI);
    }

    /**
     * Replaces the adapter's items with the loaded shortcuts.
     *
     * @param result The shortcuts that were retrieved. If the {@link Optional} is absent, then the job
     *               failed and the list is left empty.
     */
    public void onShortcutsLoaded(Loader<Optional<ShortcutCache.ShortcutsResult>> loader, Optional<ShortcutCache.ShortcutsResult> result) {
        // Items are cleared first, so a failed load leaves the list empty, and the observers are
        // told the data is invalid instead of changed.
        clear();
        if (result.isPresent()) {
            addAll(result.get().items);
            AppLog.debug(this, "Loaded shortcuts type ", category, " - ", getCount());
            notifyDataSetChanged();
        } else {
            AppLog.warn(this, "Failed loading shortcuts for type ", category);
            notifyDataSetInvalidated();
        }
    }

    @Override
    public void onLoaderReset(Loader<Optional<ShortcutCache.ShortcutsResult>> binder) {
        AppLog.debug(this, "Loader reset, clearing old data");
        clear();
        notifyDataSetChanged();
    }

    public AstroActivity getActivity() {
        // Uses super.getContext because the overridden getContext calls this method, and calling
        // it here would recurse without end.
        return (AstroActivity) super.getContext();
    }

    /**
     * Adds the items one at a time.
     */
    @Override
    public void addAll(Collection<? extends LocationConstants> items) {
        for (LocationConstants item : items) {
            add(item);
        }
    }


}

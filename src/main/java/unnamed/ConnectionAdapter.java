/*
 * Shows a list of ProviderAction entries as rows, each with a localized title and an optional
 * icon, and passes row taps to an ItemClickListener. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand off to createHolder and bindHolder. The items themselves live in
 * the list kept by SelectableListAdapter.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astro.R;

public class ConnectionAdapter<T> extends SelectableListAdapter
{
    private LayoutInflater mLayoutInflater;
    private FragmentActivity activity;

    private ItemClickListener itemClickListener;

    public ConnectionAdapter(FragmentActivity activity, ItemClickListener itemClickListener)
    {
        this.activity = activity;
        mLayoutInflater = LayoutInflater.from(this.activity);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Resolves a string resource through the activity, or returns null when no activity was given.
     */
    private String getString(int stringResId)
    {
        if (activity != null) {
            return activity.getString(stringResId);
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public ConnectionHolder createHolder(ViewGroup parent, int viewType)
    {
        View layout = mLayoutInflater.inflate(R.layout.new_connection_item_layout, parent, false);

        return new ConnectionHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((ConnectionHolder) holder, position);
    }

    public void bindHolder(ConnectionHolder holder, int position)
    {
        // The raw superclass stores items untyped, so each item must be a ProviderAction or this
        // cast throws ClassCastException; title holds a string resource id.
        ProviderAction providerAction = (ProviderAction) getItem(position);
        holder.nameView.setText(getString(providerAction.title));
        // An id of zero or below means no icon; INVISIBLE rather than GONE keeps the icon's space
        // in the layout.
        if(providerAction.iconId > 0)
        {
            holder.iconView.setImageResource(providerAction.iconId);
            holder.iconView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        // Holders are recycled, so the listener is set again on every bind; with no listener, rows
        // are never made clickable here.
        if(itemClickListener != null)
        {
            holder.setItemClickListener(itemClickListener);
        }
    }

    public interface ItemClickListener
    {
        public void onItemClick(View view, int position);
    }
}

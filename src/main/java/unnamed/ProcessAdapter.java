/*
 * Lists running processes as rows showing an icon, a name and a PID, CPU and memory line, and
 * passes taps and long taps to a ProcessClickListener. The ProcessInfo items are held in the
 * SelectableListAdapter list and cast back on bind.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astro.R;
import com.weltaza.astro.util.AstroUtils;

import java.util.Locale;

public class ProcessAdapter<T> extends SelectableListAdapter
{
    private final LayoutInflater mLayoutInflater;

    private final ProcessClickListener itemClickListener;

    public ProcessAdapter(Context context, ProcessClickListener itemClickListener)
    {
        mLayoutInflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public StorageItemViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View layout = mLayoutInflater.inflate(R.layout.list_view, parent, false);

        return new StorageItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((StorageItemViewHolder) holder, position);
    }

    public void bindHolder(StorageItemViewHolder holder, int position)
    {
        ProcessInfo item = (ProcessInfo) getItem(position);

        // The process icon is set as the view's background drawable, not as its image.
        holder.mImageView.setBackgroundDrawable(item.icon);
        holder.mNameTextView.setText(item.name);

        // PID is right-aligned in 5 characters and CPU in 3. cpuPercent is multiplied by 100 and
        // rounded, so 0.256 shows as 26.
        String memoryString = String.format(Locale.getDefault(), "PID:%5d CPU:%3d MEM: %s", item.pid, (int) Math.round(item.cpuPercent * 100.0), AstroUtils.formatSizeWithBase(item.memory, false));
        holder.detailsTextView.setText(memoryString);

        // The background follows the item view's own selected state, not the adapter's
        // selectedPositions.
        if(holder.mView.isSelected())
        {
            holder.itemLayout.setBackgroundResource(R.drawable.app_manager_grid_item_selected);
        }
        else
        {
            holder.itemLayout.setBackgroundResource(R.drawable.card_ui_background);
        }

        // Holders are recycled, so the listener is set again on every bind.
        if(itemClickListener != null)
        {
            holder.setItemListener(itemClickListener);
        }
    }

    public interface ProcessClickListener
    {
        public void onItemClick(View view, int position);
        public boolean onItemLongClick(View view, int position);
    }
}

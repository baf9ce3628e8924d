/*
 * Holds the name and icon views of one connection row and turns a tap on the row into an
 * ItemClickListener callback.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astro.R;

class ConnectionHolder extends RecyclerView.ViewHolder
{
    final TextView nameView;
    final ImageView iconView;

    ConnectionHolder(View itemView)
    {
        super(itemView);
        this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
        this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
    }

    /**
     * Each call replaces the row's previous click listener. The position is read at tap time
     * through getAdapterPosition, so it follows later moves and can be RecyclerView.NO_POSITION if
     * the row is no longer bound.
     */
    void setItemClickListener(final ConnectionAdapter.ItemClickListener listener)
    {
        View.OnClickListener fileSystemItemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onItemClick(itemView, getAdapterPosition());
            }
        };

        itemView.setOnClickListener(fileSystemItemClickListener);
    }

}

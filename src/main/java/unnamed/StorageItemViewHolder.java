/*
 * Holds the name, details, icon and layout views of one row, and routes taps and long presses on
 * the row to a ProcessClickListener with the row's adapter position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaza.astro.R;

class StorageItemViewHolder extends RecyclerView.ViewHolder {
	final View mView;
	final TextView mNameTextView;
	final TextView detailsTextView;
	final ImageView mImageView;
	final RelativeLayout itemLayout;
	
	StorageItemViewHolder(View view) {
		super(view);
		mView = view;
		mNameTextView = (TextView) view.findViewById(R.id.tv_name);
		detailsTextView = (TextView) view.findViewById(R.id.tv_details);
		mImageView = (ImageView) view.findViewById(R.id.iv_icon);
		itemLayout = (RelativeLayout) view.findViewById(R.id.item);
	}

	

	/**
	 * Each call replaces the row's previous click and long-click listeners. The position is read
	 * when the event fires, so it reflects any moves made after binding.
	 */
	void setItemListener(final ProcessAdapter.ProcessClickListener listener) {
		View.OnClickListener lClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(itemView, getAdapterPosition());
			}
		};
		itemView.setOnClickListener(lClickListener);
		View.OnLongClickListener lLongListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return listener
						.onItemLongClick(itemView, getAdapterPosition());
			}
		};
		itemView.setOnLongClickListener(lLongListener);

	}

}

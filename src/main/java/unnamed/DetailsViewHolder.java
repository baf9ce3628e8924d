/*
 * Holds the name and value TextViews of one details row, looked up once when the holder is created
 * so each bind can reuse them.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

class DetailsViewHolder extends RecyclerView.ViewHolder {
	final TextView mNameTextView;
	final TextView valueView;

	DetailsViewHolder(View itemView) {
		super(itemView);
		mNameTextView = (TextView) itemView.findViewById(R.id.tv_name);
		valueView = (TextView) itemView.findViewById(R.id.tv_value);
	}
}

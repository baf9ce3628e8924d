/*
 * Shows key/value rows. Each item from SelectableListAdapter is read as a Pair of CharSequences:
 * the first part fills the name view and the second fills the value view of a details_item row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.weltaza.astro.R;

public class DetailsAdapter<T> extends SelectableListAdapter {

	private LayoutInflater mLayoutInflater;

	public DetailsAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DetailsViewHolder(mLayoutInflater.inflate(R.layout.details_item, parent, false));
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		DetailsViewHolder holder = (DetailsViewHolder) viewHolder;
		// Items must be Pairs; their type parameters are not checked.
		@SuppressWarnings("unchecked") Pair<CharSequence, CharSequence> keyValue = (Pair<CharSequence, CharSequence>) getItem(position);
		holder.mNameTextView.setText(keyValue.first);
		holder.valueView.setText(keyValue.second);
	}
}

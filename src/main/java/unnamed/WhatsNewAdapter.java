/*
 * Shows each entry of a string-array resource as one text row in a RecyclerView. The array is read
 * once in the constructor, and its length is the item count.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaza.astro.R;

public class WhatsNewAdapter extends RecyclerView.Adapter {
	private String[] textItems;
	private LayoutInflater mLayoutInflater;

	protected class WhatsNewHolder extends RecyclerView.ViewHolder {

		private TextView textView;

		private WhatsNewHolder(View view) {
			super(view);
			textView = (TextView) view.findViewById(R.id.text_view);
		}

	}

	public WhatsNewAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		textItems = context.getResources().getStringArray(R.array.whats_new_strings);
	}

	public WhatsNewHolder createWhatsNewHolder(ViewGroup parent, int viewType) {
		View itemView = mLayoutInflater.inflate(R.layout.li_whats_new_text_row, parent, false);
		return new WhatsNewHolder(itemView);
	}

	public void bindItem(WhatsNewHolder holder, int position) {
		try {
			// For an out-of-range position, the exception is logged and the row keeps whatever
			// text it already had.
			holder.textView.setText(textItems[position]);
		} catch (IndexOutOfBoundsException e) {
			AppLog.error("WhatsNewRecyclerAdapter", e.getMessage());
		}

	}


	@Override
	public int getItemCount() {
		return textItems.length;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates WhatsNewHolder.
		bindItem((WhatsNewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createWhatsNewHolder(parent, viewType);
	}

}

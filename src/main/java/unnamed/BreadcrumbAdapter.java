/*
 * Shows a breadcrumb path in a RecyclerView, drawing the first crumb with an icon layout and the
 * rest as plain labels. setBreadcrumbs compares a new path against the held list so that only
 * changed, added or removed crumbs are announced. Each bound row reports taps, with its crumb and
 * position, to the context when the context implements BreadcrumbCallbacks.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astro.R;

import java.util.List;
import java.util.Locale;

public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.CrumbViewHolder> {

	private LayoutInflater mLayoutInflater;
	private BreadcrumbCallbacks listener;
	private List<BreadcrumbItem> breadcrumbs;

	public BreadcrumbAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		// Callbacks come from the context only; when it doesn't implement the interface, taps are
		// ignored.
		if (context instanceof BreadcrumbCallbacks) {
			listener = (BreadcrumbCallbacks) context;
		}
	}

	@Override public CrumbViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		CrumbViewHolder vh = null;
		switch (type) {
		case 0: {
			vh = new CrumbViewHolder(
					mLayoutInflater.inflate(R.layout.li_breadcrumb_item, parent, false));
			break;
		}
		case 1: {
			vh = new ImageCrumbViewHolder(
					mLayoutInflater.inflate(R.layout.li_breadcrumb_location, parent, false));
			break;
		}
		// An unknown type is logged and null is returned.
		default: {
			AppLog.error("BreadcrumbAdapter", String.format(
					Locale.CANADA, "Unknown view type: %d", type));
		}
		}

		return vh;
	}

	@Override public void onBindViewHolder(final CrumbViewHolder holder, final int position) {
		final BreadcrumbItem crumb = breadcrumbs.get(position);
		holder.nameView.setText(crumb.getLabel());
		if (holder instanceof ImageCrumbViewHolder) {
			ImageCrumbViewHolder h = (ImageCrumbViewHolder) holder;
			h.iconView.setImageResource(crumb.getIconRes());
			h.iconView.setContentDescription(crumb.getUri().getScheme());
		}
		// The position is captured at bind time and passed unchanged to the callback.
		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener != null) {
					listener.onCrumbSelected(crumb, position);
				}
			}
		});
	}

	@Override public int getItemCount() {
		return breadcrumbs == null ? 0 : breadcrumbs.size();
	}

	public void setBreadcrumbs(List<BreadcrumbItem> items) {
		// An empty list is ignored, so the previous path stays shown.
		if (items.size() == 0) {
			return;
		}
		if (breadcrumbs == null || breadcrumbs.isEmpty()) {
			// The given list object itself is kept, so later calls change it in place.
			breadcrumbs = items;
			notifyDataSetChanged();
		} else {
			// Crumb 0 is the root, and a different root label or icon means a different tree,
			// which is replaced wholesale; that is why updateChangedCrumbs starts at index 1.
			if (!breadcrumbs.get(0).getLabel().equals(items.get(0).getLabel()) ||
			    breadcrumbs.get(0).getIconRes() != items.get(0).getIconRes()) {
				// not the same tree
				breadcrumbs.clear();
				breadcrumbs.addAll(items);
				notifyDataSetChanged();
			} else if (breadcrumbs.size() < items.size()) {
				// For a deeper path, the shared crumbs are updated where their labels differ, and
				// the extra tail crumbs are appended, with one insert notification each.
				updateChangedCrumbs(items, breadcrumbs.size());
				for (int i = breadcrumbs.size(); i < items.size(); i++) {
					breadcrumbs.add(items.get(i));
					notifyItemInserted(i);
				}
			} else if (breadcrumbs.size() > items.size()) {
				// Crumbs past the new length are removed from the end backwards, so each removed
				// index is still valid when notified; going from 5 to 3 crumbs removes 4, then 3,
				// then compares index 1 and index 2.
				for (int i = breadcrumbs.size() - 1; i > items.size() - 1; i--) {
					breadcrumbs.remove(i);
					notifyItemRemoved(i);
				}
				updateChangedCrumbs(items, items.size());
			} else {
				// With the same length, each crumb is compared by label and replaced if it differs.
				int lastIndex = breadcrumbs.size() - 1;
				// Indexes 1 to lastIndex-1 are compared here, and the last crumb is handled below.
				updateChangedCrumbs(items, lastIndex);
				if (!breadcrumbs.get(lastIndex).getLabel().equals(items.get(lastIndex).getLabel())) {
					breadcrumbs.remove(lastIndex);
					breadcrumbs.add(items.get(lastIndex));
					notifyItemChanged(lastIndex);
				}
			}
		}
	}

	/**
	 * Compares crumbs 1 to count-1 by label only and swaps in the new item wherever the labels
	 * differ.
	 */
	private void updateChangedCrumbs(List<BreadcrumbItem> items, int count) {
		for (int i = 1; i < count; i++) {
			if (!breadcrumbs.get(i).getLabel().equals(items.get(i).getLabel())) {
				breadcrumbs.set(i, items.get(i));
				notifyItemChanged(i);
			}
		}
	}

	@Override public int getItemViewType(int position) {
		// Position 0 gets type 1, the icon layout, and every other position gets type 0.
		return position > 0 ? 0 : 1;
	}

	class CrumbViewHolder extends RecyclerView.ViewHolder {
		View mView;
		TextView nameView;

		public CrumbViewHolder(View view) {
			super(view);
			mView = view;
			nameView = (TextView) view.findViewById(R.id.txt_crumb);
		}

	}

	private class ImageCrumbViewHolder extends CrumbViewHolder {
		ImageView iconView;

		public ImageCrumbViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.img_location);
		}
	}
}

/*
 * Lists cloud services that can still be added, each shown as a logo tile. The constructor starts
 * a loader whose job fetches the connected cloud service shortcuts. When the loader finishes, the
 * default shortcuts are filtered against those connected ones, sorted by icon type name and shown.
 * Tapping a tile notifies the listener, then launches either the tile itself for signup tiles or
 * the default shortcut with the same icon type.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudLocationAdapter extends RecyclerView.Adapter<CloudLocationAdapter.CloudLocationViewHolder>
		implements JobLoader.JobLoaderCallbacks<ShortcutCache.ShortcutsResult> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private List<LocationConstants> locations;

	private CloudLocationListener listener;

	public CloudLocationAdapter(Context context, LoaderManager loaderManager, CloudLocationListener listener) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		// This adapter is the loader callback, so onCreateLoader and onLoadFinished fill
		// locations; until then getItemCount returns 0 because the list is still null.
		loaderManager.initLoader(861325537, null, this);
		this.listener = listener;
	}

	@Override public CloudLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(R.layout.li_add_cloud_location, parent, false);
		return new CloudLocationViewHolder(view);
	}

	@Override public void onBindViewHolder(CloudLocationViewHolder holder, int position) {
		final LocationConstants location = locations.get(position);

		// Locations without an icon type fall back to DIR, which, like any type not listed below,
		// leaves resId at 0.
		LocationType iconType = location.getIconTypeOr(LocationType.DIR);
		int resId = 0;
		switch (iconType) {
		case BOX: {
			resId = R.drawable.logo_box;
			break;
		}
		case FACEBOOK: {
			resId = R.drawable.logo_facebook;
			break;
		}
		case DROPBOX: {
			resId = R.drawable.logo_dropbox;
			break;
		}
		case DRIVE: {
			resId = R.drawable.logo_google_drive;
			break;
		}
		case ONEDRIVE: {
			resId = R.drawable.logo_one_drive;
			break;
		}
		default: {
			break;
		}
		}

		holder.logoView.setImageResource(resId);
		// The content description uses the icon type name, or an empty string when none is set.
		holder.mView.setContentDescription(location.getIconTypeName().isPresent() ? location.getIconTypeName().get() : "");

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (listener != null) {
					listener.onLocationTapped();
				}
				// Tiles without the signup extra are not launched directly. Instead, the first
				// default shortcut with the same icon type (DOC when absent) is launched, and
				// nothing happens if none matches.
				if (!location.getBooleanExtra("signup", false)) {
					LocationConstants connectAlreadyLocation = null;
					for (LocationConstants shortcut : ShortcutManager.createDefaultShortcuts(false, true)) {
						if (location.getIconTypeOr(LocationType.DOC).equals(shortcut.getIconTypeOr(LocationType.DOC))) {
							connectAlreadyLocation = shortcut;
							break;
						}
					}
					if (connectAlreadyLocation != null) {
						connectAlreadyLocation.launch(mContext, null);
					}
				} else {
					location.launch(mContext, null);
				}
			}
		});
	}

	@Override public int getItemCount() {
		return locations == null ? 0 : locations.size();
	}

	@Override public JobLoader<ShortcutCache.ShortcutsResult> onCreateLoader(int id, Bundle args) {
		// The job loads the connected cloud services category, and ShortcutManager.SHORTCUTS_URI
		// is registered with the loader.
		return new JobLoader<ShortcutCache.ShortcutsResult>(
				mContext,
				ShortcutCache.createJob(ShortcutCache.ShortcutCategory.CONNECTED_CLOUD_SERVICES)).addUris(
				ShortcutManager.SHORTCUTS_URI);
	}

	@Override public void onLoadFinished(Loader<Optional<ShortcutCache.ShortcutsResult>> loader,
	                                     Optional<ShortcutCache.ShortcutsResult> data) {
		// The list is cleared first, so a result that carries no data leaves the adapter empty.
		resetLocations();

		List<LocationConstants> defaultLocations = ShortcutManager.createDefaultShortcuts(false, true);

		if (data.isPresent()) {
			final List<? extends LocationConstants> cloudItems = data.get().items;
			CollectionUtils.Predicate<LocationConstants> filterForNotConnectedYet = new CollectionUtils.Predicate<LocationConstants>() {
				@Override public boolean apply(LocationConstants shortcut) {
					// Only SearchShortcut entries are filtered, and every other shortcut type is
					// kept.
					if (shortcut instanceof SearchShortcut) {
						SearchShortcut s = (SearchShortcut) shortcut;
						try {
							AccountFileSystem fs = (AccountFileSystem) FileSystemRegistry.instance.getFileSystem(s.getUri().getScheme());

							// exclude shortcuts that already exist
							if (containsScheme(cloudItems, s.getUri().getScheme()) && !fs.requiresAccount()) {
								return false;
							}

						} catch (Exception e) {
							AppLog.error("AddCloudLocAdapter", e + "");
							return false;
						}
					}
					return true;
				}
			};

			List<LocationConstants> filteredList = CollectionUtils.filter(defaultLocations, filterForNotConnectedYet);
			locations.addAll(filteredList);

			// Tiles are ordered by the natural String order of their icon type names.
			Collections.sort(locations, new Comparator<LocationConstants>() {
				@Override public int compare(LocationConstants shortcut, LocationConstants otherShortcut) {
					return shortcut.getIconTypeName().get().compareTo(otherShortcut.getIconTypeName().get());
				}
			});
		}
		notifyDataSetChanged();
	}

	@Override public void onLoaderReset(Loader<Optional<ShortcutCache.ShortcutsResult>> loader) {
		resetLocations();
		notifyDataSetChanged();
	}

	/**
	 * Reuses the existing list when there is one, so the adapter keeps the same list object.
	 */
	private void resetLocations() {
		if (locations != null) {
			locations.clear();
		} else {
			locations = new ArrayList<>();
		}
	}

	/**
	 * Returns true when any SearchShortcut in the list has a URI with exactly this scheme; a null
	 * scheme never matches.
	 */
	private boolean containsScheme(List<? extends LocationConstants> shortcuts, String scheme) {
		if (scheme == null) {
			return false;
		}
		for (LocationConstants shortcut : shortcuts) {
			if (shortcut instanceof SearchShortcut && scheme.equals(((SearchShortcut) shortcut).getUri().getScheme())) {
				return true;
			}
		}
		return false;
	}

	public interface CloudLocationListener {
		void onLocationTapped();
	}

	protected class CloudLocationViewHolder extends RecyclerView.ViewHolder {
		protected View mView;
		protected ImageView logoView;

		protected CloudLocationViewHolder(View view) {
			super(view);
			mView = view;

			logoView = (ImageView) view.findViewById(R.id.logo_cloud_location);
			// Override the layout's gravity value to center the logo
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logoView.getLayoutParams();
			// Centers the logo on both axes, overriding whatever gravity the layout set.
			params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			logoView.setLayoutParams(params);
		}
	}
}

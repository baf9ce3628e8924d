/*
 * Returns the shortcut list for one ShortcutCategory, optionally narrowed by ShortcutFilters.
 * Unfiltered lists are memoized per category in a static ContentObserver-backed cache, which is
 * emptied when the shortcuts content URI reports a change or when clearCache is called. Filters
 * are applied after the cache lookup, so the cache always holds unfiltered lists. setArgs must
 * supply ShortcutsParams before computeResult runs resolveItems, and ShortcutsParams parcel their
 * category and filter names so the request can be rebuilt from a Parcel.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.CollectionUtils;
import com.weltaza.astro.util.ParcelUtils;

import unnamed.LocationConstants.ShortcutType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ShortcutCache extends BaseJob {
	static final private JobType jobKey = new JobType(ShortcutCache.class);

	/**
	 * Created, and registered for change notifications, when the class is initialized.
	 */
	static private final ShortcutsCache cache = new ShortcutsCache();

	static class ShortcutsCache extends ContentObserver {
		private final EnumMap<ShortcutCategory, ShortcutsResult> entries = Maps
				.newEnumMap(ShortcutCategory.class);

		public ShortcutsCache() {
			// onChange calls are delivered through the application handler.
			super(ASTRO.getInstance().getHandler());

			// Passing false for notifyForDescendants means changes under child URIs of
			// SHORTCUTS_URI do not clear the cache.
			ASTRO.getInstance()
					.getContentResolver()
					.registerContentObserver(ShortcutManager.SHORTCUTS_URI,
							false, this);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Both onChange overloads end in clearing every category, so the next resolveItems
			// call for any category rebuilds its list.
			this.onChange(selfChange, null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			entries.clear();
		}

		synchronized public ShortcutsResult putCache(ShortcutCategory key,
				ShortcutsResult value) {
			return cache.entries.put(key, value);
		}

		synchronized public ShortcutsResult getCache(ShortcutCategory key) {
			return cache.entries.get(key);
		}
	}

	@Override
	protected JobResult computeResult() {
		return resolveItems();
	}

	public static JobArgs createJob(ShortcutCategory category) {
		return new ShortcutsParams(category);
	}

	public static JobArgs createJob(ShortcutCategory category,
			List<ShortcutFilter> filters) {
		return new ShortcutsParams(category, filters);
	}

	public static final class ShortcutsResult implements JobResult {
		final public ImmutableList<? extends LocationConstants> items;

		/**
		 * ImmutableList.copyOf takes a snapshot of the list and throws on null elements, so every
		 * shortcut list must be free of nulls.
		 */
		ShortcutsResult(List<? extends LocationConstants> files) {
			this.items = ImmutableList.copyOf(files);
		}
	}

	public ShortcutsParams request;

	@Override
	public void setArgs(JobArgs args) throws JobException {
		if (!(args instanceof ShortcutsParams))
			throw new JobException();
		request = (ShortcutsParams) args;
	}

	protected ShortcutsResult resolveItems() {
		List<? extends LocationConstants> shortcuts;
		// The lookup uses only the category, so requests that differ only in their filters share
		// one cached entry.
		ShortcutsResult cached = cache.getCache(request.category);
		if (cached == null) {

			// The list-building calls and the user-property side effects below run only on a cache
			// miss.
			switch (request.category) {
			case STORAGE_LOCATIONS:
                SQLiteDatabase database = null;
				List<SearchShortcut> locations = ShortcutManager.getLocationShortcuts(context, database);
				shortcuts = locations;
				// For STORAGE_LOCATIONS, the HasSDCard and HasNetworkLocation flags from
				// getLocationFlags are recorded as user properties through MobilePlatformsManager.
				Map<String, String> map = ShortcutManager.getLocationFlags(locations);

				MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase, "HasSDCard", map.get("HasSDCard"));
				MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase, "HasNetworkLocation", map.get("HasNetworkLocation"));
				break;
			case STORAGE_DEVICES:
				shortcuts = ShortcutManager.getSortedLocalLocations(context);
				break;
			case CONNECTED_CLOUD_SERVICES:
				shortcuts = ShortcutManager.getAccountShortcuts();
				// Records whether at least one connected cloud account exists, as the string true
				// or false.
				MobilePlatformsManager.getInstance().setUserProperty(MobilePlatformsManager.PlatformType.Firebase, "HasCloudLocation", String.valueOf(shortcuts.size() > 0));
				break;
			case MENU_CLOUD_LOCATIONS:
				shortcuts = ShortcutManager.getNewAccountShortcuts();
				break;
			case RECENTS:
				shortcuts = ShortcutManager.getRecentShortcuts();
				break;
			// BOOKMARKS and FAVOURITES read the same NAV_BOOKMARK shortcuts in descending order.
			case BOOKMARKS:
			case FAVOURITES:
				shortcuts = ShortcutManager.getShortcutsSorted(
						AstroDatabaseHelper.SortOrder.DESCENDING,
						ShortcutType.NAV_BOOKMARK);
				break;
			case SEARCHES:
				shortcuts = ShortcutManager
						.getSearchShortcuts(ShortcutType.SEARCH);
				break;
			case ALL_LOCATIONS:
				shortcuts = ShortcutManager.getShortcuts(context, null);
				break;
			case DEFAULT_LOCATIONS:
				shortcuts = ShortcutManager.getShortcuts(context,
						ShortcutType.NAV_LOCATIONS);
				break;
			case FILE_TYPES:
				shortcuts = ShortcutManager.getHomeShortcuts(context);
				break;
			// ALL_CLOUD_SERVICES has no case of its own and, like ALL_LOCATIONS, gets every
			// shortcut.
			default:
				shortcuts = ShortcutManager.getShortcuts(context, null);
			}

			cached = new ShortcutsResult(shortcuts);
			cache.putCache(request.category, cached);
		} else {
			shortcuts = cached.items;
		}

		// Null and empty filter lists both skip filtering. Each filter narrows the result of the
		// one before it, so with HIDDEN then FILE_EXISTS an item survives only if it is visible
		// and its file exists.
		if (request.filters != null && request.filters.size() > 0) {

			// Copying widens the element type to LocationConstants for the filter calls.
			List<LocationConstants> filtered = new ArrayList<LocationConstants>(shortcuts);
			for (ShortcutFilter filter : request.filters) {
				filtered = CollectionUtils.filter(filtered, filterFor(filter));
			}
			shortcuts = filtered;
		}

		return new ShortcutsResult(shortcuts);
	}

	/**
	 * Empties every category, so each category is rebuilt on its next request.
	 */
	public static void clearCache() {
		cache.entries.clear();
	}

	private static final class ShortcutsParams extends JobArgs {

		public static final Parcelable.Creator<ShortcutsParams> CREATOR = new ParcelUtils.ParcelCreator<ShortcutsParams>(
				ShortcutsParams.class) {
			@Override
			protected ShortcutsParams createFromParcel(Parcel in, ClassLoader loader) {
				ShortcutCategory category = ShortcutCategory.valueOf(in
						.readString());
				int count = in.readInt();
				if (count == 0) {
					return new ShortcutsParams(category);
				}
				String[] array = new String[count];
				in.readStringArray(array);
				ArrayList<ShortcutFilter> list = toFilters(array);
				return new ShortcutsParams(category, list);
			}

			private ArrayList<ShortcutFilter> toFilters(String[] array) {
				ArrayList<ShortcutFilter> list = new ArrayList<ShortcutFilter>();
				for (String item : array) {
					list.add(ShortcutFilter.valueOf(item));
				}

				return list;
			}
		};

		private final ShortcutCategory category;
		private final List<ShortcutFilter> filters;

		public ShortcutsParams(ShortcutCategory category) {
			super(ShortcutCache.jobKey, true, false);
			this.category = category;
			this.filters = null;
		}

		public ShortcutsParams(ShortcutCategory category,
				List<ShortcutFilter> filters) {
			super(ShortcutCache.jobKey, true, false);
			this.category = category;
			this.filters = filters;
		}

		@Override
		public void writeToParcel(Parcel out, int arg1) {
			out.writeString(category.name());
			String[] filterNames = toFilterNames();
			out.writeInt(filterNames.length);
			// The array is written only when it is non-empty, matching the zero-count branch in
			// CREATOR.
			if (filterNames.length > 0) {
				out.writeStringArray(filterNames);
			}
		}

		private String[] toFilterNames() {
			String[] result;
			if (filters == null || filters.size() == 0) {
				result = new String[] {};
			} else {
				result = new String[filters.size()];
				for (int i = 0; i < filters.size(); i++) {
					ShortcutFilter item = filters.get(i);
					result[i] = item.name();
				}
			}

			return result;
		}
	}

	public static enum ShortcutCategory {
		STORAGE_DEVICES, ALL_LOCATIONS, DEFAULT_LOCATIONS, BOOKMARKS, SEARCHES, RECENTS, FILE_TYPES, CONNECTED_CLOUD_SERVICES, ALL_CLOUD_SERVICES, STORAGE_LOCATIONS, FAVOURITES, MENU_CLOUD_LOCATIONS;
	};

	public static enum ShortcutFilter {
		HIDDEN, FILE_EXISTS, MOUNT_EXISTS;
	}

	/**
	 * Maps each filter to its predicate. The HIDDEN and FILE_EXISTS predicates are built once per
	 * job, while MOUNT_EXISTS builds a new predicate on each call.
	 */
	private com.weltaza.astro.util.CollectionUtils.Predicate<LocationConstants> filterFor(
			ShortcutFilter filter) {
		switch (filter) {
		case HIDDEN:
			return getHiddenFilter();
		case FILE_EXISTS:
			return getExistsFilter();
		case MOUNT_EXISTS:
			return getMountFilter();
		}

		return null;
	}

	private com.weltaza.astro.util.CollectionUtils.Predicate<LocationConstants> hiddenFilter;

	private com.weltaza.astro.util.CollectionUtils.Predicate<LocationConstants> getHiddenFilter() {
		if (hiddenFilter == null) {
			hiddenFilter = new CollectionUtils.Predicate<LocationConstants>() {
				@Override
				public boolean apply(LocationConstants type) {
					return isVisible(type);
				}

				// Keeps shortcuts that are not hidden.
				public boolean isVisible(LocationConstants shortcut) {
					return !shortcut.isHidden();
				}
			};
		}
		return hiddenFilter;
	}

	private com.weltaza.astro.util.CollectionUtils.Predicate<LocationConstants> existsFilter;

	private com.weltaza.astro.util.CollectionUtils.Predicate<LocationConstants> getExistsFilter() {
		if (existsFilter == null) {
			existsFilter = new com.weltaza.astro.util.CollectionUtils.Predicate<LocationConstants>() {
				@Override
				public boolean apply(LocationConstants type) {
					return fileExists(type);
				}

				// Only PanelShortcuts whose URI resolves to an existing file pass. Other shortcut
				// types, and lookups that throw ParcelableException, are dropped.
				public boolean fileExists(LocationConstants shortcut) {
					if (shortcut instanceof PanelShortcut) {
						PanelShortcut pshortcut = (PanelShortcut) shortcut;
						Uri uri = pshortcut.getUri();

						try {
							return fileSystem.getFile(uri).getInfo().exists;
						} catch (ParcelableException e) {
							AppLog.debug("ShortcutsJob", e);
							return false;
						}
					}
					return false;
				}
			};
		}
		return existsFilter;
	}

	private com.weltaza.astro.util.CollectionUtils.Predicate<LocationConstants> getMountFilter() {

		// Local locations are read once when the predicate is built and reused for every shortcut
		// it tests.
		final List localLocations = ShortcutManager
				.getLocalLocations(ASTRO.getInstance().getApplicationContext());

		return new CollectionUtils.Predicate<LocationConstants>() {
			@Override
			public boolean apply(LocationConstants type) {
				return isMounted(type);
			}

			// Only a PanelShortcut with a non-null URI on a LocalFileSystem can be rejected, and
			// it passes when its path contains the path of some local location, e.g.
			// /storage/card/Music contains /storage/card. Because matching is by substring, the
			// local path may appear anywhere in the shortcut's path. Other shortcuts, other file
			// systems and lookups that throw are kept.
			public boolean isMounted(LocationConstants shortcut) {
				if (shortcut instanceof PanelShortcut) {
					PanelShortcut pshortcut = (PanelShortcut) shortcut;
					Uri uri = pshortcut.getUri();

					if (uri == null) {
						return true;
					}

					try {
						if (FileSystemRegistry.instance.getFileSystem(uri.getScheme()) instanceof LocalFileSystem) {

							for (SearchShortcut local : (List<SearchShortcut>) localLocations) {
								if (uri.getPath().contains(
										local.getUri().getPath())) {
									return true;
								}
							}

							return false;
						}

					} catch (Exception e) {
						AppLog.warn("ShortcutsJob",
								"Could not retrieve the file system for URI: ",
								uri);
					}

					return true;
				}

				return true;
			}
		};
	}
}

package com.weltaza.astro.gui.filepanel;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.preference.PreferenceStore;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.preference.ViewPrefs.IconSizePref;
import com.weltaza.astro.preference.ViewPrefs.ViewMode;

/**
 * Panel view settings for one listing: layout, icon size, visibility flags and sort order, stored
 * as JSON through PACKER.
 */
public class DirOptions implements IPanelViewOptions, Packable {

	public static final JsonPacker<DirOptions> PACKER = new JsonPacker<DirOptions>() {

		@Override
		public JsonPacket pack(DirOptions currentOptions) {
			return packOptions(currentOptions);
		}

		@Override
		public DirOptions unpack(JsonPacket unpacker) {
			return unpackOptions(unpacker);
		}

		// Keys written here must stay in step with unpackOptions; renaming a key makes earlier
		// saved options fall back to defaults.
		public JsonPacket packOptions(DirOptions options) {
			JsonPacket packer = new JsonPacket();

			packer.putEnum("view", options.getViewType());
			packer.putEnum("viewSize", options.getViewSize());

			packer.putBoolean("showThumbnails", options.showThumbnails);
			packer.putBoolean("showDirFirst", options.showDirFirst);
			packer.putBoolean("showFileDetails", options.showFileDetails);
			packer.putBoolean("showFileExtensions", options.showFileExtensions);
			packer.putBoolean("showHiddenFiles", options.showHiddenFiles);
			packer.putBoolean("showSelectionBar", options.showSelectionBar);

			packer.putEnum("sortType", options.getSortType());
			packer.putEnum("sortDir", options.getSortDirection());

			return packer;
		}

		// Starts from a fresh DirOptions so any key absent from the packet keeps the default from
		// the constructor and field initialisers, which lets older packets without newer keys
		// still unpack.
		public DirOptions unpackOptions(JsonPacket packer) {

			DirOptions dirOptions = new DirOptions();

			dirOptions.view = (ViewMode) packer.getEnum("view", dirOptions.view);
			dirOptions.viewSize = (IconSizePref) packer.getEnum("viewSize", dirOptions.viewSize);

			dirOptions.showThumbnails = packer.getBoolean("showThumbnails", dirOptions.showThumbnails);
			dirOptions.showDirFirst = packer.getBoolean("showDirFirst", dirOptions.showDirFirst);
			dirOptions.showFileDetails = packer.getBoolean("showFileDetails", dirOptions.showFileDetails);
			dirOptions.showFileExtensions = packer.getBoolean("showFileExtensions", dirOptions.showFileExtensions);
			dirOptions.showHiddenFiles = packer.getBoolean("showHiddenFiles", dirOptions.showHiddenFiles);
			dirOptions.showSelectionBar = packer.getBoolean("showSelectionBar", dirOptions.showSelectionBar);

			// The sort direction is stored under "sortDir", not "sortDirection"; the key must
			// match the one written in packOptions or the saved value is silently lost.
			dirOptions.sortType = (SortType) packer.getEnum("sortType", dirOptions.sortType);
			dirOptions.sortDirection = (SortDirection) packer.getEnum("sortDir", dirOptions.sortDirection);

			return dirOptions;
		}
	};
    /**
     * These initialisers run before the constructor body, which then overwrites view and viewSize
     * from preferences.
     */
    ViewPrefs.ViewMode view = ViewPrefs.ViewMode.GRID;
    IconSizePref viewSize = IconSizePref.MEDIUM;
    /**
     * showDirFirst and showSelectionBar are not read from preferences in the constructor, so they
     * start false unless set later.
     */
    boolean showDirFirst;
    boolean showThumbnails;
    boolean showFileDetails;
    boolean showFileExtensions;
    boolean showHiddenFiles;
    boolean showSelectionBar;
    
	SortDirection sortDirection = SortDirection.ASCENDING;
	SortType sortType = SortType.NAME;
    
    /**
     * Reads the current global view preferences; the view type always comes from the locations
     * key, not the shortcuts one.
     */
    public DirOptions() {
    	PreferenceStore preferenceStore = ViewPrefs.getPrefs();
    	view = preferenceStore.getEnum("locations_view_type", ViewPrefs.defaultLocationsView);
    	viewSize = preferenceStore.getEnum("view_size", ViewPrefs.defaultViewSize);
    	showThumbnails = preferenceStore.getBoolean("thumbnails_pref", true);
		showFileDetails = preferenceStore.getBoolean("file_details_pref", true);
                
		showFileExtensions = preferenceStore.getBoolean("file_extensions_pref", true);
		showHiddenFiles = preferenceStore.getBoolean("hidden_files_pref", false);
    }
    
		@Override
		public ViewMode getViewType() {
			return view;
		}

		@Override
		public IPanelViewOptions setViewType(ViewMode view) {
			this.view = view;
			return this;
		}

		@Override
		public IconSizePref getViewSize() {
			return viewSize;
		}

		@Override
    public IPanelViewOptions setViewSize(IconSizePref viewSize) {
    	this.viewSize = viewSize;
    	return this;
    }

		@Override
    public boolean getShowThumbnails() {
    	return showThumbnails;
    }

		@Override
    public IPanelViewOptions setShowThumbnails(boolean showThumbnails) {
    	this.showThumbnails = showThumbnails;
    	return this;
    }

		@Override
    public boolean getShowFileDetails() {
    	return showFileDetails;
    }

		@Override
    public IPanelViewOptions setShowFileDetails(boolean showFileDetails) {
    	this.showFileDetails = showFileDetails;
    	return this;
    }

		@Override
    public boolean getShowFileExtensions() {
    	return showFileExtensions;
    }

		@Override
    public IPanelViewOptions setShowFileExtensions(boolean showFileExtensions) {
    	this.showFileExtensions = showFileExtensions;
    	return this;
    }

		@Override
    public boolean getShowHiddenFiles() {
    	return showHiddenFiles;
    }

		@Override
    public IPanelViewOptions setShowHiddenFiles(boolean showHiddenFiles) {
    	this.showHiddenFiles = showHiddenFiles;
    	return this;
    }

		@Override
    public SortDirection getSortDirection() {
	    return sortDirection;
    }

		@Override
    public IPanelViewOptions setSortDirection(SortDirection dir) {
    	sortDirection = dir;
    	return this;
    }

		@Override
    public SortType getSortType() {
	    return sortType;
    }

		@Override
    public IPanelViewOptions setSortType(SortType type) {
    	sortType = type;
    	return this;
    }

		@Override
    public boolean getShowDirFirst() {
			return showDirFirst;
    }

		@Override
    public IPanelViewOptions setShowDirFirst(boolean showDirFirst) {
    	this.showDirFirst = showDirFirst;
    	return this;
    }

		@Override
    public String getViewOptionsAsJSON() {
			return JsonPacking.pack(this).toString();
    }

		@Override
		public String getTag() {
			return "DirOptions";
		}
		
    /**
     * Returns null for null input. A packet that unpacks to some other Packable type fails the
     * cast with ClassCastException rather than UnpackException.
     */
    public static IPanelViewOptions createFromJSON(String json) throws UnpackException {
    	
    	if (json == null) return null;

			return (DirOptions) JsonPacking.unpackString(json);
    }

    /**
     * Builds options from the given store rather than the global one, and also reads
     * list_directories_first_key, which the constructor does not. forLocations picks which view
     * type preference applies.
     */
    public static DirOptions getDefaultDirOptions(PreferenceStore preferenceStore, boolean forLocations) {
    	DirOptions dirOptions = new DirOptions();
			dirOptions.showFileDetails = preferenceStore.getBoolean("file_details_pref", true);
			dirOptions.showFileExtensions = preferenceStore.getBoolean("file_extensions_pref", true);
			dirOptions.showHiddenFiles = preferenceStore.getBoolean("hidden_files_pref", false);
			dirOptions.showThumbnails = preferenceStore.getBoolean("thumbnails_pref", true);
			dirOptions.showDirFirst = preferenceStore.getBoolean("list_directories_first_key", true);
    	dirOptions.viewSize = preferenceStore.getEnum("view_size", ViewPrefs.defaultViewSize);

    	if (forLocations) {
    		dirOptions.view = preferenceStore.getEnum("locations_view_type", ViewPrefs.defaultLocationsView);
    	
    	} else {
    		dirOptions.view = preferenceStore.getEnum("shortcuts_view_type", ViewPrefs.defaultShortcutsView);
    	}
    	
			return dirOptions;
		}

}

/*
 * Owns the app's default preference store and the view settings read from it: icon-size presets,
 * sort and view-mode enums, default values and the set of default search targets. getInstance
 * builds the single instance, registers it as a change listener and loads preferences. Loading
 * first upgrades stored keys to version 3, then restores the search targets from a packed JSON
 * string. resetAllPreferences rewrites the defaults, and migrateConstants copies a string map into
 * the "firststart" store once.
 */
package com.weltaza.astro.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.json.UriSet;
import com.weltaza.astro.util.AstroUtils;

import java.util.Map;
import java.util.Set;

import unnamed.FileOptionsStore;
import unnamed.AppLog;
import unnamed.PanelShortcut;
import unnamed.LocationConstants;
import unnamed.ShortcutManager;
import android.support.annotation.Keep;

public final class ViewPrefs implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final ASTRO app = ASTRO.getInstance();
	/**
	 * Built at class initialization from the application returned by ASTRO.getInstance(), and
	 * shared by every caller of getPrefs.
	 */
	public static final PreferenceStore sharedPrefs = new PreferenceStore(
			PreferenceManager.getDefaultSharedPreferences(app)
			);
	
	public static PreferenceStore getPrefs() {
		return sharedPrefs;
	}

	// Default size descriptions
	@Keep
	public static enum IconSizePref {
		/**
		 * Each preset gives the label text size, the icon size, the selected icon size, a
		 * single-line flag and the truncation; a null truncation keeps the MIDDLE default, as all
		 * three presets do.
		 */
		SMALL(12, 56f, 48f, true, null),
		MEDIUM(12, 72f, 52f, true, null),
		LARGE(12, 80f, 56f, true, null);

		int textSize;
		float iconSize, iconSelectedSize;
		boolean singleLine;
		TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.MIDDLE;

		private IconSizePref(int labelSize, float size, float selectSize, boolean singleLine, TextUtils.TruncateAt truncateAt) {
			textSize = labelSize;
			iconSize = size;
			iconSelectedSize = selectSize;
			this.singleLine = singleLine;
			if(truncateAt != null)
				this.truncateAt = truncateAt;
		}

	    public int getTextSize() { return textSize; }

		public float getIconSize() {
			return iconSize;
		}

		public float getIconSelectedSize() {
			return iconSelectedSize;
		}

		public boolean getSingleLine() { return singleLine; }
		public TextUtils.TruncateAt getTruncateAt() { return truncateAt; }

	}
	
	private static void upgradeFromVersion(int oldVersion) {
		PreferenceStore.EditorWrapper editor = getPrefs().getEditor();
		// The cases do not fall through: version 0 clears everything, 1 removes four obsolete
		// keys, 3 removes one, and any other value such as 2 only gets the new version stamp.
		switch(oldVersion) {
		case 3:
			AppLog.debug(ViewPrefs.class, "Removing app manager backup directory key");
			editor.remove("app_manager_backup_key");
			break;
		case 1:
			AppLog.debug(ViewPrefs.class, "Removing search targets, home dir, and home dir key");
			editor.remove("default_search_targets")
				  .remove("home_directory")
				  .remove("home_dir_name");
			AppLog.debug(ViewPrefs.class, "Removing app manager backup directory key");
			editor.remove("app_manager_backup_key");
			break;
	    case 0:
			// clear() is applied before the puts at commit, so the version_key written below
			// survives.
			editor.clear();
			break;
	    }
		
		// Example: a stored version 1 loses its search targets, home directory keys and backup
		// key, then reads 3 and is not upgraded again.
		editor.putInt("version_key", 3);
		editor.commit();
	}

	public static final ViewMode defaultGridView = ViewMode.GRID;	
	public ViewMode viewType = ViewMode.LIST;

	public UriSet defaultSearchTargets = new UriSet();

    // --- default values ---
	static final SortKey defaultSortKey = SortKey.NAME;
	static final ListSort defaultSortKeyA = ListSort.TYPE;
	static final ThumbSort defaultSortKeyB = ThumbSort.TYPE;

	public static final ViewMode defaultLocationsView = ViewMode.GRID;
	public static final ViewMode defaultShortcutsView = ViewMode.GROUPS;

	public static final IconSizePref defaultGridSize = IconSizePref.MEDIUM;
	public static final IconSizePref defaultListSize = IconSizePref.MEDIUM;
	public static final IconSizePref defaultViewSize = IconSizePref.MEDIUM;

	public static final ViewMode defaultAppManagerView = ViewMode.LIST;

	public static final String externalStorageUri = Uri.fromFile(Environment.getExternalStorageDirectory()).toString();
	/**
	 * The external storage URI with the path segments backups and apps appended.
	 */
	public static final String appBackupUri = Uri.parse(externalStorageUri).buildUpon().appendPath("backups").appendPath("apps").toString();

	/**
	 * Read once at class initialization; resetDefaults writes this count as
	 * first_storage_mounted_key.
	 */
	private static final int storageVolumeCount = AstroUtils.getStorageUris().size();
	
	@Keep
	public static enum ThumbSort {
		NAME,
		DATE,
		SIZE,
		TYPE,
	}

	@Keep
	public static enum SortKey {
		NAME,
		DATE,
		SIZE,
		TYPE,
	}

	@Keep
	public static enum ListSort {
		NAME,
		DATE,
		SIZE,
		TYPE,
	}
	
	@Keep
	public static enum ViewMode { LIST, GRID, GROUPS, PICTURE, DATE_GROUPS }
	
	private ViewPrefs() {
		// Registration happens once, because getInstance constructs only when no instance exists.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	private static ViewPrefs instance;
	
	public static ViewPrefs getInstance() {
		if(instance == null) {
			instance = new ViewPrefs();
			// instance is assigned before loading, so loadPreferences can refer to it when
			// unpacking fails.
			instance.loadPreferences();
		}
		return instance;
	}
	
	/**
	 * The icon size stored under key, or defaultSize when none is stored.
	 */
	public IconSizePref getIconSizePref(String key, IconSizePref defaultSize) {
		return getPrefs().getEnum(key, defaultSize);
	}

	public void savePreferences() {
		PreferenceStore.EditorWrapper editor = getPrefs().getEditor();
		// Targets are saved as a JSON string, the same form loadPreferences unpacks, and commit
		// writes synchronously.
		editor.putString("default_search_targets", JsonPacking.pack(defaultSearchTargets).toString());
		editor.commit();
	}
	
	private void loadPreferences() {
		try {
			final PreferenceStore prefs = getPrefs();
			int version = prefs.getInt("version_key", 0);
			// Only versions below 3 are upgraded, and upgradeFromVersion writes 3, so later loads
			// skip this step.
			if(version < 3) {
				upgradeFromVersion(version);
			}
	
			try {
				// When the key is absent, the empty set from field initialization stays in place
				// and is not filled from storage.
				if(prefs.contains("default_search_targets"))
					defaultSearchTargets = (UriSet) JsonPacking.unpackString(prefs.getString("default_search_targets", ""));
			} catch(UnpackException ex) {
				instance.defaultSearchTargets = null;
			}
			// Reached after an unpack failure or a null unpack result: every storage URI then
			// becomes a target.
			if(defaultSearchTargets == null) {
				defaultSearchTargets = new UriSet();
				defaultSearchTargets.addAll(AstroUtils.getStorageUris());
			}
		} catch(ExceptionInInitializerError ex) {
			AppLog.error(this, "ERROR: " + ex.getCause());
		}
	}


	// -- default preferences --
	private static void resetDefaults() {
		final PreferenceStore prefs = getPrefs();
		
		// All defaults go into one editor and one commit, with enums stored by name through
		// putEnum.
		prefs.getEditor()
		.putEnum("shortcuts_view_type", defaultShortcutsView)
		
		.putEnum("locations_view_type", defaultLocationsView)
		.putEnum("view_sort", defaultSortKey)
		.putEnum("view_size", defaultViewSize)
		.putEnum("grid_size", defaultGridSize)
		.putEnum("list_size", defaultListSize)
		.putEnum("app_manager_view_type", defaultAppManagerView)
		
		.putBoolean("thumbnails_pref", true)
		.putBoolean("file_extensions_pref", true)
		.putBoolean("hidden_files_pref", false)		
		.putBoolean("file_details_pref", true)
		.putBoolean("file_permissions_pref", true)
		.putBoolean("dir_settings_key", true)
		.putBoolean("list_directories_first_key", true)
		.putBoolean("media_mounted_notif_pref", false)
		.putBoolean("app_manager_sync_key", true)
		.putInt("first_storage_mounted_key", storageVolumeCount)
		
		.putBoolean("home_directory_key", false)

		.putBoolean("start_screen_key", true)
		.putBoolean("did_reset_default_start_location", true)
		.commit();

		// The default search targets should now be all available locations
		getInstance().defaultSearchTargets.clear();
		AstroUtils.setPreferenceUris(AstroUtils.getStorageUris());
		
		// Set the default home directory
		try {
			prefs.getEditor().putString("home_directory", "").commit();
			prefs.getEditor().putString("home_dir_name", ASTRO.getInstance().getString(R.string.home)).commit();
		} catch ( ArrayIndexOutOfBoundsException aioobe ) {
			AppLog.error("Preferences", "There was an error setting the default preferences: " + aioobe.getMessage());
		}
	}

	public static void resetAllPreferences() {
		AppLog.debug(ViewPrefs.class, "reset all preferences");
		
		// FileOptionsStore is cleared before resetDefaults rewrites the shared store.
		FileOptionsStore.clearOptions();

		resetDefaults();
	}

	// Drops the Facebook search target when the first Facebook cloud shortcut is a signup.
	public void pruneFacebookTarget(SQLiteDatabase db) {
		boolean includesSignup = false;
		// Only the first Facebook-scheme cloud shortcut in this order decides: its signup extra
		// sets the flag and the loop stops.
		for(PanelShortcut shortcut : ShortcutManager.getShortcutsDescending(db,
		        LocationConstants.ShortcutType.CLOUD)) {
			String scheme = shortcut.getUri().getScheme();
			if(scheme == null || !scheme.equalsIgnoreCase("facebook"))
				continue;
			includesSignup = shortcut.getExtras().getBoolean("signup");
			break;
		}
		if(includesSignup) {
			for(Uri uri : defaultSearchTargets) {
				if(uri.getScheme() == null ||
				   !uri.getScheme().equalsIgnoreCase("facebook"))
					continue;
				defaultSearchTargets.remove(uri);
				// At most one matching target is removed and saved, and returning at once keeps
				// the loop from continuing over the changed set.
				savePreferences();
				return;
			}
		}
	}

	public void removeSearchTarget(Uri uri) {
		defaultSearchTargets.remove(uri);
		savePreferences();
	}

	public static void migrateConstants(Context baseContext, Map<String, String> tempConstantValues) {
    	Set<String> keySet = tempConstantValues.keySet();
    	SharedPreferences sharedPrefs = baseContext.getSharedPreferences(
    			"firststart", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
    	//Get the saved status of whether we successfully migrated the persistent context values yet
    	if (!sharedPrefs.getBoolean("preference_constants_migration_status", false)) {
    		for (String key : keySet) {
	    		int constantType = -1;
	    		// Each key maps to a type code; a key not listed keeps -1 and matches no case
	    		// below, so it is skipped.
	    		switch (key) {
				case "rate_app_epoch_time":
					constantType = 0;
					break;
				case "rate_app_last_never_selected_timestamp":
					constantType = 1;
					break;
				case "last_tos_notification_cleared_time":
					constantType = 2;
					break;
				case "last_tos_notification_delivered_time":
					constantType = 3;
					break;
				case "astro_tos_accepted":
					constantType = 5;
					break;
				case "rate_app_user_preference":
					constantType = 4;
					break;
					
				case "rate_app_last_never_selected_version":
					constantType = 6;
					break;
					
				}
	    		switch (constantType) {
				case 0:
				case 1:
				case 2:
				case 3:
					//Check if value exists and is a long, store to prefs.
					String longValueString = tempConstantValues.get(key);
					if (longValueString != null && !longValueString.isEmpty())
					{
						// A non-numeric value throws NumberFormatException here, before the flag
						// and apply, so nothing from the run is saved and the next call tries
						// again.
						Long longValue = Long.valueOf(longValueString);
						editor.putLong(key, longValue);
					}
					
					break;
					
				case 4:
				case 5:
					//Check if value exists and is a integer, store to prefs.
					String intValueString = tempConstantValues.get(key);
					if (intValueString != null && !intValueString.isEmpty())
					{
						// Example: astro_tos_accepted mapped to "1" has code 5 and is stored as
						// the int 1.
						Integer intValue = Integer.valueOf(intValueString);
						editor.putInt(key, intValue);
					}
					break;
					
				case 6:
					//Check if value exists and is a String, store to prefs.
					String stringValue = tempConstantValues.get(key);
					if (stringValue != null && !stringValue.isEmpty())
					{
						editor.putString(key, stringValue);
					}
					break;
				}
			}
    		//Set migration status so we don't try it again
    		editor.putBoolean("preference_constants_migration_status", true);
    	}
		// apply writes asynchronously and also runs when the migration was already done, with
		// nothing pending.
		editor.apply();
	   	AppLog.debug("Preferences", "<-- migratePersistentContextValues()");
		
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to the default store only produces a debug log entry; no field is refreshed
        // here.
        AppLog.debug(this, "NCC - Preferences changed, reloading");
    }
}

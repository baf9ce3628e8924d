/*
 * Runs the app's settings screen. It inflates a preference tree from an XML resource, looks up
 * each preference by key, fills in checked states, labels and summaries from the stored preference
 * store, and then attaches listeners. Those listeners write values back, open dialog activities,
 * start index tasks or clear data. onCreate fixes the order: every preference field must be
 * assigned before updateIndexSize, loadPreferenceValues and bindPreferenceListeners run, because
 * they read those fields with no null checks. A static root adapter and five static clear-data
 * checkboxes are shared with the static binder methods, and a push receiver turns incoming pushes
 * into a dialog while the screen is in the foreground.
 */
package com.weltaza.astro.preference;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.index.FileIndexer;
import com.weltaza.astro.filesystem.index.IndexRebuildTask;
import com.weltaza.astro.filesystem.index.IndexRefreshTask;
import com.weltaza.astro.filesystem.index.IndexUtil;
import com.weltaza.astro.gui.activities.FAQWebViewActivity;
import com.weltaza.astro.gui.dialogs.activity.PreferenceDialogActivity;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.preference.ViewPrefs.IconSizePref;
import com.weltaza.astro.preference.ViewPrefs.ListSort;
import com.weltaza.astro.preference.ViewPrefs.ThumbSort;
import com.weltaza.astro.preference.ViewPrefs.ViewMode;
import com.weltaza.astro.receiver.FcmBaseReceiver;
import com.weltaza.astro.thumbnails.ThumbnailCache;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.CollectionUtils;

import unnamed.AnalyticsEvent;
import unnamed.AppLog;
import unnamed.DataClearJob;
import unnamed.FileOptionsStore;
import unnamed.LocationConstants;
import unnamed.MobilePlatformsManager;
import unnamed.ReceiverContext;
import unnamed.SearchIndexRequest;
import unnamed.SearchShortcut;
import unnamed.ShortcutManager;
import unnamed.TweetyBird;

/**
 * The activity is its own change listener so that onPreferenceChange can act as the shared handler
 * for list preferences; within this class only the locations view type preference is registered
 * with it, in onCreate.
 */
public final class PreferencesActivity extends PreferenceActivity implements OnPreferenceChangeListener {
    /**
     * Top of the inflated tree; onCreate reads its adapter into the static rootAdapter field.
     */
    PreferenceScreen rootScreen;

    /**
     * Handles to widgets found by key in onCreate; loadPreferenceValues paints them from the store
     * and the bind methods attach the listeners that write changes back.
     */
    CheckBoxPreference thumbnailsPref;
    CheckBoxPreference hiddenFilesPref;
    CheckBoxPreference fileExtensionsPref;
    CheckBoxPreference fileDetailsPref;
    CheckBoxPreference filePermissionsPref;
    CheckBoxPreference dirSettingsPref;
    CheckBoxPreference listDirsFirstPref;
    CheckBoxPreference showRecentsPref;
    ListPreference gridSizePref;
    ListPreference gridSortPref;
    ListPreference listSizePref;
    ListPreference listSortPref;
    ListPreference viewTypePref;

    ListLabelPreference locationsViewTypePref;
    ListLabelPreference viewSizePref;

    CheckBoxPreference backgroundIndexPref;
    Preference refreshIndexerPref;
    Preference clearIndexerPref;
    Preference indexSizePref;

    Preference startupBehaviorPref;
    private Preference backupDirPref;
    ButtonPreference clearDataPref;
    Preference searchTargetsPref;
    Preference helpPref;
    Preference buildVersionPref;
    Preference userIdPref;

    /**
     * These are static so that the static bindClearDataButton handler can read and reset them;
     * each new instance of this activity overwrites them in onCreate.
     */
    static CheckBoxPreference clearSearchesPref;
    static CheckBoxPreference clearLocationsPref;
    static CheckBoxPreference clearRecentsPref;
    static CheckBoxPreference clearCachePref;
    static CheckBoxPreference clearBookmarksPref;

    ButtonPreference clearDirOptionsPref;
    ButtonPreference resetPreferencesPref;

    PreferenceScreen dataOptionsScreen;
    PreferenceScreen appearanceScreen;
    Preference privacyPref;
    /**
     * The adapter whose notifyDataSetChanged repaints the screen; refreshRootAdapterOnClick
     * replaces it with a sub screen's adapter whenever that screen is opened.
     */
    static BaseAdapter rootAdapter;
    /**
     * Filled from the guid in loadPreferenceValues and read by the copy handler in copyUserId, so
     * it stays empty until values are loaded.
     */
    private String userId = "";

    /**
     * Created in onCreate but live only between onResume and onPause.
     */
    private FcmBaseReceiver pushReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is built here, but it is registered only in onResume, so no push is acted
        // on before the screen is visible.
        pushReceiver = new FirebasePushReceiver();

        // This must come before every lookup below, since findPreference searches the tree this
        // call inflates; a key missing from the XML yields null, which then fails when the field
        // is first used.
        addPreferencesFromResource(R.xml.preferences);

        // Get the custom preference
        helpPref = (Preference) findPreference("help");

        thumbnailsPref = (CheckBoxPreference) findPreference("pref_cb_show_thumbnails");
        hiddenFilesPref = (CheckBoxPreference) findPreference("pref_cb_show_hidden_files");

        fileExtensionsPref = (CheckBoxPreference) findPreference("pref_cb_show_extensions");
        fileDetailsPref = (CheckBoxPreference) findPreference("pref_cb_show_file_details");
        filePermissionsPref = (CheckBoxPreference) findPreference("pref_cb_show_file_permissions");
        dirSettingsPref = (CheckBoxPreference) findPreference("pref_cb_use_specific_dir_settings");
        listDirsFirstPref = (CheckBoxPreference) findPreference("pref_cb_list_dirs_first");
        showRecentsPref = (CheckBoxPreference) findPreference("pref_cb_show_recent_items");

        gridSizePref = (ListPreference) findPreference("pref_listpref_grid_default_size");
        gridSortPref = (ListPreference) findPreference("pref_listpref_grid_default_sort");
        listSizePref = (ListPreference) findPreference("pref_listpref_list_default_size");
        listSortPref = (ListPreference) findPreference("pref_listpref_list_default_sort");
        viewTypePref = (ListPreference) findPreference("pref_listpref_view_type");

        locationsViewTypePref = (ListLabelPreference) findPreference("pref_listpref_locations_view_type");

        backgroundIndexPref = (CheckBoxPreference) findPreference("pref_background_index");
        refreshIndexerPref = (Preference) findPreference("pref_refresh_indexer");
        clearIndexerPref = (Preference) findPreference("pref_clear_indexer");
        indexSizePref = (Preference) findPreference("pref_index_size");
        // This depends on indexSizePref, which is assigned on the line just above; moving the call
        // higher would dereference a null field.
        updateIndexSize();

        // Only this preference routes its changes through the activity's own onPreferenceChange,
        // which accepts it in the final catch-all branch without writing to the store.
        locationsViewTypePref.setOnPreferenceChangeListener(this);
        viewSizePref = (ListLabelPreference) findPreference("pref_listpref_view_size");

        startupBehaviorPref = (Preference) findPreference("pref_set_startup_behavior");
        backupDirPref = (Preference) findPreference("pref_set_backup_dir");
        searchTargetsPref = (Preference) findPreference("pref_search_targets");
        buildVersionPref = (Preference) findPreference("pref_build_version");
        userIdPref = (Preference) findPreference("pref_user_id");

        clearDataPref = (ButtonPreference) findPreference("pref_clear_data");
        clearLocationsPref = (CheckBoxPreference) findPreference("btn_pref_clear_locations");
        clearBookmarksPref = (CheckBoxPreference) findPreference("btn_pref_clear_bookmarks");
        clearSearchesPref = (CheckBoxPreference) findPreference("btn_pref_clear_searches");
        clearRecentsPref = (CheckBoxPreference) findPreference("btn_pref_clear_recents");
        clearCachePref = (CheckBoxPreference) findPreference("btn_pref_clear_cache");

        clearDirOptionsPref = (ButtonPreference) findPreference("btn_pref_clear_dir_options");
        resetPreferencesPref = (ButtonPreference) findPreference("btn_pref_reset_preferences");

        appearanceScreen = (PreferenceScreen) findPreference("pref_screen_appearance");
        dataOptionsScreen = (PreferenceScreen) findPreference("pref_screen_data_options");

        privacyPref = (Preference) findPreference("privacy_and_data");

        // Get the ROOT preferenceScreen
        rootScreen = (PreferenceScreen) findPreference("pref_screen_root");

        // This starts as the root screen's adapter; opening the data options or appearance sub
        // screen swaps it for that screen's adapter.
        rootAdapter = (BaseAdapter) rootScreen.getRootAdapter();

        // Static binders
        bindListDirsFirstPref(listDirsFirstPref);
        bindDirSettingsPref(dirSettingsPref);
        // Both sub screens get the same click hook, so the static adapter always tracks whichever
        // of them was opened last.
        refreshRootAdapterOnClick(dataOptionsScreen);
        refreshRootAdapterOnClick(appearanceScreen);

        // Paint values based on stored values
        loadPreferenceValues();

        // Runs last, once every field is assigned and painted, because the binders dereference the
        // fields directly.
        bindPreferenceListeners();

    }

    @Override
    protected void onResume() {
        // This is paired with unregister in onPause, so pushes are handled only while this screen
        // is in the foreground.
        pushReceiver.register(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        pushReceiver.unregister(this);
        super.onPause();
    }

    /**
     * Attaches the click and change handlers to the preferences found in onCreate; apart from the
     * platform check below, each call simply binds one preference.
     */
    private void bindPreferenceListeners() {
        startIndexRefresh(refreshIndexerPref);
        confirmClearIndex(clearIndexerPref);

        bindThumbnailsPref(thumbnailsPref);
        bindHiddenFilesPref(hiddenFilesPref);
        bindFileExtensionsPref(fileExtensionsPref);
        bindFileDetailsPref(fileDetailsPref);
        bindFilePermissionsPref(filePermissionsPref);
        openStartScreenSetting(startupBehaviorPref);
        openBackupDirSetting(backupDirPref);
        bindShowRecentsPref(showRecentsPref);
        openPrivacy(privacyPref);

        copyUserId(userIdPref);

        // The help entry is enabled explicitly before its FAQ click handler is attached.
        helpPref.setEnabled(true);

        openFaq(helpPref);

        // On Android 9 (Pie) and later, the whole search index screen is removed from its category
        // and the background index checkbox is never bound; on older versions the screen stays and
        // the checkbox gets its listener.
        if (AstroUtils.isPieOrLater()) {
            PreferenceCategory categorySearchSettings =
                    (PreferenceCategory) findPreference("pref_category_search_settings");
            PreferenceScreen searchIndexPref = (PreferenceScreen) findPreference("pref_screen_search_index");
            categorySearchSettings.removePreference(searchIndexPref);
        } else {
            bindBackgroundIndexPref(backgroundIndexPref);
        }

        bindClearDataButton(clearDataPref);

        openTargetChooser(searchTargetsPref);

        // The custom button preferences use view click listeners instead of preference listeners,
        // so they are wired up separately here.
        setupButtons();
    }

    /**
     * Set Preference values based on values stored in SharedPreferences.
     */
    private void loadPreferenceValues() {
        // Every value below is read from this one store, the same store the listeners write to.
        PreferenceStore p = ViewPrefs.getPrefs();

        // The five clear-data boxes always open unchecked, so a selection from a previous visit
        // never carries into a new clear.
        clearSearchesPref.setChecked(false);
        clearLocationsPref.setChecked(false);
        clearRecentsPref.setChecked(false);
        clearCachePref.setChecked(false);
        clearBookmarksPref.setChecked(false);

        buildVersionPref.setSummary(AstroUtils.getAppVersionName(getApplicationContext()));

        // The guid is kept in a field as well as shown, because the copy handler reads the field
        // and not the summary.
        userId = TweetyBird.getGuid(this);
        userIdPref.setSummary(userId);

        // The label shows the display text resolved from the enum constant's name, and the saved
        // index is that same constant's ordinal, so the label and the selected row agree.
        ViewMode locationsViewType = getLocationsViewType(p);
        locationsViewTypePref.setLabel(ListLabelPreference.resolveOptionLabel(this, locationsViewType.name()));
        locationsViewTypePref.setSavedIndex(locationsViewType.ordinal());

        // The label and the index each come from a separate read of "view_size". Example: if the
        // stored constant sits at ordinal 2, the list opens with row 2 selected and the label
        // shows that constant's resolved text.
        String viewSize = p.getEnum("view_size", IconSizePref.valueOf(ViewPrefs.defaultViewSize.name())).name();
        viewSizePref.setLabel(ListLabelPreference.resolveOptionLabel(this, viewSize));
        viewSizePref.setSavedIndex(p.getEnum("view_size", ViewPrefs.defaultViewSize).ordinal());

        // These defaults apply only when a key has never been stored: hidden files start off and
        // every other box starts on.
        thumbnailsPref.setChecked(p.getBoolean("thumbnails_pref", true));
        hiddenFilesPref.setChecked(p.getBoolean("hidden_files_pref", false));
        fileExtensionsPref.setChecked(p.getBoolean("file_extensions_pref", true));
        fileDetailsPref.setChecked(p.getBoolean("file_details_pref", true));
        filePermissionsPref.setChecked(p.getBoolean("file_permissions_pref", true));
        dirSettingsPref.setChecked(p.getBoolean("dir_settings_key", true));
        listDirsFirstPref.setChecked(p.getBoolean("list_directories_first_key", true));
        showRecentsPref.setChecked(p.getBoolean("show_recents", true));
    }

    /**
     * Resets the store and then repaints every widget from the reset values; without the second
     * call the screen would keep showing the old states until it is reopened.
     */
    private void resetPreferences() {
        ViewPrefs.resetAllPreferences();
        loadPreferenceValues();
    }

    /*
        If the preference click is a screen, update the rootAdapter.
     */
    private static void refreshRootAdapterOnClick(PreferenceScreen screen) {
        // Before the sub screen opens, the static rootAdapter is pointed at that screen's adapter
        // and told to refresh. Returning false leaves the click unhandled, so the framework still
        // goes on to open the sub screen.
        screen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(final Preference preference) {
                PreferenceScreen screen = (PreferenceScreen) preference;
                rootAdapter = (BaseAdapter) screen.getRootAdapter();
                rootAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Opens the shared dialog activity, where the "dialog.type" extra selects which dialog it
     * shows; here it is the search target chooser. Returning true marks the click as handled.
     */
    private void openTargetChooser(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(final Preference preference) {
                Intent intent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
                intent.putExtra("dialog.type", "TargetChooser");
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Same pattern as openTargetChooser, with the dialog type that sets the start screen.
     */
    private void openStartScreenSetting(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(final Preference preference) {
                Intent intent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
                intent.putExtra("dialog.type", "SetStartScreen");
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Same pattern again, with the dialog type that sets the app backup directory.
     */
    private void openBackupDirSetting(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(final Preference preference) {
                Intent intent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
                intent.putExtra("dialog.type", "SetAppBackupDir");
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Handles list-preference changes. newValue arrives as a String holding the chosen entry
     * value, which is parsed to an int and used as an index into the matching enum's values().
     * Example: choosing entry "1" for the grid size stores IconSizePref.values()[1] under
     * "grid_size". A non-numeric string or an out-of-range index throws instead of returning
     * false. Any preference not matched here falls through to the last branch and is accepted
     * without a store write.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PreferenceStore p = ViewPrefs.getPrefs();
        if (preference == gridSizePref) {
            p.getEditor().putEnum("grid_size",
                    IconSizePref.values()[Integer.parseInt((String) newValue)]).commit();
            // The summary is read back from the store instead of taken from newValue, so it shows
            // the name of what was actually saved; the default is used only if the key is absent.
            gridSizePref.setSummary(
                    p.getEnum("grid_size",
                            IconSizePref.valueOf(ViewPrefs.defaultGridSize.name())).name());
            return true;
        } else if (preference == listSizePref) {
            p.getEditor().putEnum("list_size",
                    IconSizePref.values()[Integer.parseInt((String) newValue)]).commit();
            listSizePref.setSummary(
                    p.getEnum("list_size",
                            IconSizePref.valueOf(ViewPrefs.defaultListSize.name())).name());
            return true;
        } else if (preference == gridSortPref) {
            p.getEditor().putEnum("grid_sort",
                    ListSort.values()[Integer.parseInt((String) newValue)]).commit();
            gridSortPref.setSummary(
                    p.getEnum("grid_sort",
                            ListSort.valueOf(ViewPrefs.defaultSortKeyA.name())).name());
            return true;
        } else if (preference == listSortPref) {
            // "list_sort" holds ThumbSort values while "grid_sort" holds ListSort values; each
            // branch reads back with the same enum type it wrote.
            p.getEditor().putEnum("list_sort",
                    ThumbSort.values()[Integer.parseInt((String) newValue)]).commit();
            listSortPref.setSummary(
                    p.getEnum("list_sort",
                            ThumbSort.valueOf(ViewPrefs.defaultSortKeyB.name())).name());
            return true;
        } else if (preference == viewTypePref) {
            p.getEditor().putEnum("view_type",
                    ViewMode.values()[Integer.parseInt((String) newValue)]).commit();
            viewTypePref.setSummary(
                    p.getEnum("view_type",
                            ViewMode.valueOf(ViewPrefs.defaultGridView.name())).name());
            return true;
        } else
            return true;
    }

    /**
     * Reads the stored locations view mode and clamps it to the entries the list offers. Example:
     * with three entry values, a stored ordinal of 3 or more falls back to the default mode. This
     * needs locationsViewTypePref to be assigned before it is called.
     */
    @SuppressWarnings("MagicConstant")
    private ViewMode getLocationsViewType(PreferenceStore p) {
        ViewMode viewMode = p.getEnum("locations_view_type", ViewPrefs.defaultLocationsView);

        // catch for view modes that no longer exist since early releases.
        if (viewMode.ordinal() >= locationsViewTypePref.getEntryValues().length) {
            viewMode = ViewPrefs.defaultLocationsView;
        }

        return viewMode;
    }

    /**
     * Set custom button interactions
     */
    private void setupButtons() {
        // Clears the per-directory options straight away, with no confirmation, and then reports
        // it in a long toast.
        clearDirOptionsPref.setClickListener(new OnClickListener() {
            public void onClick(View v) {
                FileOptionsStore.clearOptions();
                Toast.makeText(ASTRO.getInstance().getApplicationContext(),
                        "Directory options cleared.", Toast.LENGTH_LONG).show();
            }
        });

        // A reset happens only through the positive button of the confirmation dialog; the
        // negative button has no listener and just closes it.
        resetPreferencesPref.setClickListener(new OnClickListener() {
            public void onClick(final View v) {
                // confirm reset preferences
                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.reset_preferences)
                        .setMessage(R.string.reset_preference_confirmation)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // resetPreferences both resets the store and repaints the widgets,
                                // so the screen matches the new values without being reopened.
                                resetPreferences();
                                Toast.makeText(ASTRO.getInstance(), R.string.preferences_reset, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                // This runs right after the dialog is shown, before the user has picked yes or no.
                rootAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Set actions for state changes of preferences.
     */
    private static void bindFilePermissionsPref(CheckBoxPreference checkBoxPref) {

        // Accepts only a Boolean value on a checkbox. It sets the box, commits the value under its
        // key and returns true so the framework keeps the change; any other value or preference
        // type gets false, which leaves the box as it was. Every checkbox binder below follows
        // this shape, each with its own store key.
        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && preference instanceof CheckBoxPreference) {
                    Boolean checked = (Boolean) newValue;
                    ((CheckBoxPreference) preference).setChecked(checked);
                    ViewPrefs.sharedPrefs.getEditor().putBoolean("file_permissions_pref", checked)
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Writes "list_directories_first_key". This binder runs in onCreate before
     * bindPreferenceListeners, along with the one for directory-specific settings.
     */
    private static void bindListDirsFirstPref(CheckBoxPreference checkBoxPref) {
        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && preference instanceof CheckBoxPreference) {
                    Boolean checked = (Boolean) newValue;
                    ((CheckBoxPreference) preference).setChecked(checked);
                    ViewPrefs.sharedPrefs.getEditor().putBoolean("list_directories_first_key", checked)
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Writes "dir_settings_key", which is painted from the store with a default of true.
     */
    private static void bindDirSettingsPref(CheckBoxPreference checkBoxPref) {
        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && preference instanceof CheckBoxPreference) {
                    Boolean checked = (Boolean) newValue;
                    ((CheckBoxPreference) preference).setChecked(checked);
                    ViewPrefs.sharedPrefs.getEditor().putBoolean("dir_settings_key", checked)
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Writes "file_details_pref" with the same accept-or-reject rule as the other checkbox
     * binders.
     */
    private static void bindFileDetailsPref(CheckBoxPreference checkBoxPref) {

        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && preference instanceof CheckBoxPreference) {
                    Boolean checked = (Boolean) newValue;
                    ((CheckBoxPreference) preference).setChecked(checked);
                    ViewPrefs.sharedPrefs.getEditor().putBoolean("file_details_pref", checked)
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Writes "file_extensions_pref" with the same accept-or-reject rule.
     */
    private static void bindFileExtensionsPref(CheckBoxPreference checkBoxPref) {
        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && preference instanceof CheckBoxPreference) {
                    Boolean checked = (Boolean) newValue;
                    ((CheckBoxPreference) preference).setChecked(checked);
                    ViewPrefs.sharedPrefs.getEditor().putBoolean("file_extensions_pref", checked)
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Writes "hidden_files_pref", the only checkbox here whose painted default is false.
     */
    private static void bindHiddenFilesPref(CheckBoxPreference checkBoxPref) {
        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && preference instanceof CheckBoxPreference) {
                    Boolean checked = (Boolean) newValue;
                    ((CheckBoxPreference) preference).setChecked(checked);
                    ViewPrefs.sharedPrefs.getEditor().putBoolean("hidden_files_pref", checked)
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Uses the captured showRecents reference instead of the preference argument, so no cast is
     * needed, but it then returns false if that reference is null. When the box is turned off, the
     * stored recents are also cleared.
     */
    private static void bindShowRecentsPref(final CheckBoxPreference showRecents) {
        showRecents.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && showRecents != null) {

                    final boolean checked = (Boolean) newValue;

                    showRecents.setChecked(checked);
                    ViewPrefs.sharedPrefs
                            .getEditor()
                            .putBoolean("show_recents", checked)
                            .commit();

                    if (!checked) {
                        // The Runnable is run directly, not posted, so the clear finishes on the
                        // calling thread inside this callback, before true is returned.
                        new Runnable() {
                            public void run() {
                                ShortcutManager.clearRecents();
                            }
                        }.run();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /*
        Open the privacy and data preference activity
    */
    private void openPrivacy(Preference preference) {
        // Each tap logs a privacy analytics event and then opens the privacy activity; returning
        // true marks the click as handled.
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobilePlatformsManager.getInstance().logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY);

                Intent intent = new Intent(PreferencesActivity.this, PreferencePrivacyActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * This is static, so it reads the static checkbox fields set in onCreate. Four of the flags
     * become arguments for a data clear job dispatched with no callback, while the cache box is
     * handled on its own.
     */
    private static void bindClearDataButton(ButtonPreference clearBtn) {
        clearBtn.setClickListener(new OnClickListener() {
            public void onClick(View v) {

                JobDispatcher.startJob(ASTRO.getInstance(),
                        DataClearJob.createArgs(clearSearchesPref.isChecked(),
                                clearLocationsPref.isChecked(),
                                clearRecentsPref.isChecked(),
                                clearBookmarksPref.isChecked()), null);

                // The cache box is not passed to the job; it only decides whether ensureCacheDir
                // is called.
                if(clearCachePref.isChecked()) {
                    ThumbnailCache.ensureCacheDir();
                }

                // Unchecking all five after dispatch matches the state loadPreferenceValues gives;
                // a second tap then dispatches a job with every flag false.
                clearSearchesPref.setChecked(false);
                clearLocationsPref.setChecked(false);
                clearRecentsPref.setChecked(false);
                clearCachePref.setChecked(false);
                clearBookmarksPref
                        .setChecked(false);

                Toast.makeText(ASTRO.getInstance(),
                        ASTRO.getInstance().getString(R.string.data_cleared),
                        Toast.LENGTH_LONG).show();

            }
        });
    }

    /*
        Open the FAQ link
    */
    private void openFaq(Preference preference) {
        preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opening the FAQ is left to the FAQ activity's own launch method, given this
                // activity as the starting context.
                FAQWebViewActivity.launch(PreferencesActivity.this);
                return true;
            }
        });
    }

    /*
        Triggers the index refresh
     */
    private void startIndexRefresh(Preference indexRefreshPref) {
        // A tap starts an index refresh with a fresh request and shows a toast at once; returning
        // true marks the click as handled.
        indexRefreshPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {

                        SearchShortcut ss = new SearchShortcut(
                                LocationConstants.ShortcutType.USER_SEARCH);
                        ss.setRecursive(true);
                        ss.replaceTargets(ViewPrefs.getInstance().defaultSearchTargets);
                        ss.setNameExcludes(CollectionUtils.listOf("cache"));
                        ss.setDirExcludes(CollectionUtils.listOf("*.thumbnails*",
                                "*cache*"));

                        // The task gets the application context, so it does not hold this
                        // activity.
                        final IndexRefreshTask irTask = new IndexRefreshTask(
                                ASTRO.getInstance()
                                        .getApplicationContext());
                        irTask.setArgs(new SearchIndexRequest());
                        irTask.start();

                        Toast.makeText(
                                PreferencesActivity.this,
                                getString(R.string.index_refresh_start),
                                Toast.LENGTH_LONG).show();

                        return true;
                    }
                });
    }

    /*
        Prompts the user to confirm clearing of the index
     */
    private void confirmClearIndex(Preference clearIndexerPref) {
        // A tap only opens a confirmation; the rebuild task is created and started only from the
        // yes button, and no is a plain dismiss.
        clearIndexerPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        // The question reuses the clear-index title string with "?" appended.
                        String inquiry = getResources().getString(R.string.clear_index) + "?";

                        // confirm clear index
                        new AlertDialog.Builder(PreferencesActivity.this)
                                .setTitle(R.string.clear_index)
                                .setMessage(inquiry)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(
                                        android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                // An anonymous subclass overrides onStop to refresh
                                                // the size title and show a toast. runOnUiThread
                                                // makes both updates run on the UI thread, whichever
                                                // thread calls onStop.
                                                IndexRebuildTask irt = new IndexRebuildTask() {

                                                    @Override
                                                    public void onStop() {
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                updateIndexSize();
                                                                Toast.makeText(
                                                                        PreferencesActivity.this,
                                                                        getString(R.string.index_clear),
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            }
                                                        });
                                                    }

                                                };
                                                irt.start();
                                            }

                                        })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                        return true;
                    }
                });
    }

    private void copyUserId(Preference userIdPref) {
        userIdPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        // getSystemService can return null; that case shows the error toast
                        // instead of copying.
                        ClipboardManager clipboardManager =
                                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        int msg;
                        if(clipboardManager != null) {
                            // Copies the userId field, filled by loadPreferenceValues, as plain
                            // text with the label "UserID".
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("UserID", userId));
                            msg = R.string.copy_user_id_success;
                        } else {
                            msg = R.string.copy_user_id_error;
                        }
                        Toast.makeText(PreferencesActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
    }

    /**
     * Writes "thumbnails_pref" with the same accept-or-reject rule as the other checkbox binders.
     */
    private static void bindThumbnailsPref(CheckBoxPreference checkBoxPref) {
        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference,
                                              final Object newValue) {
                if (newValue instanceof Boolean
                        && preference instanceof CheckBoxPreference) {
                    Boolean checked = (Boolean) newValue;
                    ((CheckBoxPreference) preference).setChecked(checked);
                    ViewPrefs.sharedPrefs.getEditor().putBoolean("thumbnails_pref", checked).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Not static, because scheduling and cancelling need this activity as a context. Any Boolean
     * is accepted, but only a checkbox preference has its value stored with apply and the daily
     * index job scheduled or cancelled to match. A non-Boolean value is rejected.
     */
    private void bindBackgroundIndexPref(CheckBoxPreference checkBoxPref) {
        checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    if (preference instanceof CheckBoxPreference) {
                        Boolean checked = (Boolean) newValue;
                        ((CheckBoxPreference) preference).setChecked(checked);
                        ViewPrefs.getPrefs().getEditor().putBoolean("background_index", checked).apply();
                        // The daily index job (IndexJobService) follows the box.
                        if (checked) {
                            IndexUtil.scheduleIndexJob(PreferencesActivity.this);
                        } else {
                            IndexUtil.cancelIndexJob(PreferencesActivity.this);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Public, and called from onCreate and after a confirmed index clear. It counts the indexer's
     * entries, logs the count, and formats it into the title through the resource's format string.
     * Example: 1250 entries give that string with 1250 filled in.
     */
    public void updateIndexSize() {
        int indexSize = FileIndexer.getInstance().countEntries();

        AppLog.info(this, "indexSize: " + indexSize);

        String title = String.format(
                getResources().getString(R.string.index_size_files),
                indexSize);
        indexSizePref.setTitle(title);

    }

    /**
     * An inner class, so it can start activities from this activity. It is created in onCreate,
     * registered in onResume and unregistered in onPause.
     */
    private class FirebasePushReceiver extends FcmBaseReceiver {
        @Override
        protected void onReceiveIntent(ReceiverContext receiverContext, Intent incomingIntent) {
            // The dialog activity gets the "FirebasePush" type and a copy of every extra from the
            // push; a push with no extras sends only the type.
            Intent dialogIntent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
            dialogIntent.putExtra("dialog.type", "FirebasePush");
            // check for extras from intent
            if (incomingIntent.getExtras() != null) {
                dialogIntent.putExtras(incomingIntent.getExtras());
            }
            PreferencesActivity.this.startActivity(dialogIntent);
        }
    }
}

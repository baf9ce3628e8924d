/*
 * List preference that shows the chosen option's display text in its widget area and, on each
 * change, writes the choice as an enum into the store from ViewPrefs.getPrefs. It registers itself
 * as its own change listener. A listener passed to setOnPreferenceChangeListener is kept aside,
 * called after the store is updated, and its result decides the change. Choosing a locations or
 * shortcuts view type copies that mode's saved size into view_size, so each mode keeps its own
 * size.
 */
package com.weltaza.astro.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.preference.ViewPrefs.SortKey;
import com.weltaza.astro.preference.ViewPrefs.ViewMode;

import unnamed.AppLog;

public class ListLabelPreference extends ListPreference implements
        Preference.OnPreferenceChangeListener {

    /**
     * Entry index of the last applied choice. Each bind passes it to setValueIndex, so
     * setSavedIndex only takes effect on the next bind.
     */
    int valueIndex;

    /**
     * Text shown in labelView, taken from the label attribute, from setLabel, or from the resolved
     * name of the enum just stored.
     */
    String label;

    TextView labelView;

    /**
     * Outside listener. The framework's listener slot always holds this object instead.
     */
    OnPreferenceChangeListener changeListener;

    PreferenceStore prefs;

    Context mContext;

    public ListLabelPreference(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public ListLabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // Same @ resource lookup as in ButtonPreference: a name that resolves to 0 leaves label
        // null.
        String alterString = attrs
                .getAttributeValue(
                        "http://schemas.weltaza.com/apk/res/android",
                        "label");
        if (alterString != null) {
            if (alterString.startsWith("@")) {
                String temp = alterString.substring(1);
                int integerValue = 0;

                integerValue = context.getResources().getIdentifier(temp, "",
                        context.getPackageName());

                if (integerValue != 0) {
                    label = context.getResources().getString(integerValue);
                }
            } else {
                label = alterString;
            }
        }

        AppLog.debug(this, "NCC - LABEL IS: ", label);
        init(context);

    }

    private void init(Context context) {
        setWidgetLayoutResource(R.layout.list_label_preference);
        // Calls the superclass setter because this class overrides setOnPreferenceChangeListener
        // to store outside listeners. That keeps onPreferenceChange here as the method the
        // framework calls first.
        super.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        labelView = (TextView) view.findViewById(R.id.text1);

        AppLog.debug(this, "NCC - Setting label to: ", label);

        // Reapplies the saved index, setting the list's value to the entry value at valueIndex
        // each time the row is shown.
        setValueIndex(valueIndex);
        labelView.setText(label);
    }

    public void setSavedIndex(int index) {
        valueIndex = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setOnPreferenceChangeListener(
            OnPreferenceChangeListener onPreferenceChangeListener) {
        changeListener = onPreferenceChangeListener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        int index;

        CharSequence[] entries = getEntries();
        String _newValue = (String) newValue;

        // findIndexOfValue gives the position of the new value in entryValues. The same index
        // picks the display entry and the enum constant through values()[index], so entry values
        // must be listed in the enum's constant order.
        index = this.findIndexOfValue(_newValue);

        CharSequence newEntry = entries[index];

        AppLog.verbose(this, "onPreferenceChange entry:", getEntry(),"newValue:",newValue,
                "  newEntry:", newEntry);

        prefs = ViewPrefs.getPrefs();

        AppLog.debug(this, "NCC - Preference is: ", preference.getKey());

        // Keys match case-insensitively. Each branch stores the enum, reads it back by the same
        // key, and turns its name into display text. For example, choosing the second locations
        // view type gives index 1, stores ViewMode.values()[1] and shows its localized name.
        if (preference.getKey().equalsIgnoreCase("pref_listpref_locations_view_type")) {
          prefs.getEditor().putEnum("locations_view_type",
                    ViewMode.values()[index]).commit();
            valueIndex = index;
            label = prefs.getEnum("locations_view_type", ViewPrefs.defaultLocationsView).name();
            label = resolveOptionLabel(mContext,label);
            labelView.setText(label);
            // Loads the size saved for the newly chosen mode into view_size; for example, GRID
            // copies grid_size, or defaultGridSize if it is unset.
            restoreLocationsViewSize();
        }
        else if (preference.getKey().equalsIgnoreCase("pref_listpref_shortcuts_view_type")) {
          prefs.getEditor().putEnum("shortcuts_view_type",
                    ViewMode.values()[index]).commit();
            valueIndex = index;
            label = prefs.getEnum("shortcuts_view_type", ViewPrefs.defaultShortcutsView).name();
            label = resolveOptionLabel(mContext,label);
            labelView.setText(label);
            restoreShortcutsViewSize();
        }
        else if (preference.getKey().equalsIgnoreCase("pref_listpref_default_size")) {
            prefs.getEditor().putEnum("view_size",
                    ViewPrefs.IconSizePref.values()[index]).commit();
            valueIndex = index;
            label = prefs.getEnum("view_size", ViewPrefs.defaultViewSize).name();
            label = resolveOptionLabel(mContext,label);
            labelView.setText(label);
        }
        else if (preference.getKey().equalsIgnoreCase("pref_listpref_default_sort")) {
            prefs.getEditor().putEnum("view_sort",
                    SortKey.values()[index]).commit();
            valueIndex = index;
            label = prefs.getEnum("view_sort", ViewPrefs.defaultSortKey).name();
            label = resolveOptionLabel(mContext,label);
            labelView.setText(label);
        }
        else if (preference.getKey().equalsIgnoreCase("pref_listpref_view_size")) {
            prefs.getEditor().putEnum("view_size",
                    ViewPrefs.IconSizePref.values()[index]).commit();
            valueIndex = index;
            label = prefs.getEnum("view_size", ViewPrefs.defaultViewSize).name();
            label = resolveOptionLabel(mContext,label);
            labelView.setText(label);

            // Saves the new size under grid_size or list_size for the current locations mode, so
            // restoreLocationsViewSize returns it when that mode is chosen again.
            storeLocationsViewSize();
        }
        else if (preference.getKey().equalsIgnoreCase("pref_listpref_app_manager_view_type")) {

            // Parsed only for the log line below; the store uses the enum at index instead.
            int viewSize = Integer.parseInt(_newValue);
            AppLog.info(ListLabelPreference.class,"NCC - "+viewSize);

            prefs.getEditor().putEnum("app_manager_view_type",
                    ViewMode.values()[index]).commit();
            label = prefs.getEnum("app_manager_view_type", ViewPrefs.defaultAppManagerView).name();
            valueIndex = index;
            label = resolveOptionLabel(mContext,label);
            labelView.setText(label);
        }

        // Runs after the commits above, so the outside listener sees the new stored values. Its
        // result tells the framework whether to keep newValue, and with no listener the change is
        // accepted.
        if (changeListener != null) {
            return changeListener.onPreferenceChange(preference, newValue);
        }
        return true;
    }

    /**
     * Copies view_size into grid_size or list_size depending on the current locations view type.
     * Modes other than GRID and LIST leave the store unchanged.
     */
    public void storeLocationsViewSize() {
        prefs = ViewPrefs.getPrefs();
        ViewMode viewType = ViewPrefs.getPrefs().getEnum(
                "locations_view_type", ViewPrefs.defaultLocationsView);
        switch (viewType) {
        case GRID:
          prefs.getEditor().putEnum("grid_size",
                    prefs.getEnum("view_size", ViewPrefs.defaultGridSize)).commit();
            break;
        case LIST:
          prefs.getEditor().putEnum("list_size",
                    prefs.getEnum("view_size", ViewPrefs.defaultListSize)).commit();
            break;
        }
    }

    /**
     * Inverse of storeLocationsViewSize: reads the slot for the current locations mode back into
     * view_size, falling back to defaultGridSize or defaultListSize. Other modes do nothing.
     */
    public void restoreLocationsViewSize() {
        prefs = ViewPrefs.getPrefs();
        ViewMode viewType = ViewPrefs.getPrefs().getEnum(
                "locations_view_type", ViewPrefs.defaultLocationsView);
        switch (viewType) {
        case GRID:
          prefs.getEditor().putEnum("view_size",
                    prefs.getEnum("grid_size", ViewPrefs.defaultGridSize)).commit();
            break;
        case LIST:
          prefs.getEditor().putEnum("view_size",
                    prefs.getEnum("list_size", ViewPrefs.defaultListSize)).commit();
            break;
        }
    }

    /**
     * Same as restoreLocationsViewSize but keyed on the shortcuts view type, while reading the
     * same grid_size and list_size slots that the locations branches use.
     */
    public void restoreShortcutsViewSize() {
        prefs = ViewPrefs.getPrefs();
        ViewMode viewType = ViewPrefs.getPrefs().getEnum(
                "shortcuts_view_type", ViewPrefs.defaultShortcutsView);
        switch (viewType) {
        case GRID:
          prefs.getEditor().putEnum("view_size",
                    prefs.getEnum("grid_size", ViewPrefs.defaultGridSize)).commit();
            break;
        case LIST:
          prefs.getEditor().putEnum("view_size",
                    prefs.getEnum("list_size", ViewPrefs.defaultListSize)).commit();
            break;
        }
    }

    /**
     * Maps an enum name, ignoring case, to localized text. The ViewMode names GRID, LIST, GROUPS
     * and PICTURE are checked before the IconSizePref names SMALL, MEDIUM and LARGE, and any other
     * name returns an empty string.
     */
    public static String resolveOptionLabel(Context context, String value) {

        if (value.equalsIgnoreCase(ViewMode.GRID.name())) {
            return context.getString(R.string.grid);
        } else if (value.equalsIgnoreCase(ViewMode.LIST.name())) {
            return context.getString(R.string.list);
        } else if (value.equalsIgnoreCase(ViewMode.GROUPS.name())) {
            return context.getString(R.string.groups);
        }
        else if (value.equalsIgnoreCase(ViewMode.PICTURE.name())) {
            return context.getString(R.string.pictures);
        }
        else if (value.equalsIgnoreCase(ViewPrefs.IconSizePref.SMALL.name())) {
            return context.getString(R.string.small);
        } else if (value.equalsIgnoreCase(ViewPrefs.IconSizePref.MEDIUM.name())){
            return context.getString(R.string.medium);
        } else if (value.equalsIgnoreCase(ViewPrefs.IconSizePref.LARGE.name())) {
            return context.getString(R.string.large);
        }

        return "";
    }

}

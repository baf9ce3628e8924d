/*
 * Settings screen loaded from the app manager preferences XML. It keeps the view-type list's label
 * and selected index in step with the stored value, refreshing on create and on every resume so a
 * value changed elsewhere shows up.
 */
package com.weltaza.astro.tools.app_manager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.weltaza.astro.R;
import com.weltaza.astro.preference.ListLabelPreference;
import com.weltaza.astro.preference.PreferenceStore;
import com.weltaza.astro.preference.ViewPrefs;

public class AppManagerPreferences extends PreferenceActivity {

  private PreferenceStore preferences;
  private ListLabelPreference viewTypePreference;

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();
    this.updateViewTypeSummary();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.app_manager_preferences);

    preferences = ViewPrefs.getPrefs();

    viewTypePreference = (ListLabelPreference) findPreference("pref_listpref_app_manager_view_type");

    updateViewTypeSummary();
  }

  @SuppressWarnings("deprecation")
  private void updateViewTypeSummary() {

    // The label comes from the stored enum's name, falling back to the default when nothing is
    // stored. valueOf(name()) gives the ViewMode constant whose name matches the default.
    viewTypePreference
        .setLabel(ListLabelPreference.resolveOptionLabel(this, preferences
            .getEnum("app_manager_view_type",
                ViewPrefs.ViewMode.valueOf(ViewPrefs.defaultAppManagerView.name())).name()));

    // The saved index is the enum ordinal, so the list entries must be in the same order as the
    // enum constants.
    viewTypePreference.setSavedIndex(preferences.getEnum(
        "app_manager_view_type", ViewPrefs.defaultAppManagerView).ordinal());
  }

}

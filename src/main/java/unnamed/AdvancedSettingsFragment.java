/*
 * Settings panel of checkboxes for a panel's view options. newInstance stores the PanelShortcut in
 * the arguments under "attributes", and SettingsFragmentBase.onCreate reads it from there into
 * shortcut. onCreateView binds the boxes. loadSettings, called from the base onStart, copies the
 * shortcut's view options into the boxes, and saveSettings writes the box states back. The
 * individual-directory box works differently: it is loaded from the shared view preferences and
 * its state is exposed through isIndividualDirSettings rather than stored in the shortcut.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.preference.ViewPrefs;

public class AdvancedSettingsFragment extends SettingsFragmentBase {

    private CheckBox showHiddenFilesBox;
    private CheckBox showFileDetailsBox;
    private CheckBox showFileExtensionsBox;
    private CheckBox showThumbnailsBox;
    private CheckBox listDirsFirstBox;
    private CheckBox individualDirSettingsBox;
    private View rootView;

    /**
     * The "attributes" key must match the one SettingsFragmentBase.onCreate reads, or shortcut
     * stays null and saveSettings writes nothing.
     */
    public static AdvancedSettingsFragment newInstance(PanelShortcut shortcut) {
        Bundle args = new Bundle();
        args.putParcelable("attributes", shortcut);
        AdvancedSettingsFragment settingsFragment = new AdvancedSettingsFragment();
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; the root is kept so readCheckBox can still
        // find a box by id when its field is null.
        rootView = inflater.inflate(R.layout.view_settings_advanced, container, false);

        // find all the check boxes
        listDirsFirstBox = (CheckBox) rootView.findViewById(R.id.cb_list_dirs_first);
        showFileDetailsBox = (CheckBox) rootView.findViewById(R.id.cb_show_file_details);
        showFileExtensionsBox = (CheckBox) rootView.findViewById(R.id.cb_show_file_extensions);
        showHiddenFilesBox = (CheckBox) rootView.findViewById(R.id.cb_show_hidden_files);
        showThumbnailsBox = (CheckBox) rootView.findViewById(R.id.cb_show_thumbnails);
        individualDirSettingsBox = (CheckBox) rootView.findViewById(R.id.cb_use_individual_dir_settings);

        return rootView;
    }

    @Override
    public void loadSettings() {
        // Runs from the base onStart, which catches NullPointerException, so a null shortcut or
        // missing box ends loading at that line without crashing and leaves the later boxes unset.
        listDirsFirstBox.setChecked(shortcut.getViewOptions().getShowDirFirst());
        showFileDetailsBox.setChecked(shortcut.getViewOptions().getShowFileDetails());
        showFileExtensionsBox.setChecked(shortcut.getViewOptions().getShowFileExtensions());
        showHiddenFilesBox.setChecked(shortcut.getViewOptions().getShowHiddenFiles());
        showThumbnailsBox.setChecked(shortcut.getViewOptions().getShowThumbnails());

        // Falls back to true when the key has never been written.
        individualDirSettingsBox.setChecked(ViewPrefs.getPrefs().getBoolean("dir_settings_key", true));
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void saveSettings() {
        // Without a shortcut the method returns without changing anything.
        if (shortcut != null) {
            Optional<Boolean> showFileDetails = readCheckBox(showFileDetailsBox, R.id.cb_show_file_details);
            // A setting is overwritten only when its box could be found, so a missing box leaves
            // the shortcut's previous value in place.
            if (showFileDetails.isPresent())
                shortcut.getViewOptions().setShowFileDetails(showFileDetails.get());

            Optional<Boolean> showFileExtensions = readCheckBox(showFileExtensionsBox, R.id.cb_show_file_extensions);
            if (showFileExtensions.isPresent())
                shortcut.getViewOptions().setShowFileExtensions(showFileExtensions.get());

            Optional<Boolean> showHiddenFiles = readCheckBox(showHiddenFilesBox, R.id.cb_show_hidden_files);
            if (showHiddenFiles.isPresent())
                shortcut.getViewOptions().setShowHiddenFiles(showHiddenFiles.get());

            Optional<Boolean> showThumbnails = readCheckBox(showThumbnailsBox, R.id.cb_show_thumbnails);
            if (showThumbnails.isPresent())
                shortcut.getViewOptions().setShowThumbnails(showThumbnails.get());

            Optional<Boolean> listDirsFirst = readCheckBox(listDirsFirstBox, R.id.cb_list_dirs_first);
            if (listDirsFirst.isPresent())
                shortcut.getViewOptions().setShowDirFirst(listDirsFirst.get());
        }
    }

    /**
     * Uses the bound field first, then a lookup by id in the root view, and returns absent when
     * neither finds a box. isChecked returns a primitive boolean, so fromNullable always yields a
     * present value in the first two branches.
     */
    private Optional<Boolean> readCheckBox(CheckBox view, int id) {
        if (view != null) {
            return Optional.fromNullable(view.isChecked());
        } else if (rootView != null && rootView.findViewById(id) != null) {
            return Optional.fromNullable((
                    (CheckBox) rootView.findViewById(id)).isChecked());
        } else {
            return Optional.absent();
        }
    }

    /**
     * Requires onCreateView to have run; before that the field is null and this call throws.
     */
    public boolean isIndividualDirSettings() {
        return individualDirSettingsBox.isChecked();
    }
}

package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * The base class for a panels settings panel. Subclasses should do the work of saving and loading
 * the settings they are responsible for.
 */
public abstract class SettingsFragmentBase extends SelectionFragment implements View.OnClickListener {

    protected PanelShortcut shortcut;

    /**
     * Settings are reloaded on every start so the views match the current shortcut. A
     * NullPointerException while loading, such as when no shortcut was supplied, is printed and
     * otherwise ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            loadSettings();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so changes made before recreation are
        // kept. Both sources use the "attributes" key.
        if (savedInstanceState != null) {
            shortcut = savedInstanceState.getParcelable("attributes");
            AppLog
                .debug(this, "loading mShorcut from arguments savedInsance:",
                    shortcut);
        } else {
            if (getArguments() != null) {
                shortcut = getArguments().getParcelable("attributes");
                AppLog
                    .debug(this, "loading mShorcut from arguments mShortcut:",
                        shortcut);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Requires shortcut to be set. Changes are persisted before the shortcut is written to the
        // bundle.
        shortcut.persistChanges();
        outState.putParcelable("attributes", shortcut);
        AppLog
            .debug(this, "saving mShorcut from arguments mShortcut:",
                shortcut.toString());
    }


    public void saveAttributes() {}

    public PanelShortcut getAttributes() {
        return shortcut;
    }

    /**
     * Subclasses should override this method to load whatever attributes they are responsible for.
     */
    protected void loadSettings() {

    }


    /**
     * Subclasses should override this method to save whatever attributes are they are responsible
     * for.
     */
    public void saveSettings() {

    }
}

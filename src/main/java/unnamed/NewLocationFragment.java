/*
 * Stateless entry point: a single static call hands the context to the shortcut, which does all of
 * the launching itself.
 */
package unnamed;

import android.content.Context;

/**
 * Opens a newly added location; the cloud login screens call this once the location's shortcut
 * is saved.
 */
public class NewLocationFragment {

    /**
     * Launches the shortcut's file panel with no extra intent data, as the Dropbox screen does.
     */
    public static void launch(Context context, PanelShortcut shortcut) {
        shortcut.launch(context, null);
    }
}

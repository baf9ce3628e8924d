/*
 * Every constructor runs init after the superclass has loaded any stored data, so the defaults
 * fill in only blanks. Those defaults are the main activity as component, ACTION_VIEW, the
 * single-top flag and the LOCATION category.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

/**
 * A location shortcut: a folder of a local, network or cloud file system, opened in a file panel.
 * It always carries the LOCATION category, by which ShortcutParser rebuilds it.
 */
public class SearchShortcut extends PanelShortcut {

    public SearchShortcut(ShortcutType... types) {
        super();
        // init runs before addCategories, so LOCATION is already present and the given types are
        // added next to it.
        init();
        addCategories(types);
    }

    public SearchShortcut(Uri uri) {
        super(uri);
        init();
    }

    public SearchShortcut(Bundle data) {
        super(data);
        init();
    }

    /**
     * Fills only the fields left unset, so a shortcut rebuilt from stored data keeps its own.
     */
    private void init() {
        if (getComponent() == null) {
            setComponentClass(MainActivity2.class);
        }
        if (getAction() == null) {
            setAction(Intent.ACTION_VIEW);
        }
        // Zero means no flags were set, so a stored shortcut with its own flags keeps them.
        if (getFlags() == 0) {
            setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (!hasCategory(ShortcutType.LOCATION)) {
            addCategory(ShortcutType.LOCATION);
        }
    }

    /**
     * The host as the user entered it for a network location, which names the location.
     */
    public void setHost(String host) {
        // Stored as the label, so the host is the name the shortcut shows.
        setLabelName(host);
    }

    /**
     * Readies a new location for use: a folder type and a time stamp when none is set, and the
     * panel mode it opens in.
     */
    public void applyDefaults(FilePanelModes.Mode mode) {
        if (getType() == null) {
            setType(MimeType.DIR_PLAIN.toString());
        }
        // Zero means the shortcut was never stamped; an existing time stamp is kept.
        if (getTimeStamp() == 0) {
            updateTimeStamp();
        }
        // The mode is always overwritten, unlike the type and time stamp.
        setPanelMode(mode);
    }
}

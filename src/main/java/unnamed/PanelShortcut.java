/*
 * Shortcut whose state lives in its intent extras. String and boolean extras hold the file
 * category, panel mode and sign-in flag. View options are parsed from JSON on first use and cached
 * in a field, and normalize writes that field back into the extras. Parceling writes only the
 * runtime class name and the extras, so options edited since the last normalize are not carried.
 * CREATOR reads the class name back to rebuild the right subclass.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.filepanel.DirOptions;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.search.TargetedSearch;

import java.util.HashSet;

/**
 * A shortcut that opens a file panel: its target URIs and search filters (from
 * {@link TargetedSearch}), the panel's view options, its file category and panel mode. It travels
 * in Parcels and Bundles as its extras; the view options ride along as JSON.
 */
public class PanelShortcut extends TargetedSearch implements Parcelable {

    /**
     * Extra keys; renaming one makes extras already stored under the old name unreadable.
     */
    private static final String KEY_VIEW_OPTIONS = "view_options";
    private static final String KEY_FILE_CATEGORY = "file_category";
    private static final String KEY_PANEL_MODE = "panel_mode";
    private static final String KEY_LOGIN_REQUIRED = "login_required";

    public static final Parcelable.Creator<PanelShortcut> CREATOR = new Parcelable.Creator<PanelShortcut>() {

        @Override
        public PanelShortcut createFromParcel(Parcel source) {
            // The class name comes first, matching the order in which writeToParcel writes the two
            // values.
            String className = source.readString();
            // Uses this class's loader, so the bundle can unpack values of the app's own classes.
            Bundle data = source.readBundle(PanelShortcut.class.getClassLoader());
            // Names must match exactly. A class that isn't listed here, such as any further
            // subclass, comes back as a plain PanelShortcut.
            if (SearchShortcut.class.getName().equals(className)) {
                return new SearchShortcut(data);
            } else if (SearchShortcut2.class.getName().equals(className)) {
                return new SearchShortcut2(data);
            } else if (RecentShortcut.class.getName().equals(className)) {
                return new RecentShortcut(data);
            }
            return new PanelShortcut(data);
        }

        @Override
        public PanelShortcut[] newArray(int size) {
            return new PanelShortcut[size];
        }
    };

    /** Read lazily from the extras, so a shortcut rebuilt from a Bundle keeps its options. */
    private DirOptions viewOptions;

    public PanelShortcut() {
        super();
    }

    public PanelShortcut(Bundle data) {
        super(data);
    }

    public PanelShortcut(Uri uri) {
        super();
        setUri(uri);
    }

    /**
     * Makes the URI the only target.
     */
    public void setUri(Uri uri) {
        clearTargets();
        addTargetUri(uri);
    }

    public boolean hasUri() {
        // True when at least one target is set, however it was added, not only through setUri.
        return !getTargetSet().isEmpty();
    }

    /**
     * The targets as strings, as the filter dialog compares them with its location rows.
     */
    public HashSet<String> getTargetLocations() {
        // A new set on every call, so callers can change it without touching the shortcut's
        // targets; duplicate entries collapse into one.
        return new HashSet<String>(getTargetSet().asList());
    }

    public DirOptions getViewOptions() {
        // The first call parses the stored JSON or, with none, caches fresh defaults. Later calls
        // return that same object, so edits to it stay in memory until normalize writes them out.
        if (viewOptions == null) {
            String json = getStringExtra(KEY_VIEW_OPTIONS);
            if (json != null) {
                loadViewOptions(json);
            } else {
                viewOptions = new DirOptions();
            }
        }
        return viewOptions;
    }

    public boolean hasViewOptions() {
        // Doesn't parse anything: true when options are cached or a JSON extra exists, even if
        // that JSON would fail to parse.
        return viewOptions != null || getStringExtra(KEY_VIEW_OPTIONS) != null;
    }

    /**
     * Sets the view options from their JSON form; options that can't be read give the defaults.
     */
    public void loadViewOptions(String json) {
        try {
            // On UnpackException the field keeps whatever it held before. Defaults replace it only
            // when that value is null.
            viewOptions = (DirOptions) DirOptions.createFromJSON(json);
        } catch (final UnpackException e) {
            AppLog.error(this, e);
        }
        if (viewOptions == null) {
            viewOptions = new DirOptions();
        }
    }

    /**
     * Writes the view options into the extras and stores them for this shortcut's token.
     */
    public void persistChanges() {
        // normalize must come first so that the extras hold the cached options before
        // DirOptionsCache saves the shortcut.
        normalize();
        DirOptionsCache.saveOptions(this);
    }

    /**
     * Drops the view options, so the panel opens with the defaults again.
     */
    public void resetState() {
        // Both must be cleared: dropping only the field would let getViewOptions parse the old
        // JSON again.
        viewOptions = null;
        removeExtra(KEY_VIEW_OPTIONS);
    }

    @Override
    public void normalize() {
        // The superclass runs first, then the cached options overwrite the JSON extra. When no
        // options were loaded, the existing extra is left as it was.
        super.normalize();
        if (viewOptions != null) {
            putStringExtra(KEY_VIEW_OPTIONS, viewOptions.getViewOptionsAsJSON());
        }
    }

    public void setFileCategory(FileCategories category) {
        // Stored by enum name; a null category throws a NullPointerException at name().
        putStringExtra(KEY_FILE_CATEGORY, category.name());
    }

    /**
     * Returns null when no category is set or the stored name is no longer known.
     */
    public FileCategories getFileCategory() {
        String name = getStringExtra(KEY_FILE_CATEGORY);
        if (name == null) {
            return null;
        }
        try {
            // valueOf throws IllegalArgumentException for a name that isn't in the enum; that case
            // is logged and turned into null.
            return FileCategories.valueOf(name);
        } catch (final IllegalArgumentException e) {
            AppLog.error(this, e);
            return null;
        }
    }

    public void setPanelMode(FilePanelModes.Mode mode) {
        putStringExtra(KEY_PANEL_MODE, mode.name());
    }

    /**
     * True when the panel picks a file or a location for another app.
     */
    public boolean isFileChooser() {
        String mode = getStringExtra(KEY_PANEL_MODE);
        // Compares the names as strings, so a missing mode extra (null) gives false.
        return FilePanelModes.Mode.CHOOSE_FILE.name().equals(mode)
                || FilePanelModes.Mode.CHOOSE_LOCATION.name().equals(mode);
    }

    /**
     * Whether opening the shortcut needs the account to sign in first.
     */
    public void setLoginRequired(boolean loginRequired) {
        putBooleanExtra(KEY_LOGIN_REQUIRED, loginRequired);
    }

    /**
     * Outside a search (a folder listing), the filter can only be by file type.
     */
    public boolean isTypeFilterOnly() {
        // Any shortcut without the SEARCH category counts as type-filter-only.
        return !hasCategory(ShortcutType.SEARCH);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The runtime class name lets CREATOR pick SearchShortcut, SearchShortcut2 or
        // RecentShortcut, each rebuilt through its Bundle constructor.
        dest.writeString(getClass().getName());
        dest.writeBundle(getExtras());
    }
}

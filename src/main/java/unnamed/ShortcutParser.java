package unnamed;

import static unnamed.LocationConstants.ShortcutType.LOCATION;
import static unnamed.LocationConstants.ShortcutType.RECENT;
import static unnamed.LocationConstants.ShortcutType.SEARCH;

import android.content.Intent;
import android.os.Bundle;

/**
 * Creates the matching {@code PanelShortcut} subclass from a shortcut's
 * categories, checked in the order LOCATION, SEARCH, RECENT.
 */
public class ShortcutParser {

    /**
     * Transforms the JSON string into a shortcut.
     *
     * @param jsonString the JSON form of the shortcut
     * @return the created shortcut or null if no known category was found
     */
    public static PanelShortcut fromString(String jsonString) {
        // The order matters. A shortcut carrying both LOCATION and SEARCH becomes a
        // SearchShortcut.
        LocationConstants bundle = new LocationConstants(jsonString);
        if (bundle.hasCategory(LOCATION)) {
            return new SearchShortcut(bundle.data);
        } else if (bundle.hasCategory(SEARCH)) {
            return new SearchShortcut2(bundle.data);
        } else if (bundle.hasCategory(RECENT)) {
            return new RecentShortcut(bundle.data);
        }
        AppLog.error(ShortcutParser.class, "createSubClass NO CATEGORY FOUND shortcut:", bundle.toString());
        // Prints a stack trace so the log records which caller passed the unknown shortcut.
        new Throwable().printStackTrace();
        return null;
    }

    /**
     * Creates a new shortcut from the bundle.
     *
     * @param data data from the UI
     * @return the created shortcut or null if the bundle was null or had no known category
     */
    public static PanelShortcut fromBundle(Bundle data) {
        if (data == null) {
            return null;
        }
        // The copy is used only for the category checks; the subclasses receive the caller's
        // original bundle.
        LocationConstants bundle = new LocationConstants(data);
        if (bundle.hasCategory(LOCATION)) {
            return new SearchShortcut(data);
        } else if (bundle.hasCategory(SEARCH)) {
            return new SearchShortcut2(data);
        } else if (bundle.hasCategory(RECENT)) {
            return new RecentShortcut(data);
        }
        AppLog.error(ShortcutParser.class, "fromBundle NO CATEGORY FOUND shortcut:", bundle.toString());
        return null;
    }

    /**
     * Only VIEW and SEARCH actions are handled. Any other action, or VIEW without a known
     * category, logs an error and returns null.
     */
    public static PanelShortcut fromIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            if (intent.hasCategory(LOCATION.name())) {
                return new SearchShortcut(intent.getExtras());
            } else if (intent.hasCategory(SEARCH.name())) {
                return new SearchShortcut2(intent.getExtras());
            } else if (intent.hasCategory(RECENT.name())) {
                return new RecentShortcut(intent.getExtras());
            }
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            // SEARCH intents carry the shortcut inside the "app_data" extra; when that extra is
            // missing, the result is null.
            return ShortcutParser.fromBundle(intent.getBundleExtra("app_data"));
        }
        AppLog.error(ShortcutParser.class, "fromIntent NO CATEGORY FOUND shortcut:", intent.toString());
        return null;
    }

}

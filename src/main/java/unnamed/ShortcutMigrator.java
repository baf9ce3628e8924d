/*
 * Rewrites the shortcut_manager table. The SHORTCUT column of each row is parsed from JSON into a
 * PanelShortcut; then all rows are deleted, the default shortcuts are inserted, and the parsed
 * shortcuts that pass a filter are inserted after them. parseShortcut fills the shortcut field by
 * field and hands nested JSON strings to applySearchParams, applySearchFilter, applyDisplayOptions
 * and applyDirOptions. A row that fails to parse is skipped while the rest of the migration
 * continues.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.json.UriSet;
import com.weltaza.astro.search.FileInfoFilter;

import unnamed.LocationConstants.ShortcutType;

import java.util.ArrayList;

/*
 * Migrates shortcuts stored in the old V01 format
 *
 */

public class ShortcutMigrator {

	/**
	 * All rows are read into memory before the delete, because the kept shortcuts are re-inserted
	 * into the same table that gets emptied.
	 */
	public static void migrateShortcuts(final SQLiteDatabase db) {

		ArrayList<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();

		Cursor cursor = db.query("shortcut_manager",
				ShortcutManager.ShortcutTable.COLUMNS,
				null, null, null, null, null);

		while (cursor.moveToNext()) {
			PanelShortcut pitem = new PanelShortcut();

            String sstr = cursor.getString(cursor
                    .getColumnIndex(ShortcutManager.ShortcutTable.Column.SHORTCUT
                            .name()));

            AppLog.debug(ShortcutManager.class,
                    "convertChortcutsFromV01  shortcut str:", sstr);

            try {
                parseShortcut(sstr, pitem);
                // Recent shortcuts are dropped, and search shortcuts are kept only when editable;
                // a non-editable search, which parseShortcut tags NAV_SEARCHES, is left out here.
                if (!pitem.hasCategories(ShortcutType.RECENT)
                        && (!pitem.hasCategories(ShortcutType.SEARCH) || pitem
                        .isEditable())) {

                    AppLog.debug(ShortcutMigrator.class,
                            "Adding Shortcut: ", pitem);

                    shortcuts.add(pitem);
                }

            } catch (UnpackException e) {
                // An UnpackException drops only this row.
                AppLog.debug(ShortcutMigrator.class, e);
            }

        }

        cursor.close();

        try {
            // A failed delete is only logged, and the inserts below then go into the table with
            // its old rows still present.
            db.delete("shortcut_manager", null, null);
        } catch (Exception e) {
            AppLog.debug(ShortcutMigrator.class, e);
        }

        // Defaults are inserted before the migrated shortcuts, so they come first in insertion
        // order.
        ShortcutManager.insertDefaultShortcuts(db, true, false);


        for (PanelShortcut shortcut: shortcuts){
        	ShortcutManager.insertShortcutQuiet(shortcut, db, false);
        }

        // Reads the table back only to log each resulting SHORTCUT value.
        cursor = db.query("shortcut_manager",
                ShortcutManager.ShortcutTable.COLUMNS,
                null, null, null, null, null);

        while (cursor.moveToNext()) {
        	AppLog.debug(ShortcutMigrator.class,
                    "NEW SHORTCUT:", cursor.getString(cursor
                            .getColumnIndex(ShortcutManager.ShortcutTable.Column.SHORTCUT
                                    .name())));

        }

		cursor.close();

	}

    /**
     * Parse a JSON shortcut into the given shortcut
     *
     * @param shortcut         String containing JSON shortcut data
     * @param pitem            PanelShortcut to fill values for
     * @throws UnpackException When can't parse shortcut
     */
    private static void parseShortcut(String shortcut, PanelShortcut pitem)
            throws UnpackException {
        String category = null;

        // The dispatch on _CLASSTAG happens at the end, after all common fields are set. Without
        // that field, the method logs and returns before touching pitem.
        JsonPacket pkt = JsonPacking.parsePacket(shortcut);
        category = pkt.getString("_CLASSTAG", null);
        if (category == null) {
            AppLog.error(ShortcutMigrator.class, "No _CLASSTAG field found in shortcut:",
                    shortcut);
            return;
        }

        try {
            // A missing component becomes an empty class name, which Class.forName cannot load, so
            // that row fails with UnpackException.
            pitem.setComponentClass(Class.forName(pkt.getString("component", "")));
        } catch (ClassNotFoundException e) {
            throw new UnpackException("Class not found for search shortcut");
        }

        String sstr;
        sstr = pkt.getString("action", null);
        if (sstr != null) {
            pitem.setAction(sstr);
        }

        // The MIME type is set on every shortcut, and a missing mimetype field is passed to
        // MimeType.parse as null.
        pitem.setFileType(MimeType.parse(pkt.getString("mimetype", null)));

        Number nval;
        nval = pkt.getNumber("flags", (Number) null);
        // Flags are applied only when present; otherwise the shortcut keeps its current value.
        if (nval != null) {
            pitem.setFlags(nval.intValue());
        }

        // A non-empty r_name takes precedence over l_name. It is looked up with getIdentifier and
        // no default type or package, so it must be a fully qualified resource name, and an
        // unknown name falls back to the generic shortcut string.
        String l_name = pkt.getString("l_name", "");
        String r_name = pkt.getString("r_name", "");
        if (r_name != null && r_name.length() != 0) {
            int resid = ASTRO.getInstance().getResources().getIdentifier(r_name,
                    null, null);
            if (resid != 0) {
                pitem.setLabelName(ASTRO.getInstance().getString(resid));
            } else {
                pitem.setLabelName(ASTRO.getInstance().getString(R.string.shortcut));
            }
        } else {
            pitem.setLabelName(l_name);
        }

        String r_icon_type = pkt.getString("r_icon_type", null);
        if (r_icon_type != null) {
            // Must match a LocationType constant name exactly, or the row is dropped. The mode
            // may be replaced below: by the scheme type for location shortcuts, or by SEARCH.
            LocationType type;
            try {
                type = LocationType.valueOf(r_icon_type);
            } catch (IllegalArgumentException e) {
                throw new UnpackException("Unknown r_icon_type");
            }

            AppLog.verbose(ShortcutMigrator.class, "setting r_icon_type for ",
                    pitem.getName(), "  r_icon_type:", r_icon_type,
                    "  ICON:", type.name());

            pitem.setIconType(type);
        }

        boolean bval;
        // A shortcut without an editable field counts as editable.
        bval = pkt.getBoolean("editable", true);
        bval = Boolean.valueOf(bval).booleanValue();
        pitem.setEditable(bval);

        // A databaseId or timeStamp of 0, or an absent one, leaves the shortcut's current value in
        // place.
        nval = pkt.getNumber("databaseId", Integer.valueOf(0));
        long longval = nval.longValue();
        if (longval != 0) {
            pitem.setDatabaseId(longval);
        }
        nval = pkt.getNumber("timeStamp", Integer.valueOf(0));
        longval = nval.longValue();
        if (longval != 0) {
            pitem.setTimeStamp(longval);
        }

        String search = pkt.getString("search", null);
        applySearchParams(search, pitem);
        String attributes = pkt.getString("attributes", null);
        applyDisplayOptions(attributes, pitem);

        // The URI must be set before the category branch, which reads it back to pick the icon and
        // the account category.
        String uri = pkt.getString("uri", null);

        if (uri != null && uri.length() > 0) {
            pitem.setUri(Uri.parse(uri));
        }

        // is_bookmark is stored for every shortcut type, but it only decides between NAV_BOOKMARK
        // and NAV_LOCATIONS for location shortcuts.
        bval = pkt.getBoolean("is_bookmark", false);
        pitem.setNavBookmark(bval);
        boolean isbookmark = bval;

        if ("LocationShortcut".equals(category)) {
            pitem.addCategories(ShortcutType.LOCATION);
            if (isbookmark) {
                pitem.addCategory(ShortcutType.NAV_BOOKMARK);
            } else {
                pitem.addCategory(ShortcutType.NAV_LOCATIONS);
            }

            Uri juri = pitem.getUri();
            if (juri != null) {
                pitem.setIconType(LocationTypes.getIconTypeForScheme(juri
                        .getScheme()));

                String authority = juri.getAuthority();
                if (authority != null && authority.length() > 0) {
                    pitem.addCategory(ShortcutType.ACCOUNT);
                } else {
                    pitem.addCategory(ShortcutType.DEFAULT);
                }
            }
        } else if ("SearchShortcut".equals(category)) {
            pitem.addCategories(ShortcutType.SEARCH);

            sstr = pkt.getString("r_icon", "");
            // An r_icon containing search_ switches the icon to SEARCH; editable searches then
            // become USER_SEARCH and the others NAV_SEARCHES.
            if (sstr != null && sstr.contains("search_")) {
                pitem.setIconType(LocationType.SEARCH);
            }

            if (pitem.isEditable()) {
                pitem.addCategories(ShortcutType.USER_SEARCH);
            } else {
                pitem.addCategories(ShortcutType.NAV_SEARCHES);
            }
        } else if ("RecentShortcut".equals(category)) {
            pitem.addCategories(ShortcutType.RECENT);
        } else {
            // An unknown tag is logged, and the shortcut keeps only the common fields.
            AppLog.error(ShortcutMigrator.class, "Unknown _CLASSTAG:", category);
        }
    }

    /**
     * Apply search parameters from the given JSON to the given {@link PanelShortcut}
     *
     * @param search   The search parameters in JSON
     * @param shortcut The shortcut to apply search parameters to
     * @throws UnpackException when can not unpack search params JSON
     */
    private static void applySearchParams(String search,
                                          PanelShortcut shortcut) throws UnpackException {
        if (search == null) {
            return;
        }

        JsonPacket pkt = JsonPacking.parsePacket(search);

        String params = pkt.getString("params", null);
        applySearchFilter(params, shortcut);
        // targets is passed on even when absent, as null.
        UriSet targets = (UriSet) pkt.getPackable("targets", (Packable) null);

        shortcut.replaceTargets(targets);
    }

    /**
     * Apply search filter from given search parameters. Recursive flag defaults to the shortcut's default if not found
     *
     * @param params              Search parameters JSON.
     * @param shortcut            Shortcut to apply filter to
     * @throws UnpackException when can not unpack filter JSON
     */
    private static void applySearchFilter(String params, PanelShortcut shortcut)
            throws UnpackException {
        if (params == null) {
            return;
        }

        JsonPacket pkt = JsonPacking.parsePacket(params);

        shortcut.setRecursive(pkt.getBoolean("recursive", shortcut.isRecursive()));

        FileInfoFilter filter = (FileInfoFilter) pkt.getPackable("filter",
                (Packable) null);

        // Without a filter packet, none of the include or exclude lists are touched.
        if (filter != null) {
            shortcut.setCaseInsensitive(filter.case_insensitive);
            // These lists are copied into new ArrayLists, which throws a NullPointerException if
            // the filter field is null; the mime lists are passed as they are.
            shortcut.setDirIncludes(new ArrayList<String>(filter.dir_include));
            shortcut.setDirExcludes(new ArrayList<String>(filter.dir_exclude));
            shortcut.setMimeIncludes(filter.mime_include);
            shortcut.setMimeExcludes(filter.mime_exclude);
            // Name includes are wrapped in wildcards so they match anywhere in a name: report
            // becomes *report*. An empty or null list leaves the shortcut's name includes
            // unchanged.
            if (filter.name_include != null
                    && filter.name_include.size() > 0) {
                ArrayList<String> name_include = new ArrayList<String>();
                for (String name : filter.name_include) {
                    name_include.add("*" + name + "*");
                }
                shortcut.setNameIncludes(name_include);
            }
            shortcut.setNameExcludes(new ArrayList<String>(filter.name_exclude));
            shortcut.setSchemeIncludes(new ArrayList<String>(
                    filter.scheme_include));
        }
    }

    private static void applyDisplayOptions(String dispopts,
                                            PanelShortcut shortcut) throws UnpackException {
        if (dispopts == null) {
            return;
        }

        JsonPacket pkt = JsonPacking.parsePacket(dispopts);

        String title = pkt.getString("title", null);
        String dirOptions = pkt.getString("dirOptions", null);
        // View options come from a nested dirOptions string, which the shortcut parses itself.
        applyDirOptions(dirOptions, shortcut);

        // A missing category defaults to DIRECTORY.
        FileCategories category = (FileCategories) pkt.getEnum("category",
                FileCategories.DIRECTORY);
        shortcut.setFileCategory(category);
    }

    /**
     * Loads the view options of the {@link PanelShortcut} from the dir options
     *
     * @param dirOptions the dir options
     * @param shortcut   the shortcut
     * @throws UnpackException the unpack exception
     */
    private static void applyDirOptions(String dirOptions,
                                        PanelShortcut shortcut) throws UnpackException {
        if (dirOptions == null) {
            return;
        }

        shortcut.loadViewOptions(dirOptions);
    }
}

/*
 * Builds SEARCH shortcuts that launch MainActivity2 with ACTION_VIEW by default; the public
 * constructor adds SEARCH plus any given types, while the bundle constructor rejects data that
 * lacks SEARCH.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.weltaza.astro.MainActivity2;

public class SearchShortcut2 extends PanelShortcut {

    public SearchShortcut2(ShortcutType... types) {
        super();

        initSearch(types);
    }

    SearchShortcut2(Bundle data) {
        super(data);
        if (!hasCategory(ShortcutType.SEARCH)) {
            throw new RuntimeException("SearchShortcut.  Missing SEARCH category in bundle");
        }
    }

    private void initSearch(ShortcutType... types) {
        if (getComponent() == null) {
            setComponentClass(MainActivity2.class);
        }
        if (getAction() == null) {
            setAction(Intent.ACTION_VIEW);
        }
        if (getFlags() == 0) {
            setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Categories are appended with no duplicate check, so passing SEARCH among the types lists
        // it twice.
        addCategory(ShortcutType.SEARCH);
        // Add any other categories too
        addCategories(types);
    }

    @Override
    public boolean hasUri() {
        return true;
    }
}

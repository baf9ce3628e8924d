/*
 * Selects SearchShortcut instances whose URI has the same string form as a given URI; any other
 * type, or a null URI on either side, fails the match.
 */
package unnamed;

import android.net.Uri;

public class UriShortcutFilter implements CollectionFilters.Predicate<Object> {

    public final Uri uri;

    @Override
    public boolean check(Object obj) {
        return matches((LocationConstants) obj);
    }

    public UriShortcutFilter(Uri uri) {
        this.uri = uri;
    }

    public boolean matches(LocationConstants data) {
        if (!( data instanceof SearchShortcut )) {
            return false;
        }
        SearchShortcut searchShortcut = (SearchShortcut) data;
        if (searchShortcut.getUri() == null || uri == null) {
            return false;
        }
        return searchShortcut.getUri().toString().compareTo(uri.toString()) == 0;
    }

}

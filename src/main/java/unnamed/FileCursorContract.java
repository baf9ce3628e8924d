/*
 * Defines the fixed column layout for file-listing cursors: _ID from BaseColumns comes first,
 * followed by label, location, size, type, date, flag and parent columns in the order rows supply
 * them.
 */
package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;

public interface FileCursorContract extends Cursor {

    public interface Columns extends BaseColumns {

        public static String[] columnNames = new String[] {
                _ID,
                "label",
                "uri",
                "path",
                "thumb_uri",
                "size",
                "mime_type",
                "creation_date",
                "is_dir",
                "is_file",
                "can_read",
                "can_write",
                "exists",
                "is_hidden",
                "parent"
        };

    }

}

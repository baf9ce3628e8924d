/*
 * Wraps a cursor from a DocumentsContract query and reads document metadata by column. query turns
 * a failed or null query into an absent Optional. The constructor looks up each column index once,
 * and getColumnIndex stores -1 for a column the projection lacks. The getters read the current
 * row: id, name, mime type, last modified and size throw UnsupportedOperationException when their
 * column is missing, while getSummary returns absent.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.DocumentsContract.Document;

import com.google.common.base.Optional;

/**
 * Cursor wrapper that exposes the document metadata columns defined by
 * {@link android.provider.DocumentsContract}.
 *
 */
public class DocumentsCursor extends CursorWrapper {



    /**
     * Recycle lint is suppressed because the cursor is handed back inside the wrapper, and closing
     * it is left to the caller.
     */
    @SuppressLint("Recycle")
    public static Optional<DocumentsCursor> query(final ContentResolver contentResolver,
                                                  final Uri documentsUri,
                                                  final String[] projection, final String selection, final String[] selectionArgs,
                                                  final String sortOrder) {

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(documentsUri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            AppLog.warn("DocumentsCursor", "Error while querying ContentResolver, treating file as not existing: ", e);

        }

        if (cursor != null) {
           return Optional.of(new DocumentsCursor(cursor));
        } else {
            return Optional.absent();
        }
    }

    /* Metadata column indexes */
    private final int id;
    private final int displayNameColumn;
    private final int mimeTypeColumn;
    private final int flags;
    private final int lastModifiedColumn;
    private final int size;
    private final int icon;
    private final int summary;

    /**
     * Wraps a {@link android.provider.DocumentsContract} cursor and looks up the
     * indexes of its metadata columns.
     * 
     * @param cursor the cursor to wrap
     */
    DocumentsCursor(final Cursor cursor) {
        super(cursor);
        // Index lookups happen once here, so every getter call avoids a name search.
        id = cursor.getColumnIndex(Document.COLUMN_DOCUMENT_ID);
        displayNameColumn = cursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME);
        mimeTypeColumn = cursor.getColumnIndex(Document.COLUMN_MIME_TYPE);
        flags = cursor.getColumnIndex(Document.COLUMN_FLAGS);
        lastModifiedColumn = cursor.getColumnIndex(Document.COLUMN_LAST_MODIFIED);
        size = cursor.getColumnIndex(Document.COLUMN_SIZE);
        icon = cursor.getColumnIndex(Document.COLUMN_ICON);
        summary = cursor.getColumnIndex(Document.COLUMN_SUMMARY);
    }

    String getDocumentId() {
        if (id < 0) {
            throw new UnsupportedOperationException("Cursor does not have Document ID column");
        }

        // Reads from the row the cursor currently points at, so callers must move the cursor to a
        // row first.
        return getString(id);
    }

    String getDisplayName() {
        if (displayNameColumn < 0) {
            throw new UnsupportedOperationException("Cursor does not have display name column");
        } else {
            return getString(displayNameColumn);
        }
    }

    String getMimeType() {
        if (mimeTypeColumn < 0) {
            throw new UnsupportedOperationException("Cursor does not have a mimetype column");
        } else {
            return getString(mimeTypeColumn);
        }
    }

    long getLastModified() {
        if (lastModifiedColumn < 0) {
            throw new UnsupportedOperationException("Cursor does not have last modified column");
        } else {
            // A null cell reads as 0 instead of throwing, so 0 also covers an unknown value;
            // getSize does the same.
            return isNull(lastModifiedColumn) ? 0 : getLong(lastModifiedColumn);
        }
    }

    long getSize() {
        if (size < 0) {
            throw new UnsupportedOperationException("Cursor does not have size column");
        } else {
            return isNull(size) ? 0 : getLong(size);
        }
    }

    Optional<String> getSummary() {
        // A missing column and a null value both give absent here, where the other getters would
        // throw.
        if (summary >= 0) {
            if (!isNull(summary)) {
                return Optional.of(getString(summary));
            }
        }
        return Optional.absent();
    }
}

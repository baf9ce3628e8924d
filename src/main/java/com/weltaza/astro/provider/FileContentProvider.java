package com.weltaza.astro.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import unnamed.MimeType;

/**
 * Hands local files to other apps as content uris of the form content://AUTHORITY/file/<path>;
 * the first path segment is the scheme of the wrapped uri.
 */
public class FileContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.weltaza.beta_astro.files";

    public static Uri buildUri(String path) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath("file").appendEncodedPath(path.startsWith("/") ? path.substring(1) : path).build();
    }

    private static File getFile(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !"file".equals(segments.get(0))) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File("/" + TextUtils.join("/", segments.subList(1, segments.size())));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] columns = projection != null ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            } else if (MediaStore.MediaColumns.DATA.equals(columns[i])) {
                // UriUtils.getFilePath reads the path back, e.g. for the image viewer to page the folder
                row[i] = file.getPath();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeType.fromFileName(uri.getLastPathSegment()).toString();
        return type.isEmpty() ? "application/octet-stream" : type;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

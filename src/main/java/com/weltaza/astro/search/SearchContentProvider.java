/*
 * Serves search suggestions from the file index. query runs an index search, using either a preset
 * shortcut or one built from the first selection argument, and turns each hit into a row with the
 * suggestion columns SearchManager defines. insert, update and delete change nothing and report
 * null or 0 rows, and onCreate returns false.
 */
package com.weltaza.astro.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.weltaza.astro.filesystem.index.FileIndexDatabase;
import com.weltaza.astro.filesystem.index.FileIndexDatabase.IndexSchema.IndexColumn;
import com.weltaza.astro.filesystem.index.FileIndexer;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.gui.LocationTypes;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.MimeType;
import unnamed.SearchShortcut2;
import unnamed.ShortcutManager;

public class SearchContentProvider extends ContentProvider {

	/**
	 * Once this is set through setShortcut, every query uses this search and ignores
	 * selectionArgs.
	 */
	SearchShortcut2 shortcut;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {

		AppLog.debug(this, "getType uri:", uri.toString());

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		AppLog.verbose(this,
				"uri:",
				uri.toString(),
				"  projection:  ",
				projection,
				"  selection:",
				selection,
				"  args:",
				selectionArgs,
				"  order:",
				sortOrder);

		AppLog.debug(this, "shortcut: ", shortcut);

		SearchShortcut2 toSearch;

		// without a preset shortcut, search by the first selection argument
		if (shortcut == null) {
			toSearch = buildShortcutSearch(selectionArgs);
		}
		else {
			toSearch = shortcut;
		}

		// The chosen shortcut serves as the search, supplies its own view options, and acts as the
		// callback, all in one call.
		final Cursor cursor = FileIndexer.getInstance().queryForSearch(toSearch, toSearch.getViewOptions(), toSearch);

		AppLog.debug(this, "Shortcut RESULTS columns: ", cursor.getColumnNames());

		AppLog.debug(this, "Shortcut FOUND resutls: ", cursor.getCount());

		final int count = cursor.getCount();

		final String columns[] = {
				IndexColumn._ID.name,
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2_URL,
				SearchManager.SUGGEST_COLUMN_ICON_1,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA
		};

		// Each row holds the index _ID, the file name as line one, the decoded URI as line two, an
		// icon chosen from the MIME type, and the raw URI as the suggestion's intent data.
		final MatrixCursor result = new MatrixCursor(columns, count);

		// moveToFirst runs before the count check, and the do-while loop runs only when count > 0,
		// so an empty index result yields an empty cursor instead of a read from an invalid row.
		cursor.moveToFirst();

		if (count > 0) {
			do {
				final MimeType mimeType = MimeType.parse(
						cursor.getString(FileIndexDatabase.IndexSchema.IndexColumn.MIMETYPE.getIndex()));
				final int icon_id = LocationTypes.getIconType(mimeType).small;
				final Object[] row = new Object[] {
						cursor.getInt(IndexColumn._ID.getIndex()),
						cursor.getString(IndexColumn.NAME.getIndex()),
						Uri.decode(cursor.getString(IndexColumn.URI.getIndex())),
						icon_id,
						cursor.getString(IndexColumn.URI.getIndex())
				};

				result.addRow(row);
			} while (cursor.moveToNext());

		}

		// The index cursor is closed here because every value it holds has already been copied
		// into the MatrixCursor.
		cursor.close();

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		AppLog.verbose(this,
				"update uri:",
				uri.toString(),
				"value:  ",
				values,
				"  selection:",
				selection,
				"  args:",
				selectionArgs);

		return 0;
	}

	public void setShortcut(SearchShortcut2 shortcut) {
		this.shortcut = shortcut;
	}

	/**
	 * Expects selectionArgs to hold at least one element. The query text is wrapped in wildcards,
	 * so "cat" becomes the name pattern "*cat*". Default filters are applied first; then a
	 * newest-first date sort, a limit of 100, recursion, hidden files off and the single target
	 * "*" are written after them.
	 */
	private SearchShortcut2 buildShortcutSearch(String[] selectionArgs) {
		final SearchShortcut2 search = new SearchShortcut2();
		final ArrayList<String> names = new ArrayList<String>();
		names.add("*" + selectionArgs[0] + "*");

		search.setNameIncludes(names);

		ShortcutManager.applyDefaultFilters(search);

		search.getViewOptions().setSortType(ISort.SortType.DATE);
		search.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
		search.setLimit(100);
		search.setRecursive(true);
		search.getViewOptions().setShowHiddenFiles(false);

		search.addTarget("*");

		return search;
	}

}

package com.weltaza.astro.filesystem.index;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.index.FileIndexDatabase.IndexSchema.IndexColumn;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.search.SearchCallback;
import com.weltaza.astro.search.SearchRoots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import unnamed.AppLog;

/**
 * Provides access to read / write to the file index {@link FileIndexDatabase}. 
 */
public final class FileIndexer implements Handler.Callback {

	/**
	 * Marks children as deleted instead of deleting them, so replaceChildren can insert the
	 * current list before purging.
	 */
	private static final String markChildrenDeletedQuery = 
		"UPDATE file_index SET " + IndexColumn.DELETED.name + "=1 WHERE " + IndexColumn.PARENT.name + "=? AND " + IndexColumn.URI.name + "!=?";
	private static final String purgeDeletedQuery =
		"DELETE FROM file_index WHERE " + IndexColumn.DELETED.name + "=1;";
	
	private static FileIndexer instance;
	
	private final ArrayList<FileInfo> pendingFiles = Lists.newArrayListWithExpectedSize(1000);
	private final FileIndexDatabase database;
	private final Handler handler;
	
	/**
	 * Gets a reference to the singleton {@link FileIndexer} instance. 
	 * 
	 * @return A reference to the singleton {@link FileIndexer} instance.
	 */
	public static FileIndexer getInstance() {
		// TODO : Should this be synchronized?
		if (instance == null)
			instance = new FileIndexer();
		return instance;
	}

	/**
	 * Needs the application instance and its background thread to exist before the first
	 * getInstance call.
	 */
	private FileIndexer() {
		database = new FileIndexDatabase(ASTRO.getInstance());
		handler = new Handler(ASTRO.getInstance().getBackgroundThread().getLooper(), this);
	}
	
	/**
	 * Returns the {@link FileInfo}s that are associated with the provided {@link Uri}s.
	 * 
	 * @param uris These are the {@link Uri}s of the {@link FileInfo}s to be fetched
	 * @return An {@link ArrayList} of {@link FileInfo} objects. Empty list on error
	 */
	public ArrayList<FileInfo> queryByUris(Collection<Uri> uris) {
		try {
			StringBuilder query = new StringBuilder(100);
			query.append("SELECT * FROM file_index WHERE ");
			// Adds one placeholder per URI, matching the args array below in size and order.
			IndexUtil.appendUriIn(query, uris.size());
			String[] args = new String[uris.size()];
			int i = 0;
			for (Uri uri : uris) {
				args[i++] = uri.toString();
			}
			
			ArrayList<FileInfo> results = null;
			try (Cursor cursor = database.getReadableDatabase().rawQuery(query.toString(), args)) {
				results = IndexUtil.readFileInfos(cursor, null);
			}
			// Returns whatever readFileInfo produced; any exception falls through to the empty
			// list.
			return results;
		}
		catch (Exception e) {
			AppLog.warn(this, e, "Exception while trying to search");
		}
		// Errors give an empty list, so callers cannot tell a failure from no matches.
		return Lists.newArrayListWithCapacity(0);
	}
	
	/**
	 * Returns a {@link ArrayList} of {@link FileInfo} objects associated with files matching given the 
	 * criteria.
	 * 
	 * @param searchRoots Defines the scope of the search
	 * @param sort The ISort object to sort the order of the returned objects
	 * @param searchCallback Used to build and limit the query
	 * @param listener Interface for sending results to the user
	 * @return An {@link ArrayList} of {@link FileInfo} objects based on the search result. Empty list on error.
	 */
	public ArrayList<FileInfo> search(SearchRoots searchRoots, ISort sort, SearchCallback searchCallback, IndexListener listener) {
		try {
			AppLog.verbose("IndexProvider", "Searching on index");
			ArrayList<FileInfo> results = null;
			
			try (Cursor cursor = queryForSearch(searchRoots, sort, searchCallback)) {
				AppLog.verbose("IndexProvider", "Converting cursor to FileInfo");
				results = IndexUtil.readFileInfos(cursor, listener);
			} finally {
				AppLog.verbose("IndexProvider", "Finished index search");
			}
			
			return results;
		}
		catch (Exception e) {				
			AppLog.warn(this, e, "Exception while trying to search");
		}
		return Lists.newArrayListWithCapacity(0);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryForSearch(SearchRoots searchRoots, ISort sort, SearchCallback searchCallback) {
		// Generate the WHERE clause that should query the index table
		Pair<StringBuilder, ArrayList<String>> queryPair = IndexUtil.buildSearchQuery(searchRoots, searchCallback);
		AppLog.debug("IndexProvider", "Created query ", queryPair.first, " with selection args ", queryPair.second, " from search ", searchRoots);
		IndexUtil.appendOrderBy(queryPair.first, sort);
		// The order clause is appended before the limit, as SQL requires.
		IndexUtil.appendLimit(queryPair.first, searchCallback);
		
		// Populate the selection arguments
		String[] selectionArgs = new String[queryPair.second.size()];
		queryPair.second.toArray(selectionArgs);
		
		AppLog.debug("IndexProvider", "Performing query ", queryPair.first, " with selection args ", queryPair.second);
		return database.getReadableDatabase().rawQuery(queryPair.first.toString(), selectionArgs);
	}
	
	public void queueInsert(FileInfo info) {
		// The message code must match the case in handleMessage; queued work runs on the
		// background thread's looper, not on the caller's thread.
		Message message = handler.obtainMessage(-231143447, info);
		handler.sendMessage(message);
	}
	
	public void queueChildren(Uri uri, List<FileInfo> files) {
		// The list is read later on the background thread, so the caller should not change it
		// after queuing.
		Message message = handler.obtainMessage(-185732761, Pair.create(uri, files));
		handler.sendMessage(message);
	}
	
	private void insertBatch(List<FileInfo> files) {
		try {
			int numFiles = files.size();
			AppLog.debug("IndexProvider", "Inserting ", numFiles, " files");
			
			ArrayList records = Lists.newArrayListWithCapacity(numFiles);
			for (FileInfo info : files) {
				records.add(IndexUtil.createIndexRecord(info));
			}
			database.insertRows(records);
		}
		catch (Exception e) {
			AppLog.error(this, e, "Error encountered while trying to insert file into index");
		}
	}
	
	private void replaceChildren(Uri parentUri, List<FileInfo> children) {
		try {
			int numChildren = children.size();
			AppLog.verbose("IndexProvider", "Indexing ", numChildren, " children for file ", parentUri);
			
			// Perform all of these changes in a single transaction
			database.getWritableDatabase().beginTransactionNonExclusive();
			try {
				// Mark every file with this parent, other than the parent itself, as deleted
				database.executeUpdate(markChildrenDeletedQuery, Arrays.asList(parentUri, parentUri));
				
				// Insert the current children
				if (numChildren > 0) {
					ArrayList records = Lists.newArrayListWithCapacity(numChildren);
					for (FileInfo info : children) {
						records.add(IndexUtil.createIndexRecord(info));
					}
					database.insertRows(records);
				}
				
				// Remove files marked as deleted
				purgeDeleted();
				
				database.getWritableDatabase().setTransactionSuccessful();
			} finally {
				// Without setTransactionSuccessful having run, endTransaction rolls back the mark,
				// insert and purge together.
				database.getWritableDatabase().endTransaction();
			}
		}
		catch (Exception e) {
			AppLog.error(this, e, "Error while trying to insert children into index");
		}
	}
	
	private void purgeDeleted() {
		int deleted = database.executeUpdate(purgeDeletedQuery, ImmutableSet.of());
		AppLog.debug("IndexProvider", "Deleted ", deleted, " entries");
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the background looper; pendingFiles is only touched here, so it needs no
		// locking.
		switch (msg.what) {
		// Single file insert, batched
		case -231143447:
			pendingFiles.add((FileInfo) msg.obj);

			// Flushes when the pending list reaches 1000 or when no more single-insert messages
			// are queued, so a burst of inserts is written in one batch and a lone insert is never
			// left waiting.
			if ((pendingFiles.size() >= 1000 || !handler.hasMessages(-231143447))) {
				AppLog.info("IndexProvider", "Performing batch insert of files");
				insertBatch(pendingFiles);
				AppLog.info("IndexProvider", "Finished batch insert of files");
				// Cleared only after insertBatch returns; insertBatch catches its own exceptions,
				// so a failed batch is dropped, not retried.
				pendingFiles.clear();
			}
			break;
		// Replace the children of a parent
		case -185732761: {
			Pair<Uri, List<FileInfo>> pair = (Pair<Uri, List<FileInfo>>) msg.obj;
			replaceChildren(pair.first, pair.second);
			break;
		}
		default:
			break;
		}
		// Returning false leaves further handling to the Handler's own handleMessage.
		return false;
	}
	
	/**
	 * Resets the underlying {@link FileIndexDatabase}. 
	 */
	public void closeDatabase() {
		database.reset();
	}
	
	/**
	 * Counts the number of entries in the file index.
	 * 
	 * @return The number of entries in the file  index. 0 for an error.
	 */
	public int countEntries() {
		try {
			// A null cursor is treated as zero entries; the cursor is not closed if getInt throws.
			Cursor cursor = database.getWritableDatabase().rawQuery(
					"SELECT count(*) FROM file_index", null);
			if (cursor == null)
				return 0;

			// A count query always returns one row, so the result of moveToFirst is not checked.
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			return count;
		}
		catch (Exception e) {
			AppLog.error(this, e);
		}
		return 0;
	}

	/**
	 * Listener interface for the search method to send results. 
	 */
	public interface IndexListener {
		/**
		 * Receives a batch of {@link FileInfo} objects.
		 * @param batch The batch of objects to send in a single message
		 */
		void onResults(List<FileInfo> batch);
	}
	
}

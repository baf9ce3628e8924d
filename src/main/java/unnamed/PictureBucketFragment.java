/*
 * Shows the media buckets under one directory uri in a grid, and opens a filtered file panel when
 * a bucket is tapped. newInstance stores the uri as an argument, and onActivityCreated parses it,
 * picks images or videos from its authority, sets up the action bar and starts a loader.
 * BucketLoader queries PictureStore.getBuckets on a background thread, and BucketLoaderCallbacks
 * hand the resulting FileCursor to the PictureAdapter, clearing it on reset. onItemClick reads the
 * tapped row, finds the bucket's folder from its thumbnail id and shows a SearchShortcut2 for that
 * folder. onCreateView must run before onActivityCreated, because gridView is assigned there.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.gui.filepanel.PanelFragment;
import com.weltaza.astro.gui.filepanel.ViewTypeFilePanelFragment;
import com.weltaza.astro.gui.widget.ViewModeSwitcher;
import com.weltaza.astro.preference.ViewPrefs.ViewMode;
import com.weltaza.astro.util.UriUtils;

public class PictureBucketFragment extends com.weltaza.astro.gui.filepanel.PanelFragment implements AdapterView.OnItemClickListener {
	/**
	 * Picked in onActivityCreated from the uri authority; it sets the action bar title and the
	 * file category of the search that opens.
	 */
	public enum MediaType {
		IMAGES, VIDEOS;
	}

	GridView gridView;
	PictureAdapter adapter;
	Uri directoryUri;
	MediaType mediaType;

	public static PictureBucketFragment newInstance(Uri startingUri) {
		PictureBucketFragment pictureFragment = new PictureBucketFragment();

		Bundle arguments = new Bundle();
		// Kept as a string under the key "uri", which onActivityCreated reads back and parses.
		arguments.putString("uri", startingUri.toString());
		pictureFragment.setArguments(arguments);

		return pictureFragment;

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// currentSearch comes from the parent panel; its view type is forced to grid before any
		// view exists.
		this.currentSearch.getViewOptions().setViewType(ViewMode.GRID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug(this, "onCreateView");
		gridView = (GridView) inflater.inflate(R.layout.file_panel_picturebucket,
				container, false);
		gridView.setOnItemClickListener(this);
		return gridView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		AppLog.debug(this, "onActivityCreate");
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before initLoader, because the loader callbacks call
		// adapter.setCursor.
		adapter = new PictureAdapter(getActivity());

		gridView.setAdapter(adapter);
		String uriString = getArguments().getString("uri");

		if (uriString == null) {
			AppLog.error(this, "MISSING ARG:", "uri");
		}
		directoryUri = Uri.parse(uriString);

		// Only the authority "pictures" gives IMAGES; any other authority gives VIDEOS.
		if (directoryUri.getAuthority().equals("pictures")) {
			mediaType = MediaType.IMAGES;
		} else {
			mediaType = MediaType.VIDEOS;
		}

		ActionBar actionBar = getAstroActivity().getSupportActionBar();

		// setDisplayOptions replaces every display flag, leaving only show-home and home-as-up.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setIcon(R.drawable.up_arrow_icon_light);
		actionBar.setDisplayShowTitleEnabled(true);

		int stringId = mediaType == MediaType.VIDEOS ? R.string.videos
				: R.string.pictures;
		actionBar.setTitle(stringId);

		// initLoader with a fixed id reuses a loader that already has this id and hands its
		// existing data to the new callbacks; BucketLoader reads directoryUri, which is already
		// set above.
		getLoaderManager().initLoader(2489238, null, new BucketLoaderCallbacks());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		AppLog.debug(this, "onItemClick position:", position);
		Uri dataUri;
		Uri parentUri;
		SearchShortcut2 newSearch;
		Bundle args;
		ViewTypeFilePanelFragment searchResultsFragment;

		// Columns are read at once because getItem returns the shared cursor, just moved to this
		// row.
		Cursor cursor = (Cursor) adapter.getItem(position);
		String labelStr = cursor.getString(1);
		String uri = cursor.getString(2);
		String thumbString = cursor.getString(4);
		// A row with no thumbnail column is ignored, so tapping it does nothing.
		if (thumbString == null) {
			return;
		}
		Uri thumb = Uri.parse(thumbString);

		// thumbId and imageId hold the same value: for a thumbnail uri ending in /42, both are
		// "42".
		String thumbId = thumb.getLastPathSegment();
		String imageId= Uri.parse(thumbString).getLastPathSegment();
		AppLog.debug(this, "onItemClick labelStr:", labelStr, "  uri:",
				uri, "  thumb:", thumbString, "  imageId:", imageId);
		// The id is turned into a file uri, and its parent folder becomes the location the new
		// search shows.
		dataUri = PictureStore.getFileUriForBucket(getActivity(), thumbId);
		parentUri = UriUtils.getParentUri(dataUri);

		AppLog.debug(this, "dataUri:", dataUri, "  parentUri:", parentUri);

		// The search shows the bucket's folder as a grid under the bucket label, without hidden
		// files, not editable, newest first and with directories first.
		newSearch = new SearchShortcut2(LocationConstants.ShortcutType.USER_SEARCH);

		newSearch.getViewOptions().setViewType(ViewMode.GRID);
		newSearch.setUri(parentUri);
		newSearch.setLabelName(labelStr);
		if (mediaType.equals(MediaType.VIDEOS)) {
			newSearch.setFileCategory(FileCategories.VIDEOS);
		} else {
			newSearch.setFileCategory(FileCategories.PICTURES);
		}
		newSearch.getViewOptions().setShowHiddenFiles(false);
		newSearch.setEditable(false);

		newSearch.getViewOptions().setSortType(ISort.SortType.DATE);
		newSearch.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);

		newSearch.getViewOptions().setShowDirFirst(true);

		args = new Bundle();
		// The shortcut goes as a Parcelable under "attributes" to the results fragment, and is
		// also passed straight to showFragment.
		args.putParcelable("attributes", newSearch);

		searchResultsFragment = ViewTypeFilePanelFragment.newInstance(ViewModeSwitcher.ViewMode.GRID);
		searchResultsFragment.setArguments(args);
		FileOpenHelper.showFragment((AstroActivity) getActivity(), newSearch,
				true, searchResultsFragment);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		AppLog.debug(this, "onCreateOptionsMenu");
		// Removes every item already in the menu, so this panel shows no options.
		menu.clear();
	}

	/**
	 * Raw loader callbacks. The loaded data is cast to FileCursor before the adapter gets it.
	 */
	class BucketLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		@Override
		public void onLoadFinished(Loader loader,
				Object data) {
			// The raw callback type gives Object, and BucketLoader always yields the FileCursor
			// from queryPictures, so this cast holds.
			deliverData(loader, (FileCursor) data);
		}

		@Override
		public Loader<FileCursor> onCreateLoader(int id,
				Bundle args) {
			AppLog.debug(this, "onCreateLoader");
			// The loader gets the directoryUri in force when it is created; a later change to the
			// field doesn't reach it.
			return new BucketLoader(getActivity(), directoryUri);
		}

		public void deliverData(Loader<FileCursor> loader,
				FileCursor data) {
			AppLog.debug(this, "onLoadFinished data:", data);
			adapter.setCursor(data);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// On reset the adapter drops the cursor, so the grid stops reading data the loader no
			// longer owns.
			adapter.setCursor(null);
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public Optional<Uri> getSelectedUri() {
		AppLog.debug(this, "getCurrentDirectory");
		// Optional.of throws NullPointerException on null, so this must not be called before
		// onActivityCreated has set directoryUri.
		return Optional.of(directoryUri);
	}

	public static class BucketLoader extends AsyncTaskLoader {

		Uri targetUri;

		@Override
		public Object loadInBackground() {
			// AsyncTaskLoader runs this off the main thread, and its result reaches
			// onLoadFinished.
			return queryPictures();
		}

		BucketLoader(Context context, Uri target) {
			super(context);
			targetUri = target;
		}

		@Override
		public void onStartLoading() {
			AppLog.debug(this, "onStartLoading");
			// forceLoad runs on every start, so buckets are queried again each time the loader
			// starts and no earlier result is kept.
			forceLoad();
		}

		/**
		 * loader to load query in background
		 */
		public FileCursor queryPictures() {
			FileCursor cursor;

			AppLog.debug(this, "loadInBackground target:", targetUri);

			// Queries every bucket under the target uri, with no selection, arguments or sort
			// order.
			cursor = PictureStore.getBuckets(getContext(), targetUri, null, null, null);
			return cursor;
		}

	}

	@Override
	public void startPendingOperation(PanelFragment fragment) {
		// Only logs an error; no operation is started.
		AppLog.error(this, "pasteFiles not implemented");
		
	}

	@Override
	public Optional<PanelShortcut> getCurrentSearch() {
		return null;
	}

}

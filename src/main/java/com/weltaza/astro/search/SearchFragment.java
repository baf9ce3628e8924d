/*
 * Runs the search screen: a SearchView in the action bar over a two-tab pager for locations and
 * options. Each change to the query text rebuilds one reused SearchShortcut2 from the query and
 * both tabs and hands it to the app's local index content provider, so results follow typing. A
 * submit builds a fresh shortcut the same way and attaches its extras to the search the SearchView
 * launches. onStop serializes the query and tab settings into shared preferences under
 * "current_search"; onCreate reads that back and onCreateOptionsMenu applies it once the
 * SearchView exists.
 */
package com.weltaza.astro.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.AstroUtils;

import java.util.List;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.LocationConstants;
import unnamed.SearchShortcut2;
import unnamed.SelectionFragment;
import unnamed.ShortcutManager;
import unnamed.ShortcutParser;
import unnamed.TitleProvider;

public class SearchFragment extends SelectionFragment implements TitleProvider {

	private SearchView searchView;
	private String savedSearchString = null;
	/**
	 * Looked up on first search; stays null when the provider does not run in this process.
	 */
	private SearchContentProvider indexProvider;
	/**
	 * Live-search settings, created once and then rewritten in place by each prepareSearch call.
	 */
	private SearchShortcut2 searchSettings;

	/**
	 * Creates a new SearchFragment for the given location and adds it to the activity.
	 * @param activity
	 * @param uri
	 */
	public static void show(AstroActivity activity, Uri uri) {
		final SearchFragment fragment = new SearchFragment();
		// Without a uri no arguments are set, so LocationsFragment gets no localUri and no "this
		// location only" row, and OptionsFragment has nothing to restore.
		if (uri != null) {
			final Bundle args = new Bundle();
			args.putParcelable("localUri", uri);
			fragment.setArguments(args);
		}
		activity.addFragment(fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug(this, "onCreate savedInstanceState: ", savedInstanceState);
		super.onCreate(savedInstanceState);

		// tell the fragment manager we have a menu
		setHasOptionsMenu(true);

		savedSearchString = ViewPrefs.sharedPrefs.getString("current_search", null);
		AppLog.debug(this, "onCreate savedSeearchString:", savedSearchString);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*
		 * Inflate the layout for this fragment
		 */
		View v = inflater.inflate(R.layout.search_view, container, false);
		ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager);
		// This fragment's arguments Bundle is handed to both tabs, so anything later put into it
		// is what they read.
		viewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager(),
				getContext(), getArguments()));
		TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// The tabs made by setupWithViewPager are replaced by two fixed tabs titled here.
		tabLayout.removeAllTabs();

		tabLayout.addTab(tabLayout.newTab().setText(R.string.locations)); // Locations

		tabLayout.addTab(tabLayout.newTab().setText(R.string.options)); // Options

		ActionBar actionBar = getHostActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		AppLog.debug(this, "onCreateView saved:", savedInstanceState);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() instanceof MainActivity2) {
			((MainActivity2) getActivity()).setBannerVisible(false);
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		AppLog.info(this, "onStop");

		saveSearchState();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		AppLog.info(this, "onCreateOptionsMenu");
		inflater.inflate(R.menu.search_menu, menu);

		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = new SearchView(getActivity());

		SearchManager searchManager =
				(SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo searchableInfo =
				searchManager.getSearchableInfo(getActivity().getComponentName());
		searchView.setSearchableInfo(searchableInfo);
		searchView.setIconifiedByDefault(false);
		MenuItemCompat.setActionView(searchItem, searchView);
		MenuItemCompat.setShowAsAction(
				searchItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint(getString(R.string.enter_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String query) {
				AppLog.debug(this, "onQueryTextChange query:", query);
				runContentProviderSearch(query);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				AppLog.debug(this, "onQueryTextSubmit query:", query);

				final SearchShortcut2 ss = new SearchShortcut2(LocationConstants.ShortcutType.USER_SEARCH);
				ss.setIconType(LocationTypes.LocationType.SEARCH);
				prepareSearch(ss, query);
				// Only attaches extras; returning false lets the SearchView launch its own search
				// carrying that data.
				searchView.setAppSearchData(ss.getExtras());

				return false;
			}
		});

		ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_go_btn);
		searchButton.setImageResource(R.drawable.ic_search);
		LinearLayout searchArea = (LinearLayout) searchView.findViewById(R.id.submit_area);
		searchArea.setBackgroundResource(R.drawable.nothing_1x1);
		LinearLayout editFrame = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
		editFrame.removeViewAt(0);

		// Restoring waits until the SearchView exists, since applyRestoredSearch writes the query
		// into it.
		if (savedSearchString != null) {
			restoreSearchState(savedSearchString);
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		AppLog.debug(this, "onPrepareOptionsMenu savedSearch:", savedSearchString);

		// Runs a wildcard search when the menu is prepared with no text entered, so the results list
		// shows index contents before any text is typed; otherwise the entered query is rerun.
		final String query = searchView == null ? "" : searchView.getQuery().toString();
		runContentProviderSearch(query.length() == 0 ? "*" : query);

	}

	public static void clearSavedSearch() {
		ViewPrefs.sharedPrefs.edit().remove("current_search").commit();
	}

	private void prepareSearch(SearchShortcut2 ss, String input) {
		// Wraps the query in wildcards, so "cat" becomes "*cat*"; applyRestoredSearch strips them
		// again.
		String searchStr = "*" + input + "*";
		ss.setNameInclude(searchStr);
		ss.setFileCategory(FileCategories.DIRECTORY);
		ss.setLabelName(input);
		ss.setLabelName(input);
		ss.getViewOptions().setViewType(ViewPrefs.ViewMode.GROUPS);

		// look up the locations/options tabs among the child fragments
		final List<Fragment> frags = getChildFragmentManager().getFragments();
		OptionsFragment optFrag = null;
		LocationsFragment locFrag = null;

		if (frags != null) {
			for (Fragment f : frags) {
				if (f instanceof LocationsFragment) {
					locFrag = (LocationsFragment) f;
				}
				if (f instanceof OptionsFragment) {
					optFrag = (OptionsFragment) f;
				}
			}
		}

		if (locFrag != null) {
			locFrag.applyToSearch(ss);
		} else {
			AppLog.info(this, "prepareSearch locFrag is null");
			addDefaultLocations(ss);

		}

		if (optFrag != null) {
			optFrag.applyOptions(ss);
		} else {
			AppLog.info(this, "prepareSearch optFrag is null");

		}
	}

	/*
	 * Update the search results list with the contents of the search content provider for the filter string we
	 * have.
	 */
	private void runContentProviderSearch(String query) {
		if (indexProvider == null) {
			// The provider authority is the package name plus ".index"; getLocalContentProvider
			// returns the provider object only when it runs in this process.
			final String name = getActivity().getPackageName() + ".index";
			AppLog.info(this, "updateContentProviderSearch name: " + name);
			indexProvider = (SearchContentProvider) getActivity().getContentResolver()
					.acquireContentProviderClient(name).getLocalContentProvider();
		}

		if (indexProvider != null) {

			// Set once: newest first, no hidden files, directories not listed first, at most 100
			// results, then the shared default filters.
			if (searchSettings == null) {
				searchSettings = new SearchShortcut2(LocationConstants.ShortcutType.USER_SEARCH);
				searchSettings.getViewOptions().setShowDirFirst(false);
				searchSettings.getViewOptions().setSortType(ISort.SortType.DATE);
				searchSettings.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);

				searchSettings.getViewOptions().setShowHiddenFiles(false);
				searchSettings.setLimit(100);

				ShortcutManager.applyDefaultFilters(searchSettings);
			}

			prepareSearch(searchSettings, query);

			indexProvider.setShortcut(searchSettings);

		}
	}

	/**
	 * Used when the Locations tab has not been created; an empty preference array adds no targets.
	 */
	private void addDefaultLocations(SearchShortcut2 ss) {
		Uri[] locs = AstroUtils.getPreferenceUris();
		for (Uri loc : locs) {
			ss.addTargetUri(loc);
		}

	}

	private void saveSearchState() {
		// With no menu built there is no query to save, and any earlier saved search stays.
		if (searchView == null) {
			return;
		}

		final String searchStr = searchView.getQuery().toString();
		// A new shortcut rather than the live-search field, so saving leaves the provider's
		// settings alone; toString gives the form ShortcutParser.fromString reads back.
		final SearchShortcut2 searchSettings = new SearchShortcut2(LocationConstants.ShortcutType.USER_SEARCH);
		prepareSearch(searchSettings, searchStr);

		AppLog.debug(this, "saveSearchState ss:", searchSettings.toString());

		ViewPrefs.sharedPrefs.edit().putString("current_search", searchSettings.toString())
				.commit();
	}

	private void restoreSearchState(String searchStr) {
		AppLog.debug(this, "restoreSearchState  searchStr:", searchStr);
		if (searchStr == null) {
			return;
		}

		final SearchShortcut2 ss = (SearchShortcut2) ShortcutParser.fromString(searchStr);
		applyRestoredSearch(ss);
	}

	private void applyRestoredSearch(SearchShortcut2 ss) {
		AppLog.debug(this, "restoreSearchState  ss:", ss.toString());

		// Puts the search into the Bundle shared with both tabs, where OptionsFragment looks for
		// it under the same key.
		if (getArguments() != null) {
			getArguments().putString("current_search", ss.toString());
		}

		List<String> searchTerms = ss.getNameIncludes();
		// Only the first name pattern is used; a search with no name list restores no query text.
		String searchFor = searchTerms == null ? null : searchTerms.get(0);

		if (searchFor != null) {
			// strip the wildcards added by prepareSearch
			searchFor = AstroUtils.removePrefix(searchFor, "*");
			searchFor = AstroUtils.removeSuffix(searchFor, "*");

			// false sets the text without submitting it.
			searchView.setQuery(searchFor, false);
		}
	}

	@Override
	public String getTitle() {
		return "SearchFragment";
	}
}

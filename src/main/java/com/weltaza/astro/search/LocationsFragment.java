package com.weltaza.astro.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppLog;
import unnamed.LocationConstants;
import unnamed.PanelShortcut;
import unnamed.SearchShortcut2;
import unnamed.SelectionFragment;
import unnamed.ShortcutManager;

/**
 * Locations tab; the selection outlives its view through the selectedItems field and the saved
 * instance state.
 */
public class LocationsFragment extends SelectionFragment {

    private LocationsAdapter adapter2;
	private ArrayList<PanelShortcut> selectedItems;

	private Uri localUri;

	/*
	 * Placeholder uri for the "this location only" row.
	 */
	protected static final Uri thisLocationUri = UriUtils.parseUri("local_uri");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug(this, "onCreate savedInstanceState: ", savedInstanceState);

		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null) {
			localUri = (Uri) args.getParcelable("localUri");
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*
		 * Inflate the layout for this fragment
		 */
		View v = inflater.inflate(R.layout.search_tab_locations, container, false);

        adapter2 = new LocationsAdapter(localUri);
        final RecyclerView listView = (RecyclerView) v.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		listView.setAdapter(adapter2);

        // Rows must be loaded before a selection is applied to them.
        loadTargets();

        // See if we need to add in any of our restored selected items that might have been saved prior
        // to destroy
        if (savedInstanceState != null) {
            selectedItems = savedInstanceState.getParcelableArrayList("selected_items");
        }

        // If we have selected items (due to restoration) or we've previously saved selected items before
        // we navigated away from this fragment, display those items.
        // Otherwise, default to the default selections for searching
        if (selectedItems != null) {
            adapter2.selectItems(selectedItems);

        } else {
            loadDefaultTargets();
        }


		return v;

	}

	@Override
	public void onPause() {
		super.onPause();

        // Captured on pause so onSaveInstanceState and a recreated view both see the latest
        // choice.
        selectedItems = new ArrayList<>(adapter2.getSelectedItems());
		// Saved as the default search targets, which loadDefaultTargets and the searches read.
		AstroUtils.setPreferenceUris(adapter2.getSelectedUris());
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("selected_items", selectedItems);
	}

	public void applyToSearch(SearchShortcut2 ss) {
		// Replaces, not merges, any locations already on ss.
		ss.clearTargets();
		ss.addTargetUris(adapter2.getSelectedUris());
	}

	/*
	 * Load this tab with the user's chosen default search locations.
	 */
	public void loadDefaultTargets() {

		AppLog.info(this, "loadDefaultSearchTargets");

		final Uri[] uris = AstroUtils.getPreferenceUris();

        adapter2.clearSelection();
        adapter2.addUris(Arrays.asList(uris));

	}

	private void loadTargets() {

		final ArrayList<PanelShortcut> shortcuts = new ArrayList<PanelShortcut>();
		if (localUri != null) {
			// Placeholder row added only when a location was passed in, keeping it at position 0
			// as the adapter expects.
			PanelShortcut ps = new PanelShortcut(LocationsFragment.thisLocationUri);
			final String thisLocationTitle = getActivity().getString(R.string.this_location_only);
			ps.setLabelName(thisLocationTitle);
			shortcuts.add(ps);
		}

		// add in the local shortcuts
		shortcuts.addAll(ShortcutManager.getSortedLocalLocations(getActivity()));

		// then add in the rest of the locations
		for (final PanelShortcut ps : ShortcutManager.getLocationsOnly()) {
			// DEFAULT shortcuts and bookmarks that are not directories are skipped, since only
			// folders can be searched.
			if (ps.hasAnyCategory(new LocationConstants.ShortcutType[]{LocationConstants.ShortcutType.DEFAULT})
					|| (ps.hasCategory(LocationConstants.ShortcutType.NAV_BOOKMARK) && ps
					.getIconTypeOr(LocationTypes.LocationType.FILE) != LocationTypes.LocationType.DIR)) {
				continue;
			}
			shortcuts.add(ps);
		}

        adapter2.addAll(shortcuts);
	}
}

/*
 * Base fragment for location panels. onCreate picks the panel's shortcut once, in a fixed order:
 * saved state, then the "attributes" argument, then a SearchShortcut built from the "uri"
 * argument. onSaveInstanceState writes it back. getLocation, getShortcut and getOptionalShortcut
 * all hand out that same currentSearch field. The hosting MainActivity2 is kept only between
 * onAttach and onDetach. The selection, refresh and listing hooks do nothing here and are left for
 * subclasses to override.
 */
package com.weltaza.astro.gui.filepanel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.common.base.Optional;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.filesystem.FileInfo;

import java.util.Collections;
import java.util.List;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.LocationConstants;
import unnamed.PanelShortcut;
import unnamed.SearchShortcut;

/**
 * Base of the panels that show a location. The panel's shortcut comes in the arguments under
 * "attributes" (or, for a panel started from a bare uri, under "uri") and is kept in the saved
 * state under the same key.
 */
public abstract class PanelFragment extends BaseFilePanelFragment {

	/**
	 * Receives the shortcut a FilterDialog has edited.
	 */
	public interface FilterListener {
		void onFilterApplied(PanelShortcut attributes);
	}

	protected PanelShortcut currentSearch;

	/**
	 * The hosting activity when it is the main activity, otherwise null.
	 */
	protected MainActivity2 mainActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MainActivity2) {
			mainActivity = (MainActivity2) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared here so a detached fragment holds no reference to the activity; callers must
		// check mainActivity for null.
		mainActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state is read first, so a recreated fragment gets back the shortcut it saved
		// rather than the one in its original arguments.
		if (savedInstanceState != null) {
			currentSearch = savedInstanceState.getParcelable("attributes");
		}
		Bundle args = getArguments();
		if (currentSearch == null && args != null) {
			currentSearch = args.getParcelable("attributes");
			// A bare "uri" string is used only when no parcelled shortcut was given; with neither,
			// currentSearch stays null.
			if (currentSearch == null && args.getString("uri") != null) {
				currentSearch = new SearchShortcut(Uri.parse(args.getString("uri")));
			}
		}
		AppLog.debug(this, "onCreate shortcut:", currentSearch);
		// currentSearch is set before super.onCreate is called, so anything the base class does in
		// onCreate that reaches getShortcut finds it.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This may write null when no shortcut was found; onCreate then sees null in the saved
		// state and falls back to the arguments again.
		outState.putParcelable("attributes", currentSearch);
	}

	public AstroActivity getAstroActivity() {
		// The cast is unchecked: it throws ClassCastException when the host is not an
		// AstroActivity, and returns null when the fragment is detached.
		return (AstroActivity) getActivity();
	}

	public LocationConstants getLocation() {
		return currentSearch;
	}

	public PanelShortcut getShortcut() {
		return currentSearch;
	}

	public Optional<PanelShortcut> getOptionalShortcut() {
		// Absent when onCreate resolved no shortcut.
		return Optional.fromNullable(currentSearch);
	}

	/**
	 * The folder the panel shows, when it shows exactly one.
	 */
	public abstract Optional<Uri> getSelectedUri();

	public abstract Optional<PanelShortcut> getCurrentSearch();

	/**
	 * Runs the pending copy or move (PendingFileOp) into this panel's folder.
	 */
	public abstract void startPendingOperation(PanelFragment panelFragment);

	/**
	 * Panels that list files return the selected ones; the base has no selection.
	 */
	public List<FileInfo> getSelectedFiles() {
		return Collections.emptyList();
	}

	public boolean canSelectAll() {
		return false;
	}

	public boolean isAllSelected() {
		return false;
	}

	public void setAllSelected(boolean selected) {
	}

	/**
	 * Starts or ends the action mode; ending it clears the selection.
	 */
	public void setSelectionMode(boolean active) {
		setActionMode(active);
	}

	/**
	 * Loads the listing again; panels that list files override these.
	 */
	public void refresh(boolean resetSelections) {
	}

	public void reloadListing() {
	}

	/**
	 * Applies changed view options to what is shown.
	 */
	public void refreshPanel() {
	}

	public void setLoading(boolean loading) {
		View view = getView();
		// getView is null before the view exists and after it is destroyed; a layout without the
		// progress view is tolerated as well.
		View progress = view == null ? null : view.findViewById(com.weltaza.astro.R.id.progress);
		if (progress != null) {
			progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	public void showMessage(int resId, boolean keepRefreshing) {
		showEmptyState(resId, keepRefreshing);
	}

	protected void handleError(String message, Exception e) {
		AppLog.error(this, message, e);
		// String.valueOf turns a null exception message into the text "null" instead of failing.
		showMessage(message, String.valueOf(e.getMessage()));
	}
}

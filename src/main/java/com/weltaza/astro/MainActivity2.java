/*
 * Builds the main screen, routes incoming intents and manages chrome shared by the screens in its
 * content area. onCreate wires the views and, on a fresh start only, shows the home screen,
 * handles the launch intent and checks the rate prompt. onNewIntent sends later intents through
 * the same handleIntent. Screens register back-press listeners, push breadcrumbs and drive the
 * view-mode switch through this activity. replaceFragment and a back press clear the breadcrumb
 * list, so each screen sets its own.
 */
package com.weltaza.astro;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.drawer.NavigationDrawer;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.gui.widget.ActionModeListener;
import com.weltaza.astro.gui.widget.SelectionModeListener;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.preference.AppOpenTracker;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.BreadcrumbAdapter;
import unnamed.BreadcrumbCallbacks;
import unnamed.BreadcrumbItem;
import unnamed.BreadcrumbUtils;
import unnamed.HomeFragment;
import unnamed.MimeType;
import unnamed.PanelShortcut;
import unnamed.RateAppPromptJob;
import unnamed.RateSmileyDialog;
import unnamed.SearchShortcut;
import unnamed.SelectionHost;
import unnamed.ShortcutParser;

/**
 * The main screen: toolbar, side drawer, a banner and the content area where the home screen and
 * the tools are shown. Also takes the intents that job notifications, file shortcuts, location
 * shortcuts and the USB dialog send to the app.
 */
public class MainActivity2 extends AstroActivity implements SelectionHost, ActionModeListener,
		SelectionModeListener, BreadcrumbCallbacks {

	private static final String TAG = "MainActivity2";

	private NavigationDrawer navigationDrawer;
	private View banner;
	/**
	 * Kept in registration order; onBackPressed walks it from the end, and addBackPressListener
	 * ignores duplicates.
	 */
	private final List<BackPressListener> backPressListeners = new ArrayList<>();
	/**
	 * The model behind breadcrumbBar; the adapter receives a copy each time it changes.
	 */
	private final List<BreadcrumbItem> breadcrumbs = new ArrayList<>();
	private RecyclerView breadcrumbBar;
	private BreadcrumbAdapter breadcrumbAdapter;
	private ImageButton viewModeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupToolbar(R.string.app_name, false);
		navigationDrawer = new NavigationDrawer(this, (DrawerLayout) findViewById(R.id.drawer_layout),
				(NavigationView) findViewById(R.id.navigation_view), toolbar);
		banner = findViewById(R.id.banner);
		viewModeButton = (ImageButton) findViewById(R.id.view_mode_switch);
		breadcrumbBar = (RecyclerView) findViewById(R.id.breadcrumbs);
		breadcrumbBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		breadcrumbAdapter = new BreadcrumbAdapter(this);
		breadcrumbBar.setAdapter(breadcrumbAdapter);
		registerUsbReceiver(true);

		// The home screen is the root of the back stack; a restored activity keeps its fragments.
		if (savedInstanceState == null) {
			replaceFragment(HomeFragment.newInstance(), false);
			// Only the first intent is handled here. A restored activity does not replay it, and
			// later intents arrive through onNewIntent.
			handleIntent(getIntent());
			// Each start counts as an app open, which the rate-the-app rules read.
			AppOpenTracker.getInstance().increment();
			checkRateAppPrompt();
		}
	}

	/**
	 * Asks RateAppPromptJob whether the rate-the-app prompt is due and shows its first step if so.
	 */
	private void checkRateAppPrompt() {
		// The job's result arrives later in onResult, when the activity's state may have changed,
		// hence the checks there.
		new ContextJob<RateAppPromptJob.RateAppResult>(this, RateAppPromptJob.create(getPackageName())) {
			@Override
			protected void onResult(RateAppPromptJob.RateAppResult result) {
				// Showing a DialogFragment after onSaveInstanceState throws IllegalStateException,
				// so a finishing or saved activity skips the prompt. The tag lookup prevents a
				// second dialog when one is already showing.
				if (result != null && result.isPrompted() && !isFinishing() && !isStateSaved()
						&& getSupportFragmentManager().findFragmentByTag("RateTheAppSmiley") == null) {
					RateSmileyDialog.newInstance().show(getSupportFragmentManager(), "RateTheAppSmiley");
				}
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this intent from now on, matching what handleIntent
		// records.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		setCurrentIntent(intent);
		String action = intent.getAction();
		Uri data = intent.getData();
		AppLog.info(TAG, "handleIntent action: " + action + " data: " + data);

		// Job notification URIs use the job scheme; every such intent stops here whatever its
		// action.
		if (data != null && "job".equals(data.getScheme())) {
			JobId jobId = JobId.fromUri(data);
			if (JobDispatcher.ACTION_ERROR.equals(action)) {
				// The error the notification carries goes to the handler registered for its type.
				Object error = intent.getParcelableExtra(JobDispatcher.EXTRA_ERROR);
				// The error may be stored as a Parcelable or as a Serializable extra; the
				// serializable form is tried when no parcelable one is found.
				if (error == null) {
					error = intent.getSerializableExtra(JobDispatcher.EXTRA_ERROR);
				}
				// A missing extra or a value that is not an Exception is dropped with no action.
				if (error instanceof Exception) {
					handleJobException(jobId, (Exception) error);
				}
			} else if (JobDispatcher.ACTION_CANCELED.equals(action)) {
				// The cancel is forwarded to the dispatcher with the job id taken from the URI.
				JobDispatcher.sendCancel(this, jobId);
			}
			// A progress notification (VIEW) only brings the app to the front.
			return;
		}

		if (Intent.ACTION_VIEW.equals(action) && intent.hasExtra("com.weltaza.net.fm.extra_file_path")) {
			// A home-screen shortcut to a file or folder: a folder is opened, a file shows its folder.
			Uri uri = Uri.parse(intent.getStringExtra("com.weltaza.net.fm.extra_file_path"));
			// A missing is_dir_key extra counts as false, so the path is treated as a file.
			if (!intent.getBooleanExtra("is_dir_key", false)) {
				uri = com.weltaza.astro.util.UriUtils.getParentUri(uri);
			}
			SearchShortcut shortcut = new SearchShortcut(uri);
			shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);
			FileOpenHelper.open(this, shortcut);
			return;
		}

		if (Intent.ACTION_VIEW.equals(action) && intent.hasExtra(SearchManager.USER_QUERY)) {
			// A tapped search suggestion (searchable.xml's suggestion action, the indexed file as
			// data, the typed text as the user query) opens its file as a tap on it in a panel does.
			FileOpenHelper.openFile(this, data.getLastPathSegment(), MimeType.fromFileName(data.getPath()), data);
			return;
		}

		// Reached only when neither extra above is present, so plain VIEW and SEARCH intents go to
		// ShortcutParser.
		if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
			// Location, search and recent shortcuts (LocationConstants.toIntent).
			PanelShortcut shortcut = ShortcutParser.fromIntent(intent);
			// An intent ShortcutParser cannot read yields null and is ignored, leaving the current
			// screen in place.
			if (shortcut != null) {
				FileOpenHelper.open(this, shortcut);
			}
		}
		// A confirmed USB device (com.weltaza.astro.action.USB_OTG_DEVICE) and the launcher's
		// plain start show the home screen, whose storage row lists the device.
	}

	public NavigationDrawer getNavigationDrawer() {
		return navigationDrawer;
	}

	public void setBannerVisible(boolean visible) {
		// Uses GONE rather than INVISIBLE, so a hidden banner takes no layout space.
		banner.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void addBackPressListener(BackPressListener listener) {
		// Adding the same listener twice has no effect, so each listener is asked once per press.
		if (!backPressListeners.contains(listener)) {
			backPressListeners.add(listener);
		}
	}

	public void removeBackPressListener(BackPressListener listener) {
		backPressListeners.remove(listener);
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the press, and neither the listeners nor the breadcrumbs are
		// touched.
		if (navigationDrawer.isOpen()) {
			navigationDrawer.close();
			return;
		}
		// The most recently added listener is asked first.
		for (int i = backPressListeners.size() - 1; i >= 0; i--) {
			// The first listener to return true ends the walk; listeners registered earlier than
			// it are never asked.
			if (backPressListeners.get(i).onBackPressed()) {
				return;
			}
		}
		// Breadcrumbs are cleared before going back, so the screen that comes to the front can add
		// its own.
		clearBreadcrumbs();
		super.onBackPressed();
	}

	/**
	 * A new screen in the content area shows its own breadcrumbs: a file panel adds them when it
	 * starts (FilePanelBase.onStart).
	 */
	@Override
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		// Cleared first, so crumbs of the old screen never show over the new one.
		clearBreadcrumbs();
		super.replaceFragment(fragment, addToBackStack);
	}

	private void clearBreadcrumbs() {
		breadcrumbs.clear();
		// Hidden as soon as the list is emptied; addBreadcrumb shows it again once items exist.
		breadcrumbBar.setVisibility(View.GONE);
	}

	public boolean hasBreadcrumbs() {
		return !breadcrumbs.isEmpty();
	}

	public void addBreadcrumb(PanelShortcut shortcut, String path) {
		breadcrumbs.addAll(BreadcrumbUtils.getBreadcrumbItems(shortcut, path));
		// A copy is passed, so later edits to breadcrumbs do not reach the adapter until the next
		// call.
		breadcrumbAdapter.setBreadcrumbs(new ArrayList<>(breadcrumbs));
		// If getBreadcrumbItems adds nothing after a clear, the bar stays hidden.
		breadcrumbBar.setVisibility(hasBreadcrumbs() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isAvailable() {
		// Visible only while breadcrumbs exist, because clearBreadcrumbs and addBreadcrumb are the
		// only places that set the visibility.
		return breadcrumbBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setBreadcrumbsEnabled(boolean enable) {
		// onCrumbSelected checks this flag, so disabling the bar makes taps on crumbs do nothing.
		breadcrumbBar.setEnabled(enable);
	}

	@Override
	public void onCrumbSelected(BreadcrumbItem crumb, int position) {
		// The last crumb is the folder shown.
		if (breadcrumbBar.isEnabled() && position < breadcrumbs.size() - 1) {
			// With crumbs [root, a, b], a tap on root or a opens it; b sits at position 2, which
			// equals size - 1, so a tap on it is ignored.
			BreadcrumbUtils.openBreadcrumb(this, crumb, position);
		}
	}

	@Override
	public void onPathChanged(PanelShortcut shortcut, String path) {
		// A path change rebuilds the crumbs from scratch instead of appending to the old list.
		breadcrumbs.clear();
		addBreadcrumb(shortcut, path);
	}

	@Override
	public void setRetainingSelection(boolean retaining) {
		// The main screen shows one screen at a time, so no selection outlives its screen.
	}

	/**
	 * The drawer is locked while a selection's action mode is shown.
	 */
	@Override
	public void onActionModeToggled(boolean finished) {
		// finished true unlocks the drawer; false locks it closed while the action mode is shown.
		setActionModeEnabled(!finished);
	}

	@Override
	public void setActionModeEnabled(boolean enabled) {
		((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(enabled
				? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * The toolbar's view-mode switch shows for the screen in front unless its mode is NONE.
	 */
	@Override
	public void setSelectionMode(ViewMode mode) {
		// Hiding the switch leaves its icon alone; setViewMode still runs, so the icon matches the
		// mode when the switch shows again.
		viewModeButton.setVisibility(mode == ViewMode.NONE ? View.GONE : View.VISIBLE);
		setViewMode(mode);
	}

	@Override
	public void setViewMode(ViewMode mode) {
		// Every mode other than GRID, including NONE, shows the list icon.
		viewModeButton.setImageResource(mode == ViewMode.GRID ? R.drawable.ic_grid_view : R.drawable.ic_list_view);
	}

	@Override
	public void setOnViewModeClickListener(View.OnClickListener listener) {
		// The button holds one click listener, so each screen that calls this replaces the
		// previous screen's listener.
		viewModeButton.setOnClickListener(listener);
	}
}

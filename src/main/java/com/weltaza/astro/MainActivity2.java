package com.weltaza.astro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.drawer.NavigationDrawer;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.preference.AppOpenTracker;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.HomeFragment;
import unnamed.PanelShortcut;
import unnamed.RateAppPromptJob;
import unnamed.RateSmileyDialog;
import unnamed.SearchShortcut;
import unnamed.ShortcutParser;

/**
 * The main screen: toolbar, side drawer, a banner and the content area where the home screen and
 * the tools are shown. Also takes the intents that job notifications, file shortcuts, location
 * shortcuts and the USB dialog send to the app.
 */
public class MainActivity2 extends AstroActivity {

	private static final String TAG = "MainActivity2";

	private NavigationDrawer navigationDrawer;
	private View banner;
	private final List<BackPressListener> backPressListeners = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupToolbar(R.string.app_name, false);
		navigationDrawer = new NavigationDrawer(this, (DrawerLayout) findViewById(R.id.drawer_layout),
				(NavigationView) findViewById(R.id.navigation_view), toolbar);
		banner = findViewById(R.id.banner);
		registerUsbReceiver(true);

		// The home screen is the root of the back stack; a restored activity keeps its fragments.
		if (savedInstanceState == null) {
			replaceFragment(HomeFragment.newInstance(), false);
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
		new ContextJob<RateAppPromptJob.RateAppResult>(this, RateAppPromptJob.create(getPackageName())) {
			@Override
			protected void onResult(RateAppPromptJob.RateAppResult result) {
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
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		setCurrentIntent(intent);
		String action = intent.getAction();
		Uri data = intent.getData();
		AppLog.info(TAG, "handleIntent action: " + action + " data: " + data);

		if (data != null && "job".equals(data.getScheme())) {
			JobId jobId = JobId.fromUri(data);
			if (JobDispatcher.ACTION_ERROR.equals(action)) {
				// The error the notification carries goes to the handler registered for its type.
				Object error = intent.getParcelableExtra(JobDispatcher.EXTRA_ERROR);
				if (error == null) {
					error = intent.getSerializableExtra(JobDispatcher.EXTRA_ERROR);
				}
				if (error instanceof Exception) {
					handleJobException(jobId, (Exception) error);
				}
			} else if (JobDispatcher.ACTION_CANCELED.equals(action)) {
				JobDispatcher.sendCancel(this, jobId);
			}
			// A progress notification (VIEW) only brings the app to the front.
			return;
		}

		if (Intent.ACTION_VIEW.equals(action) && intent.hasExtra("com.weltaza.net.fm.extra_file_path")) {
			// A home-screen shortcut to a file or folder: a folder is opened, a file shows its folder.
			Uri uri = Uri.parse(intent.getStringExtra("com.weltaza.net.fm.extra_file_path"));
			if (!intent.getBooleanExtra("is_dir_key", false)) {
				uri = com.weltaza.astro.util.UriUtils.getParentUri(uri);
			}
			SearchShortcut shortcut = new SearchShortcut(uri);
			shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);
			FileOpenHelper.open(this, shortcut);
			return;
		}

		if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
			// Location, search and recent shortcuts (LocationConstants.toIntent).
			PanelShortcut shortcut = ShortcutParser.fromIntent(intent);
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
		banner.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void addBackPressListener(BackPressListener listener) {
		if (!backPressListeners.contains(listener)) {
			backPressListeners.add(listener);
		}
	}

	public void removeBackPressListener(BackPressListener listener) {
		backPressListeners.remove(listener);
	}

	@Override
	public void onBackPressed() {
		if (navigationDrawer.isOpen()) {
			navigationDrawer.close();
			return;
		}
		// The most recently added listener is asked first.
		for (int i = backPressListeners.size() - 1; i >= 0; i--) {
			if (backPressListeners.get(i).onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}
}

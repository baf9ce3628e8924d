/*
 * Shared helpers for the Robolectric tests. startDone and startMain put the app past its first
 * start. runJobs delivers recorded job-service starts to one service instance per application.
 * idle and idleUntil alternate looper time with real sleeps so work on other threads can post
 * back. tapMenu finds a visible menu item by title through the view tree.
 */
package com.weltaza.astro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.provider.FirebaseInitProvider;
import com.weltaza.astro.jobs.JobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.ShortcutCache;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: a finished start (terms accepted, as LauncherActivity records them),
 * the main screen as the launcher opens it, and running the main looper while background work posts
 * back to it.
 */
public final class AppTests {

	/**
	 * The application that jobService was built for; Robolectric gives each test a new
	 * application, so a change means a new test.
	 */
	private static Application jobOwner;
	private static ServiceController<JobService> jobService;
	/**
	 * Increases across all calls so every start command gets a distinct start id.
	 */
	private static int jobStartId;

	private AppTests() {
	}

	/**
	 * Records the start as done, so AstroActivity does not send screens back to the launcher. Drops
	 * the shortcut lists that ShortcutCache keeps for the whole process (they would name the folders
	 * of an earlier test's application). Creates Firebase's provider, which a device creates at the
	 * start and Robolectric only on a provider's first use.
	 */
	public static Context startDone() {
		ShortcutCache.clearCache();
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.weltaza.beta_astro.firebaseinitprovider");
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are in place before the activity reads them.
		context.getSharedPreferences("firststart", 0).edit().putInt("eula.accepted", 2).putString("guid", "test-guid").commit();
		return context;
	}

	/** The main screen, resumed, on its home screen (or on what the intent asks for). */
	public static MainActivity2 startMain(Intent intent) throws InterruptedException {
		startDone();
		// setup runs the activity through create, start and resume.
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
		idle();
		return main;
	}

	public static MainActivity2 startMain() throws InterruptedException {
		return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
	}

	/** The fragment shown in the main screen's content area. */
	public static Fragment content(MainActivity2 main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Hands each intent the app started the job service with to one running service, as the system
	 * would (so a cancel reaches the job it names).
	 */
	public static void runJobs() {
		Application app = RuntimeEnvironment.getApplication();
		// A new job service is built the first time a new application is seen, so no service state
		// leaks between tests.
		if (jobOwner != app) {
			jobOwner = app;
			jobService = Robolectric.buildService(JobService.class).create();
		}
		java.util.List<Intent> others = new java.util.ArrayList<>();
		Intent intent;
		// getNextStartedService removes each start it returns, so this loop drains the queue.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (JobService.class.getName().equals(intent.getComponent().getClassName())) {
				jobService.withIntent(intent).startCommand(0, ++jobStartId);
			} else {
				others.add(intent);
			}
		}
		// the other services' starts stay recorded for the tests that run them
		for (Intent other : others) {
			// Starting the other services again puts them back in the recorded queue that this
			// loop drained.
			app.startService(other);
		}
	}

	/** Runs the main looper while background tasks (AsyncTask, job threads) post back to it. */
	public static void idle() throws InterruptedException {
		// 20 rounds, each moving the looper clock on by 100 ms and sleeping 25 ms of real time,
		// give about 2 s of emulated time and 0.5 s of real time.
		for (int i = 0; i < 20; i++) {
			runJobs();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds with 50 ms sleeps come to about ten seconds of real time. The
		// condition is checked once more so the result shows the last state.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			runJobs();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Taps the shown menu item titled title, as a user does: in the toolbar's options menu or in the
	 * menu that a long press opens (the action mode's).
	 */
	public static void tapMenu(Activity activity, int title) throws InterruptedException {
		idle();
		// The item's title is the assertion message, so a failure names the missing item.
		assertTrue(activity.getString(title), tapMenu(activity.getWindow().getDecorView(), activity.getString(title)));
		idle();
	}

	private static boolean tapMenu(View view, String title) {
		// Toolbars and action modes both show their items in an ActionMenuView, so one search
		// covers both.
		if (view instanceof ActionMenuView) {
			Menu menu = ((ActionMenuView) view).getMenu();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				// Hidden items are skipped; contentEquals compares the text because titles are
				// CharSequences.
				if (item.isVisible() && title.contentEquals(item.getTitle())) {
					return menu.performIdentifierAction(item.getItemId(), 0);
				}
			}
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapMenu(((ViewGroup) view).getChildAt(i), title)) {
					return true;
				}
			}
		}
		return false;
	}
}

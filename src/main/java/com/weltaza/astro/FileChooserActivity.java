/*
 * Records the action of the launching intent in a static field. Any code can then ask, without a
 * reference to the activity, whether a file, a folder or a shortcut location is being chosen.
 */
package com.weltaza.astro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The main screen started by another app or by the app itself to pick something: files
 * (GET_CONTENT, PICK), a folder (com.weltaza.astro.intent.action.get_directory) or a location
 * for a home-screen shortcut (CREATE_SHORTCUT). The mode is the action of the intent it was
 * last started with; screens ask for it statically.
 */
public class FileChooserActivity extends MainActivity2 {

	public static final String ACTION_GET_DIRECTORY = "com.weltaza.astro.intent.action.get_directory";

	/**
	 * Static, so it outlives the activity and holds the action of whichever FileChooserActivity
	 * last received an intent.
	 */
	private static String chooserAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so screens built during it already see the new mode.
		chooserAction = getIntent().getAction();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		chooserAction = intent.getAction();
		super.onNewIntent(intent);
	}

	public static boolean isPickingFiles() {
		return Intent.ACTION_GET_CONTENT.equals(chooserAction) || Intent.ACTION_PICK.equals(chooserAction);
	}

	public static boolean isPickingDirectory() {
		return ACTION_GET_DIRECTORY.equals(chooserAction);
	}

	public static boolean isCreateShortcutMode() {
		return Intent.ACTION_CREATE_SHORTCUT.equals(chooserAction);
	}

	/**
	 * @return true when the activity was started to hand a file or folder back to its caller
	 */
	public static boolean isChooserMode(Activity activity) {
		// The instanceof check keeps a leftover static action from putting a plain MainActivity2
		// into chooser mode. Shortcut mode does not count as chooser mode.
		return activity instanceof FileChooserActivity && (isPickingFiles() || isPickingDirectory());
	}
}

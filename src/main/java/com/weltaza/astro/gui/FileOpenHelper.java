/*
 * Static helpers through which the main activity's screens open shortcuts in file panels, open
 * files, share files, and answer a file-chooser request. Opening a file first records it in the
 * recents and then starts an open job. Sharing runs ShareFilesJob and turns its result into a SEND
 * or SEND_MULTIPLE chooser. sendIntent and the OpenAs dialog cover a file that no installed app
 * can handle.
 */
package com.weltaza.astro.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.filepanel.ViewTypeFilePanelFragment;
import com.weltaza.astro.gui.widget.ViewModeSwitcher;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.preference.ViewPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.MimeType;
import unnamed.OpenAsDialog;
import unnamed.OpenFileJob;
import unnamed.OpenResultHandlerJob;
import unnamed.PanelShortcut;
import unnamed.RecentShortcut;
import unnamed.ShareFilesJob;
import unnamed.ShortcutManager;

/**
 * Opens shortcuts and files from the screens of the main activity.
 */
public class FileOpenHelper {

	/**
	 * Shows the shortcut's files in a new file panel on top of the current screen.
	 */
	public static void open(AstroActivity activity, PanelShortcut shortcut) {
		// Any view type other than GRID, including null, gives a LIST panel.
		ViewModeSwitcher.ViewMode viewMode = shortcut.getViewOptions().getViewType() == ViewPrefs.ViewMode.GRID
				? ViewModeSwitcher.ViewMode.GRID : ViewModeSwitcher.ViewMode.LIST;
		// Always added to the back stack, so Back returns to the screen that was showing before.
		showFragment(activity, shortcut, true, ViewTypeFilePanelFragment.newInstance(viewMode));
	}

	/**
	 * Opens a file as a tap on it in a panel does: it shows in the home screen's recents, and the
	 * open job hands it to the app that views it.
	 */
	public static void openFile(AstroActivity activity, String label, MimeType mimeType, Uri uri) {
		// The file enters the recents before the open job starts, so it is listed even if opening
		// it then fails.
		addRecentUri(label, mimeType, uri);
		OpenResultHandlerJob openJob = new OpenResultHandlerJob(activity, null);
		openJob.setArgs(OpenFileJob.create(uri, false, false));
		openJob.start();
	}

	/**
	 * Records an opened file in the recents, as RecentShortcutsJob records recent files.
	 */
	public static void addRecentUri(String label, MimeType mimeType, Uri uri) {
		RecentShortcut recent = new RecentShortcut();
		recent.setLabelName(label);
		recent.setFileType(mimeType);
		recent.setUri(uri);
		recent.updateTimeStamp();
		ShortcutManager.updateRecent(recent, true);
	}

	/**
	 * The main activity has one panel at a time, so a new tab is a new panel.
	 */
	public static void openInNewTab(AstroActivity activity, PanelShortcut shortcut) {
		open(activity, shortcut);
	}

	/**
	 * Hands the shortcut to the panel under "attributes" and shows the panel in the content area.
	 */
	public static void showFragment(AstroActivity activity, PanelShortcut shortcut, boolean addToBackStack, Fragment fragment) {
		AppLog.debug(FileOpenHelper.class, "showFragment shortcut:", shortcut);
		// Existing arguments are kept, for example the view mode set by newInstance, and only the
		// "attributes" entry is added or replaced.
		Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
		args.putParcelable("attributes", shortcut);
		fragment.setArguments(args);
		activity.replaceFragment(fragment, addToBackStack);
	}

	public static void shareFiles(AstroActivity activity, List<FileInfo> files) {
		List<Uri> uris = new ArrayList<>();
		for (FileInfo info : files) {
			uris.add(info.uri());
		}
		// The Uri order follows the list order; an empty list gives an empty array.
		shareUris(activity, uris.toArray(new Uri[uris.size()]));
	}

	/**
	 * ShareFilesJob makes the files readable by other apps; the result goes to the system's share
	 * chooser.
	 */
	public static void shareUris(Context context, Uri... uris) {
		ShareTask task = new ShareTask(context);
		task.setArgs(ShareFilesJob.createRequest(Arrays.asList(uris)));
		task.start();
	}

	static final class ShareTask extends ContextJob<ShareFilesJob.ShareResult> {

		ShareTask(Context context) {
			super(context);
		}

		@Override
		protected void onResult(ShareFilesJob.ShareResult result) {
			Intent intent;
			// Exactly one Uri gives ACTION_SEND with a single stream extra; any other count, zero
			// included, gives ACTION_SEND_MULTIPLE with the list.
			if (result.uris.size() == 1) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, result.uris.get(0));
			} else {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, result.uris);
			}
			intent.setType(result.mimetype.toString());
			// Lets the receiving app read content URIs that it holds no permission for itself.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent chooser = Intent.createChooser(intent, null);
			// Needed because the context may not be an Activity, and starting an activity from
			// such a context requires a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		}
	}

	/**
	 * Hands an opened file to the app that handles its type; without one, the user picks a type to
	 * open it as.
	 */
	public static void sendIntent(AstroActivity activity, String action, OpenFileJob.OpenResult result, MimeType mimeType) {
		Intent intent = new Intent(action);
		// Sets data and type together, because setting them one after the other would clear the
		// first.
		intent.setDataAndType(result.uri, mimeType.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Read by ImageViewerActivity, which records the file in the recents when it closes.
		intent.putExtra("add.to.recents", true).putExtra("image.title", result.info.name)
				.putExtra("image.mimetype", mimeType.toString());
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.warn(FileOpenHelper.class, "No activity for", intent);
			// Reached when no installed app handles this action and type, so the user picks
			// another type to open the file as.
			OpenAsDialog.newInstance(result.uri).show(activity.getSupportFragmentManager(), "OpenAs");
		}
	}

	/**
	 * Returns the picked file to the app that started the chooser.
	 */
	public static void handleFileChooserResult(AstroActivity activity, Uri uri, MimeType mimeType, Boolean isDir) {
		// isDir is only logged; the reply is the same for folders and files.
		AppLog.debug(FileOpenHelper.class, "handleFileChooserResult uri:", uri, " isDir:", isDir);
		Intent result = new Intent();
		result.setDataAndType(uri, mimeType.toString());
		result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The caller receives the Uri with read access granted, and this activity then closes.
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}

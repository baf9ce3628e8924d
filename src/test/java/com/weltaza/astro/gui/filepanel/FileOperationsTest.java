/*
 * Each test makes its own folder under external storage, opens it in a panel through
 * FileOpenHelper and selects rows by calling the panel's click handlers directly. It then taps
 * toolbar menu items, answers the dialogs they raise and checks the results on disk. Dialogs are
 * found among the main screen's fragments by tag, matching either the DialogFragment itself or one
 * of its child fragments. folder writes each file with its own name as content, so a.txt is 5
 * bytes, and the length checks rely on that. Every step that starts work is followed by idle or
 * idleUntil, because copying, deleting and reloading finish on later looper turns.
 */
package com.weltaza.astro.gui.filepanel;

import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.FileOpenHelper;

import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import unnamed.DetailsAdapter;
import unnamed.SearchShortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * File operations from the main screen's folder panel, checked on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

	/** The toolbar menu makes a folder in an empty folder, and pastes there what was copied. */
	@Test
	public void copyTwoFilesAndPasteWithANewFolderInAnEmptyFolder() throws Exception {
		File dir = folder("a.txt", "b.txt", "c.txt");
		File dest = new File(dir, "dest");
		dest.mkdir();
		MainActivity2 main = AppTests.startMain();
		// 4 rows: a.txt, b.txt, c.txt and dest.
		BaseFileListFragment panel = open(main, dir, 4);
		select(panel, "a.txt", "b.txt");
		// Copy only records the selection; nothing is written until paste.
		AppTests.tapMenu(main, R.string.panel_copy);
		// dest is empty, so its panel must list 0 rows.
		open(main, dest, 0);
		AppTests.tapMenu(main, R.string.new_folder);
		// The name is typed into the NewDirectory dialog's input before its positive button is
		// pressed.
		input(main, "NewDirectory", "docs");
		click(main, "NewDirectory", R.id.btn_positive);
		assertTrue(AppTests.idleUntil(() -> new File(dest, "docs").isDirectory()));
		AppTests.tapMenu(main, R.string.panel_paste);
		// Both copies must reach 5 bytes, the length of their names, so a partly written file does
		// not pass.
		assertTrue(AppTests.idleUntil(() -> new File(dest, "a.txt").length() == 5 && new File(dest, "b.txt").length() == 5));
		assertTrue(new File(dir, "a.txt").exists());
		// c.txt was not selected, so it must not appear in dest.
		assertFalse(new File(dest, "c.txt").exists());
	}

	@Test
	public void moveAndPaste() throws Exception {
		File dir = folder("a.txt", "b.txt");
		File dest = new File(dir, "dest");
		dest.mkdir();
		MainActivity2 main = AppTests.startMain();
		// 3 rows: the two files and dest.
		BaseFileListFragment panel = open(main, dir, 3);
		select(panel, "a.txt");
		AppTests.tapMenu(main, R.string.panel_move);
		open(main, dest, 0);
		AppTests.tapMenu(main, R.string.panel_paste);
		// Move removes the source, so the file must be in dest and gone from dir.
		assertTrue(AppTests.idleUntil(() -> new File(dest, "a.txt").length() == 5 && !new File(dir, "a.txt").exists()));
		assertTrue(new File(dir, "b.txt").exists());
	}

	@Test
	public void renameRefusesEmptyAndTakenNames() throws Exception {
		File dir = folder("a.txt", "b.txt");
		MainActivity2 main = AppTests.startMain();
		BaseFileListFragment panel = open(main, dir, 2);
		select(panel, "a.txt");
		AppTests.tapMenu(main, R.string.rename);
		// An empty name must be refused: the Rename dialog is still present after its positive
		// button.
		input(main, "Rename", "");
		click(main, "Rename", R.id.btn_positive);
		assertNotNull(dialog(main, "Rename"));
		input(main, "Rename", "b.txt");
		click(main, "Rename", R.id.btn_positive);
		// A taken name raises the conflict dialog; skip leaves both files.
		assertTrue(AppTests.idleUntil(() -> dialog(main, "COPY CONFLICT") != null));
		// btn_negative answers the conflict without writing, so b.txt keeps its own 5 bytes.
		click(main, "COPY CONFLICT", R.id.btn_negative);
		assertTrue(AppTests.idleUntil(() -> dialog(main, "COPY CONFLICT") == null));
		assertTrue(new File(dir, "a.txt").exists());
		assertEquals(5, new File(dir, "b.txt").length());

		select(panel, "a.txt");
		AppTests.tapMenu(main, R.string.rename);
		input(main, "Rename", "c.txt");
		click(main, "Rename", R.id.btn_positive);
		assertTrue(AppTests.idleUntil(() -> new File(dir, "c.txt").exists()));
		assertFalse(new File(dir, "a.txt").exists());
		// The listing must follow the rename, with c.txt in it and a.txt gone.
		assertListsDisk(panel, dir);

		// Overwriting a file with its own name keeps it.
		select(panel, "c.txt");
		AppTests.tapMenu(main, R.string.rename);
		input(main, "Rename", "c.txt");
		click(main, "Rename", R.id.btn_positive);
		assertTrue(AppTests.idleUntil(() -> dialog(main, "COPY CONFLICT") != null));
		// The positive answer overwrites a file with itself. c.txt must still hold its 5 bytes and
		// must not be emptied or removed.
		click(main, "COPY CONFLICT", R.id.btn_positive);
		assertListsDisk(panel, dir);
		assertEquals(5, new File(dir, "c.txt").length());
	}

	/** The panel then lists exactly what is left on disk. */
	@Test
	public void deleteAfterConfirming() throws Exception {
		File dir = folder("a.txt", "b.txt", "c.txt", "d.txt");
		new File(dir, "sub").mkdir();
		MainActivity2 main = AppTests.startMain();
		// 5 rows: the four files and sub.
		BaseFileListFragment panel = open(main, dir, 5);
		select(panel, "a.txt", "b.txt");
		AppTests.tapMenu(main, R.string.delete);
		// Nothing is deleted before the ConfirmDelete dialog is answered.
		assertTrue(new File(dir, "a.txt").exists());
		click(main, "ConfirmDelete", R.id.btn_positive);
		assertTrue(AppTests.idleUntil(() -> !new File(dir, "a.txt").exists() && !new File(dir, "b.txt").exists()));
		assertListsDisk(panel, dir);
	}

	/** The digest of "data15" begins with a zero, which the row must keep. */
	@Test
	public void detailsShowSizeAndMd5() throws Exception {
		File dir = folder();
		// "data15" is 6 bytes, which the size row must show.
		write(new File(dir, "d.bin"), "data15");
		MainActivity2 main = AppTests.startMain();
		BaseFileListFragment panel = open(main, dir, 1);
		select(panel, "d.bin");
		AppTests.tapMenu(main, R.string.properties);
		// rows is also the assertion message, so a failure prints every row of the details dialog.
		assertTrue(rows(main), AppTests.idleUntil(() -> rows(main).contains("=0f2d419e902a4622f6669204cc416145")));
		assertTrue(rows(main), rows(main).contains("(6 bytes)"));
	}

	@Test
	public void copyConflictOverwrites() throws Exception {
		File dir = folder("a.txt");
		File dest = new File(dir, "dest");
		dest.mkdir();
		// dest/a.txt holds 3 bytes, so a length of 5 afterwards shows the copy replaced it.
		write(new File(dest, "a.txt"), "old");
		MainActivity2 main = AppTests.startMain();
		BaseFileListFragment panel = open(main, dir, 2);
		select(panel, "a.txt");
		AppTests.tapMenu(main, R.string.panel_copy);
		// 1 row: the old a.txt.
		open(main, dest, 1);
		AppTests.tapMenu(main, R.string.panel_paste);
		assertTrue(AppTests.idleUntil(() -> dialog(main, "COPY CONFLICT") != null));
		click(main, "COPY CONFLICT", R.id.btn_positive);
		assertTrue(AppTests.idleUntil(() -> new File(dest, "a.txt").length() == 5));
	}

	/** A tap hands the file to a viewer through the app's content provider; open as picks the type. */
	@Test
	public void openAndOpenAs() throws Exception {
		File dir = folder("a.txt");
		MainActivity2 main = AppTests.startMain();
		BaseFileListFragment panel = open(main, dir, 1);
		// onItemClick is called directly. With no selection active, the tap opens the file instead
		// of selecting it.
		panel.onItemClick(null, position(panel, "a.txt"));
		// peek waits without taking the intent off the queue, and get then takes it.
		assertTrue(AppTests.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The uri is queried back through the content resolver, and the name and size it reports
		// must match the file on disk.
		assertEquals("a.txt 5", openable(view.getData()));

		select(panel, "a.txt");
		AppTests.tapMenu(main, R.string.open);
		dialog(main, "OpenAs").findViewById(R.id.ll_opan_as_image).performClick();
		assertTrue(AppTests.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		view = shadowOf(main).getNextStartedActivity();
		assertEquals("image/*", view.getType());
		assertEquals("a.txt 5", openable(view.getData()));
	}

	@Test
	public void shareTwoFiles() throws Exception {
		File dir = folder("a.txt", "b.txt");
		MainActivity2 main = AppTests.startMain();
		BaseFileListFragment panel = open(main, dir, 2);
		select(panel, "a.txt", "b.txt");
		AppTests.tapMenu(main, R.string.share);
		assertTrue(AppTests.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		// The started intent wraps the real one in EXTRA_INTENT, the way a chooser intent does, so
		// the send intent is unpacked here.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// The second uri must be b.txt, matching the order in which a.txt and then b.txt were
		// selected.
		assertEquals("b.txt 5", openable(uris.get(1)));
	}

	// --- steps ---

	static File folder(String... names) throws IOException {
		// A new folder each time: the storage directory can outlive a test.
		Environment.getExternalStorageDirectory().mkdirs();
		// mkdirs above is needed, because createTempDirectory fails when the parent directory is
		// missing. The generated name also keeps one test's files out of another's folder.
		File dir = Files.createTempDirectory(Environment.getExternalStorageDirectory().toPath(), "work").toFile();
		for (String name : names) {
			// Each file holds its own name, e.g. a.txt holds the 5 bytes "a.txt".
			write(new File(dir, name), name);
		}
		return dir;
	}

	static void write(File file, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// For these ASCII names, UTF-8 makes the byte count equal the character count.
			out.write(text.getBytes("UTF-8"));
		}
	}

	/** Name and size of the file behind a content uri, as the app's provider reports them. */
	static String openable(Uri uri) {
		// try-with-resources closes the cursor. A null cursor would fail with a
		// NullPointerException at moveToFirst.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			// Returns "name size", e.g. "a.txt 5".
			return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
		}
	}

	/** Opens the folder as the main screen does and waits for its listing. */
	public static BaseFileListFragment open(MainActivity2 main, File dir, int count) throws InterruptedException {
		SearchShortcut shortcut = new SearchShortcut(Uri.fromFile(dir));
		// applyDefaults with BROWSE fills in the shortcut's settings before FileOpenHelper.open
		// shows it in main.
		shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);
		FileOpenHelper.open(main, shortcut);
		AppTests.idle();
		BaseFileListFragment panel = (BaseFileListFragment) AppTests.content(main);
		// Waits until the adapter exists and holds exactly count rows, folders included. If the
		// wait fails, the message prints the shortcut and all the items.
		assertTrue(String.valueOf(panel.getFileListView().getShortcut()) + panel.adapter.getAllItems(), AppTests.idleUntil(() -> panel.adapter != null && panel.adapter.getItemCount() == count));
		return panel;
	}

	/** The panel, once its listing settles, shows exactly the folder's files. */
	public static void assertListsDisk(BaseFileListFragment panel, File dir) throws InterruptedException {
		AppTests.idle();
		// A second idle lets work posted during the first round run before the list is read.
		AppTests.idle();
		List<String> listed = listed(panel);
		List<String> onDisk = new ArrayList<>(Arrays.asList(dir.list()));
		// Both lists are sorted, so only the names count, not the panel's order. dir.list()
		// includes dot files, so every file on disk must be listed.
		Collections.sort(listed);
		Collections.sort(onDisk);
		assertEquals(onDisk, listed);
	}

	/** The names the panel lists, in its order. */
	static List<String> listed(BaseFileListFragment panel) {
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < panel.adapter.getItemCount(); i++) {
			listed.add(panel.adapter.getItem(i).name);
		}
		return listed;
	}

	/** Long-presses the first name, taps the others. */
	public static void select(BaseFileListFragment panel, String... names) {
		for (int n = 0; n < names.length; n++) {
			// position throws for a name that is not listed, so a wrong name fails here.
			int position = position(panel, names[n]);
			// The long press starts the selection, and the later taps add to it instead of opening
			// the file.
			if (n == 0) {
				panel.onItemLongClick(null, position);
			} else {
				panel.onItemClick(null, position);
			}
		}
		// The selection must hold exactly as many files as names were given.
		assertEquals(names.length, panel.getSelectedFiles().size());
	}

	static int position(BaseFileListFragment panel, String name) {
		for (int i = 0; i < panel.adapter.getItemCount(); i++) {
			if (name.equals(panel.adapter.getItem(i).name)) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + name);
	}

	/** The dialog shown under the tag, or whose content has that tag. */
	static Dialog dialog(MainActivity2 main, String tag) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// The first match wins. When nothing matches the result is null, which idleUntil uses
			// to wait for a dialog to open or close.
			if (fragment instanceof DialogFragment && (tag.equals(fragment.getTag())
					|| fragment.getChildFragmentManager().findFragmentByTag(tag) != null)) {
				return ((DialogFragment) fragment).getDialog();
			}
		}
		return null;
	}

	/** The texts of the details dialog's rows. */
	static String rows(MainActivity2 main) {
		Dialog dialog = dialog(main, "FileDetails");
		// With no dialog yet the result is an empty string, so an idleUntil check can keep polling
		// until the dialog opens.
		if (dialog == null) {
			return "";
		}
		RecyclerView list = dialog.findViewById(R.id.lv_details);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Each row is a Pair written as first=second on its own line.
			Pair<?, ?> row = (Pair<?, ?>) ((DetailsAdapter<?>) list.getAdapter()).getItem(i);
			text.append(row.first).append('=').append(row.second).append('\n');
		}
		return text.toString();
	}

	static void input(MainActivity2 main, String tag, String text) {
		((EditText) dialog(main, tag).findViewById(R.id.et_input_one)).setText(text);
	}

	static void click(MainActivity2 main, String tag, int button) throws InterruptedException {
		// The idle after the click lets the dialog's action run before the next step.
		dialog(main, tag).findViewById(button).performClick();
		AppTests.idle();
	}
}

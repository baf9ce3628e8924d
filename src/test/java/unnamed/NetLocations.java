/*
 * A test first adds a location, with add or with show for its own dialog, and then calls open.
 * open launches the saved location into a second MainActivity2 and keeps it in panel. rows, row,
 * menu and rename all read that activity, so open must come first. fill makes the three entries
 * that open's check expects. readWrite bypasses the panel, goes through FileSystemRegistry, and
 * checks each change on the server's folder on disk.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.weltaza.astro.AppConfig;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystemRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the network location tests: add a location with its dialog, as the home
 * screen's "add location" list opens it, open it in the file panel, answer the password dialog,
 * then read and write files of the server's folder.
 */
final class NetLocations {

	/** The file panel that open left showing the location. */
	static MainActivity2 panel;

	private NetLocations() {
	}

	/** The server's folder: a.txt holding "first", an empty b.txt and a folder docs. */
	static void fill(File root) throws IOException {
		// Exactly three entries, matching open's three-row check: a file with content for
		// readWrite and rename, an empty file, and the docs folder that readWrite writes into.
		Files.write(new File(root, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
		new File(root, "b.txt").createNewFile();
		new File(root, "docs").mkdir();
	}

	/** Runs the add-location entry titled title, fills the dialog shown under tag and saves it. */
	static void add(MainActivity2 main, int title, String tag, String user, String server, String port)
			throws InterruptedException {
		// Only the user, server and port are filled here; the password is left to the password
		// dialog that open answers.
		Dialog dialog = show(main, title, tag);
		((EditText) dialog.findViewById(R.id.et_user)).setText(user);
		((EditText) dialog.findViewById(R.id.et_server)).setText(server);
		((EditText) dialog.findViewById(R.id.et_port)).setText(port);
		dialog.findViewById(R.id.btn_positive).performClick();
		AppTests.idle();
	}

	/** Runs the add-location entry titled title and returns the dialog shown under tag. */
	static Dialog show(MainActivity2 main, int title, String tag) throws InterruptedException {
		// Every shared item whose title matches is run; after idle, the dialog is found by its
		// fragment tag.
		for (ProviderAction action : AppConfig.sharedItems) {
			if (action.title == title) {
				action.run(main);
			}
		}
		AppTests.idle();
		DialogFragment shell = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, shell);
		return shell.getDialog();
	}

	/**
	 * Opens the saved location of the scheme as the home screen does, answers the password dialog
	 * first with a wrong password (the dialog comes back) and then with password, and returns the
	 * location once the file panel lists it.
	 */
	static Uri open(MainActivity2 main, String scheme, String password) throws InterruptedException {
		return open(main, scheme, null, password);
	}

	/** As open, filling the dialog's user name field with user where the dialog asks for one. */
	static Uri open(MainActivity2 main, String scheme, String user, String password) throws InterruptedException {
		SearchShortcut location = null;
		// If several saved locations have the scheme, the last one listed wins.
		for (SearchShortcut shortcut : ShortcutManager.getNetworkLocations(null)) {
			if (scheme.equals(shortcut.getUri().getScheme())) {
				location = shortcut;
			}
		}
		assertNotNull("no " + scheme + " location saved", location);
		location.launch(main, null);
		// launch starts a new MainActivity2, and the test builds it from that intent so panel is
		// the activity showing the location.
		panel = Robolectric.buildActivity(MainActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// asked[0] holds the dialog last answered and asked[1] the one just found. Waiting for a
		// different fragment makes the second round wait for the dialog to come back after the
		// wrong password.
		DialogFragment[] asked = new DialogFragment[2];
		for (String answer : new String[]{"wrong", password}) {
			assertTrue(AppTests.idleUntil(() -> {
				asked[1] = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("Password");
				return asked[1] != null && asked[1] != asked[0];
			}));
			asked[0] = asked[1];
			((EditText) asked[0].getDialog().findViewById(R.string.password)).setText(answer);
			if (user != null) {
				((EditText) asked[0].getDialog().findViewById(R.string.username)).setText(user);
			}
			asked[0].getDialog().findViewById(R.id.btn_positive).performClick();
		}
		// Three rows appear only after a successful login; their names come in sorted order from
		// rows' TreeMap.
		assertTrue(AppTests.idleUntil(() -> rows().size() == 3));
		assertEquals("[a.txt, b.txt, docs]", rows().keySet().toString());
		return location.getUri();
	}

	/** The rows the panel lists, by name. */
	static Map<String, View> rows() {
		RecyclerView list = AppTests.content(panel).getView().findViewById(R.id.recycler_view);
		// The TreeMap sorts by name, so keySet order is alphabetical whatever the list order; only
		// laid-out children are read.
		Map<String, View> rows = new TreeMap<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.put(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString(), list.getChildAt(i));
		}
		return rows;
	}

	/** The panel's row named name, once listed. */
	static View row(String name) throws InterruptedException {
		assertTrue(AppTests.idleUntil(() -> rows().containsKey(name)));
		// rows is built again here; the map checked by the wait is not kept.
		return rows().get(name);
	}

	/** Long-presses the panel's row named name, taps the menu entry titled title and returns the dialog shown under tag. */
	static Dialog menu(String name, int title, String tag) throws InterruptedException {
		// The long press opens the row's menu, and tapMenu picks the entry by its title.
		row(name).performLongClick();
		AppTests.tapMenu(panel, title);
		return ((DialogFragment) panel.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Renames a.txt to notes.txt with the panel's menu; the server keeps the new name alone. */
	static void rename(File root) throws Exception {
		Dialog dialog = menu("a.txt", R.string.rename, "Rename");
		((EditText) dialog.findViewById(R.id.et_input_one)).setText("notes.txt");
		dialog.findViewById(R.id.btn_positive).performClick();
		// Waits until the server's a.txt is gone, then checks that its content moved under the new
		// name.
		assertTrue(AppTests.idleUntil(() -> !new File(root, "a.txt").exists()));
		assertEquals("first", new String(Files.readAllBytes(new File(root, "notes.txt").toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Reads a.txt, writes docs/c.txt, lists docs again on the same connection and deletes c.txt
	 * through the file system registry, as the open, copy and delete jobs do.
	 */
	static void readWrite(Uri location, File root) throws Exception {
		FileSystemRegistry registry = FileSystemRegistry.getInstance();
		try (InputStream in = registry.getFile(child(location, "a.txt")).getInputStream()) {
			assertEquals("first", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
		}
		Uri docs = child(location, "docs");
		Uri c = child(docs, "c.txt");
		// Writing creates docs/c.txt on the server, which is checked by reading it from disk.
		try (OutputStream out = registry.getFile(c).getOutputStream(0)) {
			out.write("written".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("written", new String(Files.readAllBytes(new File(root, "docs/c.txt").toPath()), StandardCharsets.UTF_8));
		// fill made docs empty, so c.txt is its only entry.
		assertEquals(1, registry.getFile(docs).listFiles().size());
		assertTrue(registry.getFile(c).delete());
		// delete must report true and remove the file from the server's folder.
		assertFalse(new File(root, "docs/c.txt").exists());
	}

	private static Uri child(Uri uri, String name) {
		// Appends name as a new path segment, so applying child with "docs" and then "c.txt" gives
		// location/docs/c.txt.
		return uri.buildUpon().appendPath(name).build();
	}
}

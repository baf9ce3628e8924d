/*
 * Runs a Dropbox sign-in through the SDK's AuthActivity, then copies device files into the account
 * and renames and deletes them. The DropboxServer keeps each account's files in a real folder
 * under a temporary directory. This lets the test seed and check them with plain file I/O while
 * the app reaches them through FileSystemRegistry and the file panel. The sign-in is a chain of
 * activities, each rebuilt from the intent its predecessor started: the location activity,
 * AuthActivity, and AuthActivity's web page, whose answer comes back as a new intent.
 */
package com.weltaza.astro.module.dropbox;

import android.content.Intent;
import android.net.Uri;

import com.dropbox.core.android.AuthActivity;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.module.CloudAccounts;
import com.weltaza.astro.gui.LocationTypes.LocationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import servers.DropboxServer;
import servers.DropboxSignIn;
import unnamed.ShortcutManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dropbox account from the home screen: add cloud location → Dropbox → the SDK's sign-in (its web
 * page answered by the sign-in stand-in) → account location saved and opened; device files copied
 * and pasted into it in the file panel; its files read, renamed and deleted through the program's
 * file source, against the replacement Dropbox server.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxAccountTest {

	/**
	 * Holds both the server's account folders and the device folder the files are copied from.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private DropboxServer server;
	private final CloudAccounts cloud = new CloudAccounts();

	@Before
	public void setUp() throws Exception {
		// Created per test, after the rule has made the temporary folder.
		server = new DropboxServer(temp.newFolder("dropbox"));
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signInSavesTheAccountWhoseFilesAreReadWrittenRenamedAndDeleted() throws Exception {
		DropboxServer.Account account = server.addAccount("Ann Example");
		// Seeding writes straight into the account's folder on disk.
		Files.write(server.getFolder(account).toPath().resolve("notes.txt"), "remote notes".getBytes(StandardCharsets.UTF_8));

		MainActivity2 main = AppTests.startMain();
		cloud.tapAddCloud(main, "DROPBOX");
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(NewDropboxLocationActivity.class.getName(), signIn.getComponent().getClassName());
		ActivityController<NewDropboxLocationActivity> newLocation = Robolectric.buildActivity(NewDropboxLocationActivity.class, signIn).setup();
		// NewDropboxLocationActivity starts the SDK's AuthActivity, which after idling starts its
		// web page.
		Intent auth = shadowOf(newLocation.get()).getNextStartedActivity();
		ActivityController<AuthActivity> authActivity = Robolectric.buildActivity(AuthActivity.class, auth).setup();
		AppTests.idle();
		Intent page = shadowOf(authActivity.get()).getNextStartedActivity();
		// DropboxSignIn.answer turns the page intent into the redirect, delivered back to
		// AuthActivity as a new intent, which makes it finish.
		authActivity.newIntent(DropboxSignIn.answer(page, account));
		assertTrue(authActivity.get().isFinishing());

		// Pausing and resuming replays the return from the SDK's sign-in, the point at which the
		// location activity picks up the result.
		newLocation.pause().resume();
		assertTrue(AppTests.idleUntil(() -> newLocation.get().isFinishing()));
		// Unlike the Box location, this URI has no account segment.
		Uri location = Uri.parse("dropbox://com.weltaza.beta_astro/");
		assertTrue(ShortcutManager.getUrisByDocType(LocationType.DROPBOX).contains(location));
		Intent opened = shadowOf(newLocation.get()).getNextStartedActivity();
		assertEquals(location, opened.getData());

		FileSource root = FileSystemRegistry.getInstance().getFile(location);
		assertEquals("notes.txt", root.listFiles().get(0).name);
		// Dropbox entries are addressed by path, so notes.txt is appended to the location.
		try (InputStream in = FileSystemRegistry.getInstance().getFile(location.buildUpon().appendPath("notes.txt").build()).getInputStream()) {
			assertEquals("remote notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// A binary file over the copy's 64 KB buffer and a text file, pasted into a nested folder.
		File nested = new File(server.getFolder(account), "docs/2024");
		// mkdirs must create the nested folder on the server side so the paste has a place to
		// land.
		assertTrue(nested.mkdirs());
		File device = temp.newFolder("device");
		// At 70 KB the file exceeds the 64 KB buffer, so the copy has to loop more than once. The
		// fixed seed gives the same bytes on every run.
		byte[] binary = new byte[70 * 1024];
		new Random(25).nextBytes(binary);
		Files.write(device.toPath().resolve("data.bin"), binary);
		byte[] text = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
		Files.write(device.toPath().resolve("todo.txt"), text);
		// The same docs path as the server folder created above.
		Uri folder = location.buildUpon().appendPath("docs").appendPath("2024").build();
		cloud.copyAndPaste(main, device, folder);
		// The wait is on exact lengths on the server's disk; the contents are then compared byte
		// for byte.
		assertTrue(AppTests.idleUntil(() -> new File(nested, "data.bin").length() == binary.length && new File(nested, "todo.txt").length() == text.length));
		assertArrayEquals(binary, Files.readAllBytes(nested.toPath().resolve("data.bin")));
		assertArrayEquals(text, Files.readAllBytes(nested.toPath().resolve("todo.txt")));

		FileSystemRegistry.getInstance().getFile(folder.buildUpon().appendPath("todo.txt").build()).rename("renamed.txt", false);
		// The rename keeps the content, which is read back under the new name from the server's
		// folder.
		assertArrayEquals(text, Files.readAllBytes(nested.toPath().resolve("renamed.txt")));
		assertTrue(FileSystemRegistry.getInstance().getFile(folder.buildUpon().appendPath("renamed.txt").build()).delete());
		// Only data.bin stays in the nested folder.
		assertEquals(1, FileSystemRegistry.getInstance().getFile(folder).listFiles().size());
	}
}

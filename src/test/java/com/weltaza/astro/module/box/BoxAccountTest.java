/*
 * Runs a Box sign-in end to end and then uses the saved location for file operations. A BoxServer
 * started before each test and stopped after it holds the account and its items, which the test
 * both seeds and inspects. The sign-in WebView is driven by handing its client a redirect that
 * BoxSignIn.answer builds from the last loaded URL. After that the test waits for the saved
 * shortcut. Files are reached by URI through FileSystemRegistry, and each write is checked against
 * the server's item list.
 */
package com.weltaza.astro.module.box;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.module.CloudAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import servers.BoxServer;
import servers.BoxSignIn;
import unnamed.ShortcutManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Box account from the home screen: add cloud location → Box → the WebView sign-in (its page
 * answered by the sign-in stand-in) → token exchanged, account saved and opened; then its files
 * through the program's file source, against the replacement Box server.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxAccountTest {

	/**
	 * Each test instance gets its own server, so accounts do not carry over between tests.
	 */
	private final BoxServer server = new BoxServer();
	private final CloudAccounts cloud = new CloudAccounts();

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signInSavesTheAccountWhoseFilesAreReadWrittenRenamedAndDeleted() throws Exception {
		BoxServer.Account account = server.addAccount("Ann Example");
		// The root gets a single file, so the listing later returns it first.
		server.addFile(account, account.root, "notes.txt", "remote notes".getBytes(StandardCharsets.UTF_8));

		MainActivity2 main = AppTests.startMain();
		cloud.tapAddCloud(main, "BOX");
		// Clicking the Box row only records the started intent, so the sign-in activity is built
		// here from it.
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(NewBoxLocationActivity.class.getName(), signIn.getComponent().getClassName());
		ActivityController<NewBoxLocationActivity> newLocation = Robolectric.buildActivity(NewBoxLocationActivity.class, signIn).setup();
		WebView web = newLocation.get().findViewById(R.id.wv_main);
		// The redirect answers the authorize URL loaded into the WebView. Passing it to
		// shouldOverrideUrlLoading stands for the page following it, and true means the client
		// handled the load itself.
		String redirect = BoxSignIn.answer(shadowOf(web).getLastLoadedUrl(), account);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

		Uri location = Uri.parse("box://com.weltaza.beta_astro/" + account.id);
		// The token exchange and the saving happen after the redirect, hence the wait. The
		// location is keyed by the account id.
		assertTrue(AppTests.idleUntil(() -> ShortcutManager.getUrisByDocType(LocationType.BOX).contains(location) && newLocation.get().isFinishing()));
		assertEquals(location, shadowOf(newLocation.get()).getNextStartedActivity().getData());

		List<FileInfo> files = FileSystemRegistry.getInstance().getFile(location).listFiles();
		assertEquals("notes.txt", files.get(0).name);
		// Each listed entry carries its own URI, which is used to read it.
		try (InputStream in = FileSystemRegistry.getInstance().getFile(Uri.parse(files.get(0).uri)).getInputStream()) {
			assertEquals("remote notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		FileInfo.Builder upload = FileInfo.builder();
		upload.name = "up.bin";
		// makeChild creates the entry, and the output stream then sends its content with the exact
		// byte count as its size.
		FileInfo created = FileSystemRegistry.getInstance().getFile(location).makeChild(upload.build(), false);
		byte[] bytes = {1, 2, 3, 4, 5};
		try (OutputStream out = FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).getOutputStream(bytes.length)) {
			out.write(bytes);
		}
		// Index 1 because notes.txt is the account's first item.
		BoxServer.Item uploaded = account.items().get(1);
		assertEquals("up.bin", uploaded.name);
		assertArrayEquals(bytes, uploaded.content);

		// The rename changes the server's item in place, so the same uploaded object shows the new
		// name, and created.uri still reaches it for delete.
		FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).rename("renamed.bin", true);
		assertEquals("renamed.bin", uploaded.name);
		assertTrue(FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).delete());
		// Only notes.txt remains.
		assertEquals(1, FileSystemRegistry.getInstance().getFile(location).listFiles().size());
	}
}

/*
 * Robolectric tests of adding a OneDrive account from the home screen against a local
 * OneDriveServer. NewOnedriveLocationActivity's WebView is driven by calling its client's
 * onPageFinished directly with the loaded sign-in URL and then the answer URL. The success test
 * checks that the location is saved and opened, then lists, reads, creates, writes and deletes
 * files through FileSystemRegistry, and pastes a large file. The failure test checks that a
 * refused code and an unreachable profile each end with a toast and no saved location. Each test
 * starts and stops the server around itself.
 */
package com.weltaza.astro.module.one_drive;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import servers.OneDriveServer;
import servers.OneDriveSignIn;
import unnamed.ShortcutManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OneDrive account from the home screen: add cloud location → OneDrive → the WebView sign-in
 * (its page answered by the sign-in stand-in) → token exchanged, account saved and opened; then
 * its files through the program's file source, against the replacement Graph server.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveAccountTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh server and fresh
	 * accounts.
	 */
	private final OneDriveServer server = new OneDriveServer();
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
	public void signInSavesTheAccountWhoseFilesAreReadAndWritten() throws Exception {
		OneDriveServer.Account account = server.addAccount("Ann Example");
		// The root then holds exactly one file, so the listing below expects notes.txt at index 0.
		OneDriveServer.Item notes = server.addFile(account, account.root, "notes.txt", "remote notes".getBytes(StandardCharsets.UTF_8));

		MainActivity2 main = AppTests.startMain();
		cloud.tapAddCloud(main, "ONEDRIVE");
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(NewOnedriveLocationActivity.class.getName(), signIn.getComponent().getClassName());
		ActivityController<NewOnedriveLocationActivity> newLocation = Robolectric.buildActivity(NewOnedriveLocationActivity.class, signIn).setup();
		WebView web = newLocation.get().findViewById(R.id.wv_main);
		String page = shadowOf(web).getLastLoadedUrl();
		// The first call reports the sign-in page as loaded. The second passes the URL that
		// OneDriveSignIn.answer builds from that page, which carries the account's code.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		shadowOf(web).getWebViewClient().onPageFinished(web, OneDriveSignIn.answer(page, account));

		// The saved location's path is the account id.
		Uri location = Uri.parse("onedrive://com.weltaza.beta_astro/" + account.id);
		// Saving shows up as the URI in the ONEDRIVE shortcut list. Opening shows up as a later
		// started activity carrying that URI, which the next lines check.
		assertTrue(AppTests.idleUntil(() -> ShortcutManager.getUrisByDocType(LocationType.ONEDRIVE).contains(location)));
		assertTrue(AppTests.idleUntil(() -> shadowOf(newLocation.get()).peekNextStartedActivity() != null));
		assertEquals(location, shadowOf(newLocation.get()).getNextStartedActivity().getData());

		List<FileInfo> files = FileSystemRegistry.getInstance().getFile(location).listFiles();
		assertEquals("notes.txt", files.get(0).name);
		try (InputStream in = FileSystemRegistry.getInstance().getFile(Uri.parse(files.get(0).uri)).getInputStream()) {
			assertEquals("remote notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		FileInfo.Builder upload = FileInfo.builder();
		upload.name = "up.bin";
		// An empty child named up.bin is created first; its five bytes arrive through the output
		// stream opened with their length.
		FileInfo created = FileSystemRegistry.getInstance().getFile(location).makeChild(upload.build(), false);
		byte[] bytes = {1, 2, 3, 4, 5};
		try (OutputStream out = FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).getOutputStream(bytes.length)) {
			out.write(bytes);
		}
		// Index 1 is the upload, following notes.txt at index 0.
		OneDriveServer.Item uploaded = account.items().get(1);
		assertEquals("up.bin", uploaded.name);
		assertArrayEquals(bytes, uploaded.content);

		assertTrue(FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).delete());
		// After the delete, only notes.txt remains.
		assertEquals(1, FileSystemRegistry.getInstance().getFile(location).listFiles().size());

		// A file over one upload chunk, whose name needs escaping in the url, pasted in the panel.
		File device = Files.createTempDirectory("device").toFile();
		// The fixed seed 41 gives the same content on every run, so a mismatch can be reproduced.
		byte[] big = new byte[3300000];
		new Random(41).nextBytes(big);
		Files.write(device.toPath().resolve("big #1.bin"), big);
		cloud.copyAndPaste(main, device, location);
		// The paste finishes later, so the test waits until the second item has reached the full
		// length before comparing its name and bytes.
		assertTrue(AppTests.idleUntil(() -> account.items().size() == 2 && account.items().get(1).content.length == big.length));
		assertEquals("big #1.bin", account.items().get(1).name);
		assertArrayEquals(big, account.items().get(1).content);
	}

	/** A refused code, then a profile that can't be fetched: each sign-in closes with a message and saves no account. */
	@Test
	public void aFailedSignInClosesWithAMessage() throws Exception {
		OneDriveServer.Account account = server.addAccount("Ann Example");
		MainActivity2 main = AppTests.startMain();
		// "M.refused" takes the place of the account's valid code in the answer URL.
		signInFails(main, account, "M.refused");
		// Appending "/none" to the Graph base URL sends the profile request to a path the server
		// does not serve, while the code exchange can still succeed.
		System.setProperty(OneDriveServer.GRAPH_PROPERTY, System.getProperty(OneDriveServer.GRAPH_PROPERTY) + "/none");
		signInFails(main, account, account.code);
	}

	private void signInFails(MainActivity2 main, OneDriveServer.Account account, String code) throws InterruptedException {
		// Clearing earlier toasts means the latest toast checked below comes from this attempt
		// only.
		ShadowToast.reset();
		cloud.tapAddCloud(main, "ONEDRIVE");
		NewOnedriveLocationActivity signIn = Robolectric.buildActivity(NewOnedriveLocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = signIn.findViewById(R.id.wv_main);
		String page = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		// The answer URL has the account's code replaced by the given code.
		shadowOf(web).getWebViewClient().onPageFinished(web, OneDriveSignIn.answer(page, account).replace(account.code, code));
		assertTrue(AppTests.idleUntil(signIn::isFinishing));
		assertEquals(main.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
		// A failed sign-in leaves no ONEDRIVE location in the shortcut list.
		assertTrue(ShortcutManager.getUrisByDocType(LocationType.ONEDRIVE).isEmpty());
	}
}

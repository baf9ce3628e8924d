/*
 * Runs a Google Drive sign-in through an account chooser result and then works on the account's
 * files. A DriveServer started around each test holds the account's items, which the test seeds
 * and then inspects after each change. Unlike the other providers, the token is stored for the
 * location through UriSparseUpdate before any file access. Drive files are reached by id, not by
 * name.
 */
package com.weltaza.astro.module.google.drive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import servers.DriveServer;
import servers.GoogleSignIn;
import unnamed.MimeType;
import unnamed.ShortcutManager;
import unnamed.UriSparseUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Drive account from the home screen: add cloud location → Google Drive → account choice
 * (answered by the sign-in stand-in) → account location saved and opened; then, with the
 * account's token, its files through the program's file source against the replacement Drive
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveAccountTest {

	/**
	 * Each test instance gets its own server, so items do not carry over.
	 */
	private final DriveServer server = new DriveServer();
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
		DriveServer.Account account = server.addAccount("ann@example.com");
		// The item's id is kept for later, because Drive URIs use ids in place of names.
		DriveServer.Item notes = server.addFile(account, account.root, "notes.txt", "text/plain",
				"remote notes".getBytes(StandardCharsets.UTF_8));

		MainActivity2 main = AppTests.startMain();
		cloud.tapAddCloud(main, "DRIVE");
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(NewDriveLocationActivity.class.getName(), signIn.getComponent().getClassName());
		ActivityController<NewDriveLocationActivity> newLocation = Robolectric.buildActivity(NewDriveLocationActivity.class, signIn).setup();
		// The sign-in activity waits for a chooser result. GoogleSignIn.answer builds the reply
		// for this account, and receiving it finishes the activity at once, with no wait.
		Intent chooser = shadowOf(newLocation.get()).getNextStartedActivityForResult().intent;
		shadowOf(newLocation.get()).receiveResult(chooser, Activity.RESULT_OK, GoogleSignIn.answer(chooser, account));
		assertTrue(newLocation.get().isFinishing());
		// The location carries the account's email, URL-encoded.
		Uri location = Uri.parse("googledrive://ann%40example.com/");
		assertTrue(ShortcutManager.getUrisByDocType(LocationType.DRIVE).contains(location));
		assertEquals(location, shadowOf(newLocation.get()).getNextStartedActivity().getData());

		SparseArray<String> token = new SparseArray<>();
		token.put(R.string.password, account.token);
		// Before any file access, the account's token is stored for this location under
		// R.string.password by running the update on the registry.
		new UriSparseUpdate(location, token, false).run(FileSystemRegistry.getInstance());

		List<String> names = new ArrayList<>();
		for (FileInfo info : FileSystemRegistry.getInstance().getFile(location).listFiles()) {
			names.add(info.name);
		}
		// Sorting makes the comparison independent of listing order; uppercase sorts before
		// lowercase, so Shared comes before notes.txt.
		Collections.sort(names);
		assertEquals("[Shared, notes.txt]", names.toString());
		try (InputStream in = FileSystemRegistry.getInstance().getFile(location.buildUpon().appendPath(notes.id).build()).getInputStream()) {
			assertEquals("remote notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		FileInfo.Builder upload = FileInfo.builder();
		upload.name = "up.bin";
		// Drive items carry a type, so the upload sets one.
		upload.mimetype = MimeType.parse("application/octet-stream");
		FileInfo created = FileSystemRegistry.getInstance().getFile(location).makeChild(upload.build(), false);
		byte[] bytes = {1, 2, 3, 4, 5};
		// The size passed here is 0, yet all five bytes written afterwards are expected on the
		// server.
		try (OutputStream out = FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).getOutputStream(0)) {
			out.write(bytes);
		}
		// The newest item is the last one in the account's list.
		DriveServer.Item uploaded = account.items().get(account.items().size() - 1);
		assertEquals("up.bin", uploaded.title);
		assertArrayEquals(bytes, uploaded.content);

		FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).rename("renamed.bin", false);
		assertEquals("renamed.bin", uploaded.title);
		assertTrue(FileSystemRegistry.getInstance().getFile(Uri.parse(created.uri)).delete());
		// Delete trashes the item rather than removing it from the account's items.
		assertTrue(uploaded.trashed);
		// The listing leaves out the trashed file, so only Shared and notes.txt remain.
		assertEquals(2, FileSystemRegistry.getInstance().getFile(location).listFiles().size());
	}
}

/*
 * Runs a Facebook sign-in twice, once cancelled and once answered, and then reads and posts media
 * through the saved location. A FacebookServer started around each test holds the account's albums
 * and media, and the test inspects them after each paste. The signIn helper goes from the home
 * screen through FacebookLoginActivity and FacebookOAuthActivity. It steers the OAuth WebView with
 * a URL built from the loaded dialog URL, then passes the OAuth result back to the login activity
 * by hand. Posting a video depends on the file-extension table, which is why the database is
 * opened first.
 */
package com.weltaza.astro.module.facebook;

import android.app.Activity;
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
import com.weltaza.astro.module.facebook.v2.authentication.FacebookLoginActivity;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookOAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import servers.FacebookServer;
import servers.FacebookSignIn;
import unnamed.AstroDatabaseHelper;
import unnamed.ShortcutManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook account from the home screen: add cloud location → Facebook → the login dialog in the
 * WebView, first cancelled (no account), then answered by the sign-in stand-in → account saved and
 * opened; then its albums and a photo through the program's file source, and a photo and a video
 * pasted from the file panel and posted, against the replacement Graph server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAccountTest {

	/**
	 * Holds the device folders whose files are pasted into the account.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final FacebookServer server = new FacebookServer();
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
	public void signInSavesTheAccountWhosePhotosAreReadAndPhotosAndVideosPosted() throws Exception {
		FacebookServer.Account account = server.addAccount("Ann Example");
		// The account starts with one album holding one photo, so its media count is 1 before any
		// paste.
		FacebookServer.Album album = server.addAlbum(account, "Holidays");
		byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3};
		FacebookServer.Media photo = server.addPhoto(account, album, "Beach", jpeg);

		MainActivity2 main = AppTests.startMain();
		// The database's first opening sends the job that fills the file-extension table (which
		// gives a video its type).
		AstroDatabaseHelper.getInstance().getWritableDatabase();
		// Idling runs that job before any paste needs a file's type.
		AppTests.idle();
		// Cancel on the login dialog: Facebook sends the WebView to the redirect, the error in its query.
		FacebookLoginActivity cancelled = signIn(main, dialog -> Uri.parse(dialog).getQueryParameter("redirect_uri")
				+ "?error_reason=user_denied&error=access_denied&error_description=Permissions+error.", Activity.RESULT_CANCELED);
		// A cancelled login finishes, and no Facebook location is saved.
		assertTrue(cancelled.isFinishing());
		assertTrue(ShortcutManager.getUrisByDocType(LocationType.FACEBOOK).isEmpty());
		FacebookLoginActivity loginActivity = signIn(main, dialog -> FacebookSignIn.answer(dialog, account), Activity.RESULT_OK);

		// The location is named by the account's display name, URL-encoded.
		Uri location = Uri.parse("facebook://Ann%20Example/");
		assertTrue(ShortcutManager.getUrisByDocType(LocationType.FACEBOOK).contains(location));
		// On success the login activity opens the new location.
		assertEquals(location, shadowOf(loginActivity).getNextStartedActivity().getData());

		List<String> folders = new ArrayList<>();
		// The root lists fixed folders, told apart by the last path segment of their URIs rather
		// than by display name.
		for (FileInfo info : FileSystemRegistry.getInstance().getFile(location).listFiles()) {
			folders.add(Uri.parse(info.uri).getLastPathSegment());
		}
		assertEquals("[albums, photos_tagged, photos_uploaded, videos_tagged, videos_uploaded]", folders.toString());
		List<FileInfo> albums = FileSystemRegistry.getInstance().getFile(location.buildUpon().appendPath("albums").build()).listFiles();
		assertEquals("Holidays", albums.get(0).name);
		List<FileInfo> photos = FileSystemRegistry.getInstance().getFile(Uri.parse(albums.get(0).uri)).listFiles();
		// Photos are named by their id plus .jpg, not by their title.
		assertEquals(photo.id + ".jpg", photos.get(0).name);
		try (InputStream in = FileSystemRegistry.getInstance().getFile(Uri.parse(photos.get(0).uri)).getInputStream()) {
			assertArrayEquals(jpeg, in.readAllBytes());
		}

		// A photo pasted into "Your photos" and a video into "Your videos" are posted.
		File pictures = temp.newFolder("pictures");
		byte[] sunset = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 4, 5, 6};
		Files.write(pictures.toPath().resolve("sunset.jpg"), sunset);
		// Pasting into photos_uploaded posts the picture, taking the media count from the seeded 1
		// to 2.
		cloud.copyAndPaste(main, pictures, location.buildUpon().appendPath("photos_uploaded").build());
		assertTrue(AppTests.idleUntil(() -> account.media().size() == 2));
		File movies = temp.newFolder("movies");
		byte[] harbour = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
		Files.write(movies.toPath().resolve("harbour.mp4"), harbour);
		cloud.copyAndPaste(main, movies, location.buildUpon().appendPath("videos_uploaded").build());
		// The video paste raises the count to 3.
		assertTrue(AppTests.idleUntil(() -> account.media().size() == 3));
		// Media keep their posting order: the seeded photo, then sunset, then harbour.
		FacebookServer.Media posted = account.media().get(1);
		assertFalse(posted.video);
		assertArrayEquals(sunset, posted.content);
		posted = account.media().get(2);
		assertTrue(posted.video);
		// The video keeps its file name; the photo's name is not checked.
		assertEquals("harbour.mp4", posted.name);
		assertArrayEquals(harbour, posted.content);
	}

	/**
	 * Add cloud location → Facebook → the login dialog in the sign-in page's WebView, which the
	 * dialog sends to the page that the given answer makes of its request; the page closes with the
	 * given result, which the login activity then receives.
	 */
	private FacebookLoginActivity signIn(MainActivity2 main, UnaryOperator<String> answer, int result) throws Exception {
		// Each call starts again from the home screen, so the helper can run twice in one test.
		cloud.tapAddCloud(main, "FACEBOOK");
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(FacebookLoginActivity.class.getName(), login.getComponent().getClassName());
		ActivityController<FacebookLoginActivity> loginActivity = Robolectric.buildActivity(FacebookLoginActivity.class, login).setup();
		// The login activity waits for a result from FacebookOAuthActivity, hence the for-result
		// intent.
		ShadowActivity.IntentForResult dialog = shadowOf(loginActivity.get()).getNextStartedActivityForResult();
		assertEquals(FacebookOAuthActivity.class.getName(), dialog.intent.getComponent().getClassName());
		ActivityController<FacebookOAuthActivity> oauth = Robolectric.buildActivity(FacebookOAuthActivity.class, dialog.intent).setup();
		WebView web = oauth.get().findViewById(R.id.wv_main);
		// The answer maps the dialog URL loaded into the WebView to the next URL, and the client
		// must take over that load.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer.apply(shadowOf(web).getLastLoadedUrl())));
		assertTrue(AppTests.idleUntil(() -> oauth.get().isFinishing()));
		// The OAuth activity's result code must equal the expected one before it is passed on.
		assertEquals(result, shadowOf(oauth.get()).getResultCode());
		// Robolectric does not carry results between activities, so the OAuth result is delivered
		// by hand together with the original request intent.
		shadowOf(loginActivity.get()).receiveResult(dialog.intent, result, shadowOf(oauth.get()).getResultIntent());
		// Idling lets the login activity act on the result, which saves the account on success.
		AppTests.idle();
		return loginActivity.get();
	}
}

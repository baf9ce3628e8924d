package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An HTTP URL opened as the file panel opens a file: a copy of the served file, named and typed
 * from the response headers, handed to a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLocationTest {

	private static final byte[] BODY = "served text".getBytes(StandardCharsets.UTF_8);

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/get", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"notes.txt\"");
			exchange.sendResponseHeaders(200, BODY.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(BODY);
			}
		});
		// The connection drops after the first chunk of the body.
		server.createContext("/broken", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(BODY);
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void opensServedFile() throws Exception {
		MainActivity2 main = AppTests.startMain();
		Uri url = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=7");

		// As the file panel opens a file.
		OpenResultHandlerJob open = new OpenResultHandlerJob(main, null);
		open.setArgs(OpenFileJob.create(url, false, false));
		open.start();
		Intent[] view = new Intent[1];
		assertTrue(AppTests.idleUntil(() -> view[0] != null || (view[0] = shadowOf(main).getNextStartedActivity()) != null));

		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("text/plain", view[0].getType());
		// The viewer gets the copy through the app's file provider: content://…/file/<path>.
		String path = view[0].getData().getPath();
		assertTrue(path, path.startsWith("/file/") && path.endsWith("/notes.txt"));
		assertEquals("served text", new String(Files.readAllBytes(Paths.get(path.substring(5))), StandardCharsets.UTF_8));
	}

	/** A download that breaks off opens no viewer on the part that arrived; the job's error is shown. */
	@Test
	public void aBrokenDownloadShowsTheError() throws Exception {
		MainActivity2 main = AppTests.startMain();
		OpenResultHandlerJob open = new OpenResultHandlerJob(main, null);
		open.setArgs(OpenFileJob.create(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/broken"), false, false));
		open.start();
		String message = main.getString(R.string.could_not_write_file);
		assertTrue(AppTests.idleUntil(() -> {
			ArrayList<View> shown = new ArrayList<>();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null) {
				dialog.getWindow().getDecorView().findViewsWithText(shown, message, View.FIND_VIEWS_WITH_TEXT);
			}
			return !shown.isEmpty();
		}));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

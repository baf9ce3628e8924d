/*
 * Serves one fixed text file from a JDK HttpServer on the loopback interface and opens its URL
 * through the app's open job. The URL's path and query give no file name, so the copy's name and
 * type can only come from the Content-Disposition and Content-Type headers. The test then reads
 * the copy from disk through the path in the viewer intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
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
		// Port 0 picks a free port, read back later through getAddress; a backlog of 0 takes the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/get", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"notes.txt\"");
			// The content length is declared as the body size before the body is written.
			exchange.sendResponseHeaders(200, BODY.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(BODY);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Stops at once, without waiting for open exchanges.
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
		// The array lets the lambda keep the intent once found. The short circuit stops a later
		// poll from taking a further started activity off the queue.
		assertTrue(AppTests.idleUntil(() -> view[0] != null || (view[0] = shadowOf(main).getNextStartedActivity()) != null));

		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The header's charset parameter is not part of the intent type.
		assertEquals("text/plain", view[0].getType());
		// The viewer gets the copy through the app's file provider: content://…/file/<path>.
		String path = view[0].getData().getPath();
		assertTrue(path, path.startsWith("/file/") && path.endsWith("/notes.txt"));
		// substring(5) drops "/file" but keeps the next slash, so "/file/x/notes.txt" becomes the
		// file path "/x/notes.txt".
		assertEquals("served text", new String(Files.readAllBytes(Paths.get(path.substring(5))), StandardCharsets.UTF_8));
	}
}

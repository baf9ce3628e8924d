package unnamed;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.widget.EditText;

import com.google.common.io.ByteStreams;
import com.weltaza.astro.AppConfig;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.jobs.JobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the network location tests: add a location through its dialog, as the home
 * screen's "add location" list opens it, and find the saved location.
 */
final class NetLocations {

	private static Application jobsOwner;
	private static ServiceController<JobService> jobService;
	private static int startId;

	private NetLocations() {
	}

	/** Runs the add-location entry titled title, fills the dialog shown under tag and saves it. */
	static void add(MainActivity2 main, int title, String tag, String user, String server, String port)
			throws InterruptedException {
		for (ProviderAction action : AppConfig.sharedItems) {
			if (action.title == title) {
				action.run(main);
			}
		}
		AppTests.idle();
		DialogFragment shell = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, shell);
		android.app.Dialog dialog = shell.getDialog();
		((EditText) dialog.findViewById(R.id.et_user)).setText(user);
		((EditText) dialog.findViewById(R.id.et_server)).setText(server);
		((EditText) dialog.findViewById(R.id.et_port)).setText(port);
		dialog.findViewById(R.id.btn_positive).performClick();
		AppTests.idle();
	}

	/**
	 * Answers the password request with password, as the password dialog's command does, then
	 * lists the location (holding a.txt with "first", an empty b.txt and a folder docs), reads
	 * a.txt and writes docs/c.txt through the file system registry, as the file panel and the copy
	 * jobs do.
	 */
	static void browseReadWrite(Uri location, String password, File root) throws Exception {
		SparseArray<String> answer = new SparseArray<>();
		answer.put(R.string.password, password);
		new UriSparseUpdate(location, answer, false).applyTo(FileSystemRegistry.getInstance());

		List<String> names = new ArrayList<>();
		for (FileInfo info : FileSystemRegistry.getInstance().getFile(location).listFiles()) {
			names.add(info.name + (info.isDir ? "/" : ""));
		}
		Collections.sort(names);
		assertEquals("[a.txt, b.txt, docs/]", names.toString());

		try (InputStream in = FileSystemRegistry.getInstance().getFile(child(location, "a.txt")).getInputStream()) {
			assertEquals("first", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
		}
		Uri docs = child(location, "docs");
		try (OutputStream out = FileSystemRegistry.getInstance().getFile(child(docs, "c.txt")).getOutputStream(0)) {
			out.write("written".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("written", new String(Files.readAllBytes(new File(root, "docs/c.txt").toPath()), StandardCharsets.UTF_8));
		// The connection goes on after the transfer.
		assertEquals(1, FileSystemRegistry.getInstance().getFile(docs).listFiles().size());
	}

	/** The folder's files for browseReadWrite. */
	static void fill(File root) throws IOException {
		Files.write(new File(root, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
		new File(root, "b.txt").createNewFile();
		new File(root, "docs").mkdir();
	}

	private static Uri child(Uri uri, String name) {
		return uri.buildUpon().appendPath(name).build();
	}

	/**
	 * Hands the intents the app started the job service with to one running service, as the
	 * system would.
	 */
	static void runJobs() {
		Application app = RuntimeEnvironment.getApplication();
		if (jobsOwner != app) {
			jobsOwner = app;
			jobService = Robolectric.buildService(JobService.class).create();
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (JobService.class.getName().equals(intent.getComponent().getClassName())) {
				jobService.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}

	/** The saved network location with the given scheme. */
	static Uri saved(String scheme) {
		for (SearchShortcut shortcut : ShortcutManager.getNetworkLocations(null)) {
			if (scheme.equals(shortcut.getUri().getScheme())) {
				return shortcut.getUri();
			}
		}
		throw new AssertionError("no " + scheme + " location saved");
	}
}

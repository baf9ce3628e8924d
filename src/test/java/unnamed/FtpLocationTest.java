package unnamed;

import android.net.Uri;
import android.util.SparseArray;

import com.google.common.io.ByteStreams;
import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * An FTP location added with its dialog, browsed, read and written on a local FTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpLocationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FtpServer server;
	private int port;

	@Before
	public void startServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ann");
		user.setPassword("secret");
		user.setHomeDirectory(folder.getRoot().getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void addBrowseReadWrite() throws Exception {
		Files.write(folder.newFile("a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
		folder.newFile("b.txt");
		folder.newFolder("docs");
		MainActivity2 main = AppTests.startMain();

		NetLocations.add(main, R.string.ftp_server, "NewFtpLocation", "ann", "127.0.0.1", String.valueOf(port));
		Uri location = NetLocations.saved("ftp");
		assertEquals("ann@127.0.0.1:" + port, location.getAuthority());

		// The password as the password dialog sends it on the server's refusal.
		SparseArray<String> password = new SparseArray<>();
		password.put(R.string.password, "secret");
		new UriSparseUpdate(location, password, false).applyTo(FileSystemRegistry.getInstance());
		FileSource root = FileSystemRegistry.getInstance().getFile(location);
		List<String> names = new ArrayList<>();
		for (FileInfo info : root.listFiles()) {
			names.add(info.name + (info.isDir ? "/" : ""));
		}
		Collections.sort(names);
		assertEquals("[a.txt, b.txt, docs/]", names.toString());

		FileSource a = FileSystemRegistry.getInstance().getFile(location.buildUpon().appendPath("a.txt").build());
		try (InputStream in = a.getInputStream()) {
			assertEquals("first", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
		}
		FileSource c = FileSystemRegistry.getInstance().getFile(location.buildUpon().appendPath("docs").appendPath("c.txt").build());
		try (OutputStream out = c.getOutputStream(0)) {
			out.write("written".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("written", new String(Files.readAllBytes(new File(folder.getRoot(), "docs/c.txt").toPath()), StandardCharsets.UTF_8));
		// The shared client goes on after the transfer.
		assertEquals(1, FileSystemRegistry.getInstance().getFile(location.buildUpon().appendPath("docs").build()).listFiles().size());
	}
}

/*
 * Runs an Apache FtpServer on the loopback interface. Its only user has a JUnit temporary folder
 * as home, so the test can check through plain files what the app did over FTP. Each test gets its
 * own server, started before it and stopped after it. The test walks NetLocations' steps in a
 * fixed order: fill, add, open, readWrite, then rename, because rename moves the a.txt that
 * readWrite reads.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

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
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An FTP location added with its dialog, opened in the file panel after the password dialog, read, written and renamed on a local FTP server.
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
		// Port 0 lets the system pick a free port; the real one is read back once the server has
		// started.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ann");
		user.setPassword("secret");
		user.setHomeDirectory(folder.getRoot().getPath());
		// WritePermission lets the user upload, rename and delete files, which readWrite and
		// rename need.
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
		NetLocations.fill(folder.getRoot());
		MainActivity2 main = AppTests.startMain();

		NetLocations.add(main, R.string.ftp_server, "NewFtpLocation", "ann", "127.0.0.1", String.valueOf(port));
		Uri location = NetLocations.open(main, "ftp", "secret");
		// The saved location carries the user, host and port in its authority.
		assertEquals("ann@127.0.0.1:" + port, location.getAuthority());
		NetLocations.readWrite(location, folder.getRoot());
		NetLocations.rename(folder.getRoot());
		// the location still lists: docs, opened from the panel, shows the file put there last
		assertTrue(new File(folder.getRoot(), "docs/q4.txt").createNewFile());
		NetLocations.row("docs").performClick();
		assertTrue(AppTests.idleUntil(() -> NetLocations.rows().containsKey("q4.txt")));
	}
}

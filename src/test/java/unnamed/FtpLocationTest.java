/*
 * Runs an Apache FtpServer on the loopback interface, on a port the system picks. It has one user
 * whose home directory is the test's temporary folder. The test drives NetLocations through adding
 * the location, opening it with the password, reading and writing, a refused delete, a rename and
 * a listing. An ftplet refuses deletes of kept.txt with a 550 reply, so the app's delete must
 * report failure.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystemRegistry;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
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
import static org.junit.Assert.assertFalse;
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
		// Port 0 lets the system pick a free port; the actual port is read back only after the
		// server has started and bound it.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ann");
		user.setPassword("secret");
		user.setHomeDirectory(folder.getRoot().getPath());
		// WritePermission lets the user upload, rename and delete files in the home directory.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		// The server refuses to delete kept.txt, as it does a file the user may not remove.
		factory.setFtplets(new java.util.HashMap<>(Collections.singletonMap("refuse", new DefaultFtplet() {
			@Override
			public FtpletResult onDeleteStart(FtpSession session, FtpRequest request) throws FtpException, java.io.IOException {
				// Any other delete returns DEFAULT and runs normally.
				if (!request.getArgument().endsWith("kept.txt")) {
					return FtpletResult.DEFAULT;
				}
				session.write(new DefaultFtpReply(FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "Refused"));
				// SKIP, after the 550 reply, stops the server from carrying out the delete.
				return FtpletResult.SKIP;
			}
		})));
		server = factory.createServer();
		server.start();
		// The cast is needed because the FtpServer interface has no getListener.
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
		// The location's authority combines the user, host and bound port.
		assertEquals("ann@127.0.0.1:" + port, location.getAuthority());
		NetLocations.readWrite(location, folder.getRoot());
		// The file is made directly on disk. Its delete through the location must return false
		// because of the server's 550 reply.
		assertTrue(new File(folder.getRoot(), "kept.txt").createNewFile());
		assertFalse(FileSystemRegistry.getInstance().getFile(location.buildUpon().appendPath("kept.txt").build()).delete());
		NetLocations.rename(folder.getRoot());
		// the location still lists: docs, opened from the panel, shows the file put there last
		assertTrue(new File(folder.getRoot(), "docs/q4.txt").createNewFile());
		NetLocations.row("docs").performClick();
		// The test waits until the panel rows include q4.txt, a file created on disk after the
		// rename.
		assertTrue(AppTests.idleUntil(() -> NetLocations.rows().containsKey("q4.txt")));
	}
}

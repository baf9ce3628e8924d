/*
 * Runs an Apache MINA SSHD server with SFTP inside the test JVM on loopback, rooted at a JUnit
 * temporary folder and accepting only ann with secret, and drives the app against it through
 * NetLocations. The server is made before each test and stopped after it. Every result is checked
 * on the folder itself, because that folder is the server's whole file system.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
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
 * An SFTP location added with its dialog, opened in the file panel after the password dialog, read, written, renamed and a folder with its files deleted on a local SSH server.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpLocationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SshServer server;

	@Before
	public void startServer() throws Exception {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Port 0 takes any free port; getPort then gives the real one for the dialog and the
		// expected authority.
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "ann".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(folder.getRoot().toPath()));
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		// true closes at once instead of waiting for open sessions to end.
		server.stop(true);
	}

	@Test
	public void addBrowseReadWrite() throws Exception {
		NetLocations.fill(folder.getRoot());
		MainActivity2 main = AppTests.startMain();

		NetLocations.add(main, R.string.sftp_server, "NewSftpLocation", "ann", "127.0.0.1", String.valueOf(server.getPort()));
		Uri location = NetLocations.open(main, "sftp", "secret");
		assertEquals("ann@127.0.0.1:" + server.getPort(), location.getAuthority());
		NetLocations.readWrite(location, folder.getRoot());
		NetLocations.rename(folder.getRoot());
		// mkdir, not mkdirs, so this also fails unless docs is already there; the delete below
		// then has a folder with a subfolder and a file to remove.
		assertTrue(new File(folder.getRoot(), "docs/2025").mkdir());
		assertTrue(new File(folder.getRoot(), "docs/2025/q4.txt").createNewFile());
		NetLocations.menu("docs", R.string.delete, "ConfirmDelete").findViewById(R.id.btn_positive).performClick();
		assertTrue(AppTests.idleUntil(() -> !new File(folder.getRoot(), "docs").exists()));
		// Each step's SSH session is closed once the step is done.
		assertTrue(AppTests.idleUntil(() -> server.getActiveSessions().isEmpty()));
	}
}

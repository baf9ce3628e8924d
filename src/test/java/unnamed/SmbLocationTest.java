/*
 * Starts a real smbd from the system's samba with a config written into a temporary folder, so its
 * state, password database and logs live there, and shares a second temporary folder as share. The
 * user's password is set with smbpasswd first, then the setup waits until port 445 answers. The
 * test adds and opens the location through NetLocations and checks each change against the share
 * folder on disk.
 */
package unnamed;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.filepanel.BaseFileListFragment;
import com.weltaza.astro.gui.filepanel.FileOperationsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An SMB location added with its dialog, opened in the file panel after the password dialog, read
 * and written, then renamed in and deleted from through the panel, on a local smbd (Debian's samba) serving a temporary folder on loopback port 445.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbLocationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The login: smbd serves it as the unix user running the test, so no account is added. */
	private final String user = System.getProperty("user.name");
	private Process smbd;

	@Before
	public void startServer() throws Exception {
		File dir = folder.newFolder("smbd");
		File conf = new File(dir, "smb.conf");
		String d = dir.getPath();
		// newFolder("share") is called while the text is built, so the shared folder is made as
		// the config is written; printing is turned off.
		Files.write(conf.toPath(), ("[global]\nsmb ports = 445\ninterfaces = lo\nbind interfaces only = yes\n"
				+ "lock directory = " + d + "\nstate directory = " + d + "\ncache directory = " + d
				+ "\npid directory = " + d + "\nprivate dir = " + d + "\nncalrpc dir = " + d + "/ncalrpc"
				+ "\nlog file = " + d + "/log\npassdb backend = tdbsam:" + d + "/passdb.tdb"
				+ "\nload printers = no\ndisable spoolss = yes\n"
				+ "[share]\npath = " + folder.newFolder("share") + "\nread only = no\n").getBytes(StandardCharsets.UTF_8));
		// -a adds the user and -s reads the new password and its repeat from standard input, which
		// is why secret is written twice.
		Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", user)
				.redirectErrorStream(true).redirectOutput(new File(dir, "smbpasswd.txt")).start();
		try (OutputStream in = passwd.getOutputStream()) {
			in.write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(0, passwd.waitFor());
		// Without --no-process-group: smbd signals its whole process group when it stops.
		smbd = new ProcessBuilder("smbd", "--foreground", "--debug-stdout", "-s", conf.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "smbd.txt")).start();
		// Up to 101 tries 200 ms apart, about 20 s in all; it stops early with the last error once
		// smbd has exited.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", 445)) {
				break;
			} catch (IOException e) {
				if (i == 100 || !smbd.isAlive()) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@After
	public void stopServer() throws InterruptedException {
		smbd.destroy();
		// Waiting lets smbd exit before the rule deletes the folders it uses.
		smbd.waitFor();
	}

	@Test
	public void addBrowseReadWrite() throws Exception {
		File share = new File(folder.getRoot(), "share");
		NetLocations.fill(share);
		MainActivity2 main = AppTests.startMain();

		Dialog dialog = NetLocations.show(main, R.string.smb_server, "NewSmbLocation");
		((EditText) dialog.findViewById(R.id.et_server)).setText("127.0.0.1/share");
		dialog.findViewById(R.id.btn_positive).performClick();
		AppTests.idle();
		// Only the server was typed into the dialog, so the user goes to open along with the
		// password.
		Uri location = NetLocations.open(main, "smb", user, "secret");
		assertEquals("/127.0.0.1/share", location.getPath());
		NetLocations.readWrite(location, share);

		// a rename and a delete from the panel's long-press menu leave it listing what is on the share
		BaseFileListFragment files = (BaseFileListFragment) AppTests.content(NetLocations.panel);
		NetLocations.rename(share);
		FileOperationsTest.assertListsDisk(files, share);
		NetLocations.menu("b.txt", R.string.delete, "ConfirmDelete").findViewById(R.id.btn_positive).performClick();
		assertTrue(AppTests.idleUntil(() -> !new File(share, "b.txt").exists()));
		FileOperationsTest.assertListsDisk(files, share);
	}
}

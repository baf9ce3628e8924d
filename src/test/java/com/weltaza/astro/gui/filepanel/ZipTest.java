/*
 * Drives the folder panel's zip and extract actions under Robolectric and checks the resulting
 * archives on disk. Each test builds a folder with FileOperationsTest's folder helper and opens it
 * in a panel with open. It selects names with select, triggers an action through FilePanelActions'
 * refreshItem, and answers the dialog that click or input finds by its tag. The preview helper
 * shows an archive's contents as a panel by taking the Extract dialog's neutral button instead of
 * its positive one. The entries helper reads an archive back from disk for comparison.
 */
package com.weltaza.astro.gui.filepanel;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import unnamed.FilePanelActions;

import static com.weltaza.astro.gui.filepanel.FileOperationsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Zipping two files from the folder panel, browsing an archive and extracting it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipTest {

	@Test
	public void zipTwoFilesAndExtract() throws Exception {
		File dir = folder("a.txt", "b.txt");
		MainActivity2 main = AppTests.startMain();
		// The last argument is the number of entries the folder holds, two files here.
		BaseFileListFragment panel = open(main, dir, 2);
		select(panel, "a.txt", "b.txt");
		// refreshItem on the zip action opens its NewZip dialog, and idling lets that dialog
		// appear before input and click look it up by tag.
		FilePanelActions.zip.refreshItem(panel);
		AppTests.idle();
		// Only the base name is typed; the archive is then expected as pack.zip, so the suffix
		// comes from the action.
		input(main, "NewZip", "pack");
		click(main, "NewZip", R.id.btn_positive);
		File zip = new File(dir, "pack.zip");
		// Zipping runs outside the test's own steps, so the wait ends only once the dialog is gone
		// and the archive has bytes. length is 0 while the file does not yet exist.
		assertTrue(AppTests.idleUntil(() -> dialog(main, "NewZip") == null && zip.length() > 0));
		try (ZipFile file = new ZipFile(zip)) {
			// Both selected files are stored, and a.txt sits under its bare name with no folder
			// prefix.
			assertEquals(2, file.size());
			assertNotNull(file.getEntry("a.txt"));
		}

		File out = new File(dir, "out");
		out.mkdir();
		// Moving the archive into the empty out folder keeps the extracted files apart from the
		// originals in dir. The length checks below then see only what extraction wrote, and the
		// panel holds a single entry.
		assertTrue(zip.renameTo(new File(out, "pack.zip")));
		panel = open(main, out, 1);
		select(panel, "pack.zip");
		FilePanelActions.extract.refreshItem(panel);
		AppTests.idle();
		click(main, "Extract", R.id.btn_positive);
		// The extract step writes into the archive's own folder; both files must come back at 5
		// bytes, which depends on the content the folder helper wrote above.
		assertTrue(AppTests.idleUntil(() -> new File(out, "a.txt").length() == 5 && new File(out, "b.txt").length() == 5));
	}

	@Test
	public void previewBrowsesTheArchive() throws Exception {
		File dir = folder();
		// The archive holds a directory entry, an empty file inside it and a 5-byte a.txt, so its
		// root level shows exactly two items, the count preview waits for.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "p.zip")))) {
			zip.putNextEntry(new ZipEntry("docs/"));
			zip.putNextEntry(new ZipEntry("docs/c.txt"));
			zip.putNextEntry(new ZipEntry("a.txt"));
			zip.write("a.txt".getBytes("UTF-8"));
		}
		BaseFileListFragment archive = preview(AppTests.startMain(), dir);
		// docs is listed as a folder at root level, while docs/c.txt stays inside it.
		assertTrue(archive.adapter.getItem(position(archive, "docs")).isDir);
		// The size comes from the entry's data: "a.txt" in UTF-8 is 5 bytes.
		assertEquals(5, archive.adapter.getItem(position(archive, "a.txt")).size);
	}

	/** Deleting an entry of an archive keeps the entries whose names only begin with its name. */
	@Test
	public void deleteAnEntryKeepsTheOthers() throws Exception {
		File dir = folder();
		File zip = new File(dir, "p.zip");
		// Two empty entries, one name a prefix of the other, so a delete that matched by prefix
		// would remove both.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.putNextEntry(new ZipEntry("a.txt.bak"));
		}
		MainActivity2 main = AppTests.startMain();
		BaseFileListFragment archive = preview(main, dir);
		select(archive, "a.txt");
		AppTests.tapMenu(main, R.string.delete);
		click(main, "ConfirmDelete", R.id.btn_positive);
		// The commas let ",a.txt," match only the whole name and never ",a.txt.bak,". The
		// non-empty check keeps waiting while the archive cannot be opened, which entries reports
		// as an empty string.
		assertTrue(AppTests.idleUntil(() -> !entries(zip).isEmpty() && !entries(zip).contains(",a.txt,")));
		// The entry list is the failure message, so a miss shows what the archive held.
		assertTrue(entries(zip), entries(zip).contains(",a.txt.bak,"));
	}

	/** Opens the folder's p.zip in the archive preview and waits for its two entries. */
	private static BaseFileListFragment preview(MainActivity2 main, File dir) throws InterruptedException {
		BaseFileListFragment panel = open(main, dir, 1);
		select(panel, "p.zip");
		FilePanelActions.extract.refreshItem(panel);
		AppTests.idle();
		// The neutral button opens the archive as a panel instead of extracting it, and that panel
		// becomes the main content.
		click(main, "Extract", R.id.btn_neutral);
		BaseFileListFragment archive = (BaseFileListFragment) AppTests.content(main);
		// Both callers build archives with exactly two root items, so a count of 2 marks the
		// listing as loaded.
		assertTrue(AppTests.idleUntil(() -> archive.adapter.getItemCount() == 2));
		return archive;
	}

	/** The archive's entry names, each between commas; nothing while it can't be read. */
	private static String entries(File zip) {
		// Starting with a comma lets every name be matched as ",name," including the first.
		StringBuilder names = new StringBuilder(",");
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(entry -> names.append(entry.getName()).append(','));
		} catch (IOException e) {
			// Any read failure, such as an archive still being rewritten, yields an empty string,
			// which callers treat as not ready.
			return "";
		}
		return names.toString();
	}
}

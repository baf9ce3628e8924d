/*
 * Turns zip entries into FileInfo records for browsing an archive. fillInfoFromEntry copies one
 * entry's size, time and kind into a builder, and listEntries applies it to every entry.
 * listEntries then adds folder records for parent paths that have no entry of their own, so
 * folders that appear only inside entry names still show up.
 */
package unnamed;

import android.net.Uri;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.util.UriUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;

public class ZipEntryInfos {

	/**
	 * An entry is a directory exactly when its name ends in "/", and hidden when its full name
	 * starts with ".", so "a/.b" is not hidden; the file mime type comes from the builder's name,
	 * and the callers here set the uri before calling.
	 */
	public static void fillInfoFromEntry(FileInfo.Builder info, ZipEntry entry) {
		info.size = entry.getSize();
		info.lastModified = entry.getTime();
		info.exists = true;
		info.isDir = entry.getName().endsWith("/");
		info.isFile = !info.isDir;
		info.hidden = entry.getName().startsWith(".");

		if (info.isDir) {
			info.mimetype = MimeType.DIR_PLAIN;
		} else {
			info.mimetype = MimeType.fromFileName(info.name);
		}
	}

	public static Collection<FileInfo> listEntries(Uri parentUri, Enumeration<? extends ZipEntry> entries) {
		Set<Uri> allUris = new HashSet<Uri>();
		Map<Uri, FileInfo> entryUris = new HashMap<Uri, FileInfo>();

		FileInfo.Builder info = FileInfo.builder();
		while (entries.hasMoreElements()) {
			ZipEntry e = entries.nextElement();
			// The entry name replaces the parent uri's path while the scheme and authority stay,
			// so each entry uri points into the same archive.
			Uri entryUri = parentUri.buildUpon().path(e.getName()).build();
			entryUri = UriUtils.copyUri(entryUri);

			info.setUri(entryUri);
			fillInfoFromEntry(info, e);

			entryUris.put(entryUri, info.build());
		}

		// collect every entry and all of its parent folders
		for (Uri u : entryUris.keySet()) {
			// A uri and its parents are added until one is already in the set, since that one's
			// parents went in with it; a/b/c.txt followed by a/b/d.txt stops at a/b.
			do {
				if (allUris.add(u)) {
					u = UriUtils.copyUri(UriUtils.getParentUri(u));
				} else {
					break;
				}
			} while (true);
		}

		// Parents without an entry of their own get a plain folder record, and entries found in
		// the archive keep theirs.
		info = FileInfo.builder();
		for (Uri u : allUris) {
			AppLog.verbose("ZIP", "ALLURIS ", u.toString(), " ", entryUris.containsKey(u));
			if (!entryUris.containsKey(u)) {
				info.setUri(u);
				info.isDir = true;
				info.exists = true;
				info.mimetype = MimeType.DIR_PLAIN;

				entryUris.put(u, info.build());
			}
		}

		return entryUris.values();
	}

}

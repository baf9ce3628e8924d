/*
 * File system helpers: path containment by string prefix, recursive deletion without recursion,
 * and a one-line description of a file for logs. Containment compares absolute paths as text only,
 * so symbolic links and ".." segments are not resolved.
 */
package com.weltaza.astro.util;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.LinkedList;

import unnamed.AppLog;

public final class FileUtil {

	public static boolean isFileWithin(final File one, final File two) {
		if (one == null || two == null) {
			return false;
		}

		return isPathWithin(one.getAbsolutePath(), two.getAbsolutePath());
	}

	/**
	 * Answers whether two is one itself or lies below it. two may be null or empty, giving false,
	 * but one must not be null because one.equals is called on it.
	 */
	public static boolean isPathWithin(final String one, final String two) {
		if (Strings.isNullOrEmpty(two)) {
			return false;
		}

		if (one.equals(two)) {
			return true;
		}

		// Make sure the root that we are comparing is a directory by
		// checking to see if it ends with a /, if it doesn't then
		// we need to add it before doing the comparison.
		final String root = one.endsWith("/") ? one : one + "/";

		// The added slash keeps sibling names apart: with one "/sdcard", "/sdcard/x" matches but
		// "/sdcard2/x" does not.
		return two.startsWith(root);
	}

	/**
	 * <p>
	 * Delete a file/folder recursively.
	 * </p>
	 * 
	 * <p>
	 * This method walks the tree depth-first: a folder that can't be deleted
	 * yet is pushed back and retried after its children have been processed.
	 * If a file or folder is unable to be deleted then we abort and return
	 * false, mimicing the behavior of the {@link File#delete()} method.
	 * </p>
	 * 
	 * @param root
	 *            File to be deleted
	 * @return True if the root file/folder was deleted, false otherwise.
	 */
	public static boolean deleteRecursively(final File root) {
		AppLog.info(FileUtil.class, "deleteQuietly - root: ", root);
		// Stack of the files that need to be deleted
		final LinkedList<File> q = new LinkedList<File>();
		// Add the root to the list, if the root is a file then this call will
		// behave the same as {@link File#delete()} ie. it will attempt to
		// delete the file and return true on success.
		q.add(root);

		// The LinkedList works as a stack through addFirst and removeFirst. For a folder A holding
		// b and c: A fails to delete, so A, then b, then c are pushed; c and b are popped and
		// deleted, and then A is retried and succeeds.
		while (q.size() > 0) {
			final File file = q.removeFirst();
			AppLog.debug(FileUtil.class, "Deleting file ", file);
			if (!file.exists()) {
				// If for some reason a file isn't there (someone else deleted
				// it?) then we will be able to continue.
				continue;
			} else if (file.delete()) {
				// If this file was deleted then move on
				continue;
			} else if (!file.isDirectory()) {
				// If delete failed and it isn't a directory then just return
				// false, there is nothing else we can do.
				AppLog.error(FileUtil.class, "Failed to delete file: ", file);
				// Anything deleted before this point stays deleted; the method stops part-way and
				// does not undo anything.
				return false;
			} else {
				// File was a directory, so push it back and also push its
				// child files on top of it, we don't try to delete it again
				// until the children have been processed.
				final File[] children = file.listFiles();
				// listFiles gives null on an I/O error or an unreadable directory; that, or an
				// empty directory that still cannot be deleted, ends in false.
				if (children != null && children.length > 0) {
					q.addFirst(file);
					for (final File f : children) {
						q.addFirst(f);
					}
				} else {
					// Since we didn't get any files to add to the stack there
					// is nothing to do, present a useful logging message.
					AppLog.error(FileUtil.class, "Failed to delete directory: ",
							file);
					return false;
				}
			}
		}

		// If everything went peachy then we will end up here after the while
		// loop.
		AppLog.verbose(FileUtil.class, "Exiting deleteQuietly");
		return true;
	}

	/**
	 * Each value is a separate file system query, so the description is not a single consistent
	 * snapshot. A null file throws NullPointerException.
	 */
	public static String describeFile(final File file) {
		Preconditions.checkNotNull(file);
		return MoreObjects.toStringHelper(file)
				.add("absolute path", file.getAbsolutePath())
				.add("exists", file.exists()).add("parent", file.getParent())
				.add("name", file.getName())
				.add("is directory", file.isDirectory())
				.add("is file", file.isFile())
				.add("is hidden", file.isHidden())
				.add("last modified", file.lastModified())
				.add("length", file.length()).add("can read", file.canRead())
				.add("can write", file.canWrite())
				.add("can execute", file.canExecute()).toString();
	}

	private FileUtil() {
		throw new UnsupportedOperationException();
	}
}

/*
 * Implements a file predicate whose criteria are all kept in the inherited extras store under the
 * Filter keys. Setters write names, directory patterns, MIME types (as their string forms), size
 * and date ranges, schemes, a limit and flags, and getters read them back, re-parsing MIME strings
 * on every call. check() runs each non-empty criterion in turn and rejects a file at the first one
 * it fails, so an unset criterion never filters anything. Include lists pass a file when any entry
 * matches, and exclude lists reject it when any entry matches. paramsHashCode folds every stored
 * criterion into one int, which TargetedSearch.getToken combines with its targets.
 */
package com.weltaza.astro.search;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.util.CollectionUtils;
import com.weltaza.astro.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import unnamed.AppLog;
import unnamed.LocationConstants;
import unnamed.MimeType;

@SuppressLint("DefaultLocale")
public abstract class BaseSearch extends LocationConstants implements SearchCallback {

	/**
	 * The SearchCallback list accessors return the same extras-backed lists as the getters below,
	 * so callers going through the interface see exactly the stored values.
	 */
	@Override
	public List<String> getDirIncludeList() {
		return getDirIncludes();
	}

	@Override
	public List<String> getDirExcludeList() {
		return getDirExcludes();
	}

	@Override
	public List<String> getNameIncludeList() {
		return getNameIncludes();
	}

	@Override
	public List<String> getNameExcludeList() {
		return getNameExcludes();
	}

	@Override
	public List<MimeType> getMimeIncludeList() {
		return getMimeIncludes();
	}

	@Override
	public List<MimeType> getMimeExcludeList() {
		return getMimeExcludes();
	}

	public BaseSearch() {}

	public BaseSearch(Bundle extras) {
		super(extras);
	}

	/**
	 * Passes when the path of the file's parent matches any directory pattern, so a pattern is
	 * tested against the folder that holds the file, not the file itself. It returns false for an
	 * empty list, which is why check() only calls it when the list has entries.
	 */
	boolean checkIncludeDir(FileInfo f) {

		final Uri parent = f.getParent();

		// The flag from isCaseInsensitive is handed unchanged to every StringUtils.matchesPattern
		// call in these checks.
		final boolean caseSensitive = isCaseInsensitive();
		final String path = parent.getPath();

		for (final String dir : getDirIncludes()) {
			final boolean inc = StringUtils.matchesPattern(path, dir, caseSensitive);
			if (inc) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Opposite sense to checkIncludeDir: returns false as soon as the parent path matches any
	 * exclude pattern, and true otherwise, including for an empty list.
	 */
	boolean checkExcludeDir(FileInfo f) {
		final Uri parent = f.getParent();

		final boolean caseSensitive = isCaseInsensitive();
		final String path = parent.getPath();

		for (final String dir : getDirExcludes()) {
			final boolean excl = StringUtils.matchesPattern(path, dir, caseSensitive);
			if (excl) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same any-match rule as checkIncludeDir, but tested against the file's name field instead of
	 * its parent path.
	 */
	boolean checkIncludeName(FileInfo f) {
		final String name = f.name;

		final boolean caseSensitive = isCaseInsensitive();

		for (final String n : getNameIncludes()) {
			final boolean inc = StringUtils.matchesPattern(name, n, caseSensitive);
			if (inc) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rejects on the first name that matches an exclude pattern; an empty list lets every file
	 * through.
	 */
	boolean checkExcludeName(FileInfo f) {
		final String name = f.name;

		final boolean caseSensitive = isCaseInsensitive();
		for (final String n : getNameExcludes()) {
			final boolean excl = StringUtils.matchesPattern(name, n, caseSensitive);
			if (excl) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The MIME include and exclude checks follow the same any-match rules and delegate the
	 * comparison to MimeType.matches with the file's mimetype.
	 */
	boolean checkIncludeMime(FileInfo f) {
		for (final MimeType m : getMimeIncludes()) {
			if (m.matches(f.mimetype)) {
				return true;
			}
		}

		return false;
	}

	boolean checkExcludeMime(FileInfo f) {
		for (final MimeType m : getMimeExcludes()) {
			if (m.matches(f.mimetype)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Treats the stored array as consecutive inclusive (min, max) pairs and passes when the file
	 * size lies in any pair. For {0, 1024, 4096, 8192} and a size of 5000, the first pair fails,
	 * count moves to 2, and 4096 <= 5000 <= 8192 passes. An empty array passes every file.
	 */
	boolean checkIncludeSize(FileInfo f) {
		final long[] sizes = getSizeIncludes();
		if (CollectionUtils.isEmptyArray(sizes)) {
			return true;
		}

		// the array holds consecutive (min, max) pairs
		int count = 0;
		// An odd-length array such as {100} makes the read of sizes[count + 1] go out of bounds;
		// that exception is caught, logged and treated as no match.
		try {
			while (count < sizes.length) {
				final long min = sizes[count];
				final long max = sizes[count + 1];
				if (min <= f.size && max >= f.size) {
					return true;
				}
				count += 2;
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			AppLog.info(this, "size_include_min_AL missing matching parameter");
			return false;
		}

		return false;
	}

	/**
	 * Same inclusive pair walk as checkIncludeSize, applied to lastModified, but with no
	 * empty-array shortcut: an empty array returns false, so check() tests for emptiness before
	 * calling it.
	 */
	boolean checkIncludeDate(FileInfo f) {
		final long[] dates = getDateIncludes();
		int count = 0;
		try {
			while (count < dates.length) {
				final long min = dates[count];
				final long max = dates[count + 1];
				if (min <= f.lastModified && max >= f.lastModified) {
					return true;
				}
				count += 2;

			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			AppLog.info(this, "size_include_min_AL missing matching parameter");
			return false;
		}

		return false;
	}

	/**
	 * Requires an exact, case-sensitive equals between the scheme of the file's URI and one listed
	 * scheme.
	 */
	boolean checkIncludeScheme(FileInfo f) {
		final String scheme = f.uri().getScheme();
		for (final String n : getSchemeIncludes()) {
			if (n.equals(scheme)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Criteria are tested in a fixed order (names, MIME types, directories, sizes, dates,
	 * schemes), and the first failure rejects the file. A criterion whose list or array is empty
	 * is skipped rather than failed, so a search with nothing set accepts every file.
	 */
	@Override
	public boolean check(FileInfo f) {

		if (!getNameIncludes().isEmpty() && !checkIncludeName(f)) {
			return false;
		}

		if (!getNameExcludes().isEmpty() && !checkExcludeName(f)) {
			return false;
		}

		if (!getMimeIncludes().isEmpty() && !checkIncludeMime(f)) {
			return false;
		}

		if (!getMimeExcludes().isEmpty() && !checkExcludeMime(f)) {
			return false;
		}

		if (!getDirIncludes().isEmpty() && !checkIncludeDir(f)) {
			return false;
		}

		if (!getDirExcludes().isEmpty() && !checkExcludeDir(f)) {
			return false;
		}

		if (!CollectionUtils.isEmptyArray(getSizeIncludes()) && !checkIncludeSize(f)) {
			return false;
		}

		if (!CollectionUtils.isEmptyArray(getDateIncludes()) && !checkIncludeDate(f)) {
			return false;
		}

		if (!getSchemeIncludes().isEmpty() && !checkIncludeScheme(f)) {
			return false;
		}

		return true;
	}

	/**
	 * The stored flags and the limit default to false and 0 when their key is absent.
	 */
	@Override
	public boolean isCaseInsensitive() {
		return getBooleanExtra(Filter.KEY_CASE_INSENSITIVE, false);
	}

	public void setCaseInsensitive(boolean caseInsensitive) {
		putBooleanExtra(Filter.KEY_CASE_INSENSITIVE, caseInsensitive);
	}

	public boolean isRecursive() {

		return getBooleanExtra(Filter.KEY_RECURSIVE, false);
	}

	public void setRecursive(boolean recursive) {
		putBooleanExtra(Filter.KEY_RECURSIVE, recursive);
	}

	@Override
	public int getLimit() {
		return getIntExtra(Filter.KEY_LIMIT_I, 0);
	}

	public void setLimit(int limit) {
		putIntExtra(Filter.KEY_LIMIT_I, limit);
	}

	public ArrayList<String> getNameIncludes() {
		return getStringArrayListExtra(Filter.KEY_NAME_INCLUDE_ALS);
	}

	/**
	 * Replaces, rather than appends to, the stored name include list with a one-element list.
	 */
	public void setNameInclude(String name) {
		final ArrayList<String> list = new ArrayList<String>();
		list.add(name);
		setNameIncludes(list);
	}

	public void setNameIncludes(ArrayList<String> names) {

		putStringArrayListExtra(Filter.KEY_NAME_INCLUDE_ALS, names);

	}

	public ArrayList<String> getNameExcludes() {
		return getStringArrayListExtra(Filter.KEY_NAME_EXCLUDE_ALS);
	}

	public void setNameExcludes(ArrayList<String> names) {
		putStringArrayListExtra(Filter.KEY_NAME_EXCLUDE_ALS, names);
	}

	/**
	 * Builds a new list on each call by parsing the stored strings, so edits to the returned list
	 * are not written back; use the setters to store changes.
	 */
	public ArrayList<MimeType> getMimeIncludes() {

		final ArrayList<String> mimes = getStringArrayListExtra(Filter.KEY_MIME_INCLUDE_ALS);

		final ArrayList<MimeType> result = new ArrayList<MimeType>(mimes.size());

		for (final String mime : mimes) {
			result.add(MimeType.parse(mime));
		}

		return result;
	}

	public ArrayList<MimeType> getMimeExcludes() {
		final ArrayList<String> mimes = getStringArrayListExtra(Filter.KEY_MIME_EXCLUDE_ALS);
		final ArrayList<MimeType> result = new ArrayList<MimeType>(mimes.size());

		for (final String mime : mimes) {
			result.add(MimeType.parse(mime));
		}
		return result;
	}

	/**
	 * MIME types are stored in their toString form and rebuilt with MimeType.parse, so the two
	 * must round-trip for a filter to survive storage.
	 */
	public void setMimeExcludes(ArrayList<MimeType> mimes) {
		final ArrayList<String> list = new ArrayList<String>(mimes.size());
		for (final MimeType m : mimes) {
			list.add(m.toString());
		}
		putStringArrayListExtra(Filter.KEY_MIME_EXCLUDE_ALS, list);
	}

	public void setMimeExclude(MimeType mime) {
		final ArrayList<MimeType> list = new ArrayList<MimeType>();
		list.add(mime);
		setMimeExcludes(list);
	}

	@Override
	public long[] getSizeIncludes() {
		return getLongArrayExtra(Filter.KEY_SIZE_INCLUDE_MIN_AL);
	}

	/**
	 * Overwrites any previous ranges with a single (min, max) pair, so checkIncludeSize then sees
	 * exactly one inclusive range.
	 */
	public void setSizeIncludes(long minSizeBytes, long maxSizeBytes) {
		putLongArrayExtra(Filter.KEY_SIZE_INCLUDE_MIN_AL, new long[] {
				minSizeBytes,
				maxSizeBytes
		});
	}

	/**
	 * The size and date exclude arrays are read here and feed into paramsHashCode, but check()
	 * consults only the include arrays.
	 */
	public long[] getSizeExcludes() {
		return getLongArrayExtra(Filter.KEY_SIZE_EXCLUDE_MAX_AL);
	}

	@Override
	public long[] getDateIncludes() {
		return getLongArrayExtra(Filter.KEY_DATE_INCLUDE_MIN_AL);
	}

	public void setDateIncludes(long minDate, long maxDate) {
		putLongArrayExtra(Filter.KEY_DATE_INCLUDE_MIN_AL, new long[] {
				minDate,
				maxDate
		});
	}

	public long[] getDateExcludes() {
		return getLongArrayExtra(Filter.KEY_DATE_EXCLUDE_MAX_AL);
	}

	/**
	 * Unlike the other list getters, this one passes the stored list through orEmpty before
	 * returning it.
	 */
	public ArrayList<String> getSchemeIncludes() {
		return orEmpty(getStringArrayListExtra(Filter.KEY_SCHEME_INCLUDE_ALS));
	}

	public void setSchemeIncludes(ArrayList<String> includes) {
		putStringArrayListExtra(Filter.KEY_SCHEME_INCLUDE_ALS, includes);
	}

	public ArrayList<String> getDirIncludes() {
		return getStringArrayListExtra(Filter.KEY_DIR_INCLUDE_ALS);
	}

	public void setDirIncludes(ArrayList<String> includes) {
		putStringArrayListExtra(Filter.KEY_DIR_INCLUDE_ALS, includes);
	}

	public ArrayList<String> getDirExcludes() {
		return getStringArrayListExtra(Filter.KEY_DIR_EXCLUDE_ALS);
	}

	public void setDirExcludes(ArrayList<String> excludes) {
		putStringArrayListExtra(Filter.KEY_DIR_EXCLUDE_ALS, excludes);
	}

	/**
	 * Accepts any Collection, so either a Set or a List of MIME types can be stored; the stored
	 * order follows the collection's iteration order.
	 */
	public void setMimeIncludes(Collection<MimeType> mimes) {
		final ArrayList<String> list = new ArrayList<String>(mimes.size());
		for (final MimeType m : mimes) {
			list.add(m.toString());
		}
		putStringArrayListExtra(Filter.KEY_MIME_INCLUDE_ALS, list);
	}

	public void setMimeExcludes(Set<MimeType> mimes) {
		final ArrayList<String> list = new ArrayList<String>(mimes.size());
		for (final MimeType m : mimes) {
			list.add(m.toString());
		}
		putStringArrayListExtra(Filter.KEY_MIME_EXCLUDE_ALS, list);
	}

	/**
	 * Sums the hash of every stored criterion, with each boolean adding 1 when false and 0 when
	 * true. A sum does not depend on order, so swapping values between two criteria (for example,
	 * the same list moved from includes to excludes) yields the same code. Integer overflow simply
	 * wraps around.
	 */
	public int paramsHashCode() {
		int code = 0;
		code += isCaseInsensitive() ? 0 : 1;
		code += isRecursive() ? 0 : 1;
		code += getNameIncludes().hashCode();
		code += getNameExcludes().hashCode();
		code += getMimeIncludes().hashCode();
		code += getMimeExcludes().hashCode();
		code += Arrays.hashCode(getSizeIncludes());
		code += Arrays.hashCode(getSizeExcludes());
		code += Arrays.hashCode(getDateIncludes());
		code += Arrays.hashCode(getDateExcludes());
		code += getSchemeIncludes().hashCode();
		code += getDirIncludes().hashCode();
		code += getDirExcludes().hashCode();
		return code;
	}
}

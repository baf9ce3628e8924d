/*
 * Declares the file predicate a search applies, together with accessors that expose its criteria:
 * name, directory and MIME include and exclude lists, size and date ranges, a limit, and case and
 * recursion flags. BaseSearch implements it on top of its extras.
 */
package com.weltaza.astro.search;

import android.net.Uri;

import com.weltaza.astro.filesystem.FileInfo;

import java.util.List;

import unnamed.CollectionFilters;
import unnamed.MimeType;

public interface SearchCallback extends CollectionFilters.Predicate<FileInfo> {

	/**
	 * Keys under which BaseSearch stores its criteria in the extras. Directories, names, MIME
	 * types and schemes are string lists, sizes and dates are long arrays, the limit is an int,
	 * and the case and recursion flags are booleans.
	 */
	public interface Filter {
		public static final String KEY_DIR_INCLUDE_ALS = "dir_include_ALS";
		public static final String KEY_DIR_EXCLUDE_ALS = "dir_exclude_ALS";

		public static final String KEY_NAME_INCLUDE_ALS = "name_include_ALS";
		public static final String KEY_NAME_EXCLUDE_ALS = "name_exclude_ALS";

		public static final String KEY_MIME_INCLUDE_ALS = "mime_include_ALS";
		public static final String KEY_MIME_EXCLUDE_ALS = "mime_exclude_ALS";

		public static final String KEY_DATE_INCLUDE_MIN_AL = "date_include_min_AL";
		public static final String KEY_DATE_EXCLUDE_MAX_AL = "date_exclude_max_AL";

		public static final String KEY_SIZE_INCLUDE_MIN_AL = "size_include_min_AL";
		public static final String KEY_SIZE_EXCLUDE_MAX_AL = "size_exclude_max_AL";

		public static final String KEY_SCHEME_INCLUDE_ALS = "scheme_include_ALS";

		public static final String KEY_LIMIT_I = "limit_I";
		public static final String KEY_CASE_INSENSITIVE = "case_insensitive_B";
		public static final String KEY_RECURSIVE = "recursive_B";
	}

	public int getLimit();

	public List<String> getNameIncludeList();

	public List<String> getNameExcludeList();

	public List<String> getDirIncludeList();

	public List<String> getDirExcludeList();

	/**
	 * Takes a target so that a per-URI setting can override the search-wide flag, as
	 * TargetedSearch does.
	 */
	public boolean isRecursive(Uri target);

	public boolean isCaseInsensitive();

	public List<MimeType> getMimeIncludeList();

	public List<MimeType> getMimeExcludeList();

	public long[] getSizeIncludes();

	public long[] getDateIncludes();

}

package com.weltaza.astro.search;

import android.net.Uri;

import java.util.HashSet;

/**
 * TargetedSearch returns its own target set here.
 */
public interface SearchRoots {

	/**
	 * 
	 * @return a set of locations that are the roots of a search operation. These
	 *         locations may include URI's from multiple schemes.
	 */
	public HashSet<Uri> getTargets();

}

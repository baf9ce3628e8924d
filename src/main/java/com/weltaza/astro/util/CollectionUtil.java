/*
 * Static helpers that turn a set into a sorted list or into a HashSet.
 */
package com.weltaza.astro.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtil {

	/**
	 * Builds a new list in natural order and leaves the set unchanged.
	 */
	public static <T extends Comparable<? super T>> List<T> sortedList(
			Set<T> set) {
		List<T> list = new ArrayList<T>(set);
		Collections.sort(list);
		return list;
	}

	public static <T> HashSet<T> toHashSet(Set<T> incoming) {
		HashSet<T> results = new HashSet<T>();

		if (incoming == null) {
			results = new HashSet<T>();
		} else if (incoming instanceof HashSet) {
			// Returns the argument itself, not a copy, so later changes show up in the caller's
			// set.
			results = (HashSet<T>) incoming;
		} else if (incoming instanceof Set) {
			results = new HashSet<T>();
			for (T v : incoming) {
				results.add(v);
			}
		}

		return results;
	}
}

/*
 * Records each call to increment as a millisecond timestamp string in a string set in the
 * "firststart" store, keeping at most ten entries, and counts how many stored timestamps fall
 * inside a time window. Both methods lock the same singleton object, so a count does not
 * interleave with a rewrite of the set.
 */
package com.weltaza.astro.preference;

import android.content.Context;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.util.CollectionUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppOpenTracker {

	private static AppOpenTracker instance;

	public static AppOpenTracker getInstance() {
		if (instance == null) {
			instance = new AppOpenTracker();
		}
		return instance;
	}

	private PreferenceStore getPrefs() {
		return ASTRO.getInstance().getPreferenceStore("firststart", Context.MODE_PRIVATE);
	}

	public synchronized void increment() {

		synchronized (getInstance()) {
			Set<String> currentCount = CollectionUtil.toHashSet(getPrefs()
					.getStringSet(getKey(), null));
			long timeInMillis = System.currentTimeMillis();
			String valueToSave = String.valueOf(timeInMillis);
			currentCount.add(valueToSave);
			int size = currentCount.size();

			// After the add, eleven entries means one must go: subList(1, 11) keeps the last ten
			// of the sorted list.
			if (size > 10) {
				List<String> sortedList = CollectionUtil.sortedList(currentCount);
				int trimSize = sortedList.size();
				currentCount = new HashSet<String>(sortedList.subList(
						trimSize - 10, trimSize));
			}
			// Clear the stored set before writing the new one.
			getPrefs().getEditor().putStringSet(getKey(), null).apply();
			// commit writes synchronously, so the new set is stored before the lock is released.
			getPrefs().getEditor().putStringSet(getKey(), currentCount).commit();
		}

	}

	public int countBetween(long minBound, long maxBound) {

		synchronized (getInstance()) {
			Set<String> currentCount = CollectionUtil.toHashSet(getPrefs()
					.getStringSet(getKey(), null));
			List<String> sortedList = CollectionUtil.sortedList(currentCount);
			
			int counter = 0;
			for (String currentValue : sortedList) {
				long parseLong = Long.parseLong(currentValue);
				// The lower bound is inclusive and the upper exclusive: with bounds 1000 and 2000,
				// a stored 2000 is not counted.
				boolean withinRange = minBound <= parseLong && parseLong < maxBound;
				if (withinRange) {
					counter++;
				}
			}
			return counter;

		}

	}

	private String getKey() {
		return "app.open.timestamps";
	}

}

/*
 * Counts calls to increment in the "counter_pref" integer of the shared default store, committing
 * each new value synchronously.
 */
package com.weltaza.astro.preference;

public final class CounterPreferences {
	PreferenceStore prefs = ViewPrefs.sharedPrefs;
	
	private static CounterPreferences instance;
	
	public static CounterPreferences getInstance() {
		if (instance == null)
			instance = new CounterPreferences();
		
		return instance;
	}
	
	
	private CounterPreferences() {
		
	}
	public synchronized void increment() {
		int currentCount = prefs.getInt("counter_pref", 0);
		// The pre-increment writes the raised value, so the first call stores 1.
		prefs.getEditor().putInt("counter_pref", ++currentCount).commit();
	}
	
	 
}

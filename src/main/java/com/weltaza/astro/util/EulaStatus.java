/*
 * Keeps the EULA state as an int under "eula.accepted" in the "firststart" preferences.
 * getEulaStatusFromPrefs maps any stored number onto the three constants, and acceptEula stores
 * the accepted value.
 */
package com.weltaza.astro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class EulaStatus {

	/**
	 * No eula status stored
	 */
	public static final int EULA_STATUS_ORIGINAL = 0;
	/**
	 * Eula status stored, but below the accepted value
	 */
	public static final int EULA_STATUS_LAUNCHED = 1;
	/**
	 * Eula accepted
	 */
	public static final int EULA_STATUS_ACCEPTED = 2;
	
	public static int getEulaStatus( Context ctx ) {
		return getEulaStatusFromPrefs( getFirstStartPrefs(ctx) );
	}
	
	public static int getEulaStatusFromPrefs( SharedPreferences prefs ) {
		int status = prefs.getInt( "eula.accepted", 0 );
		
		// 0 or a missing key gives ORIGINAL, 1 or any negative value gives LAUNCHED, and 2 or more
		// gives ACCEPTED.
		if ( status == 0 )
			return EULA_STATUS_ORIGINAL;
		if ( status < EULA_STATUS_ACCEPTED )
			return EULA_STATUS_LAUNCHED;
		else
			return EULA_STATUS_ACCEPTED;
	}
	
	public static SharedPreferences getFirstStartPrefs( Context ctx ) {
		return ctx.getSharedPreferences("firststart", 0);
	}
	
	public static void acceptEula( SharedPreferences prefs ) {
		// apply updates the in-memory preferences at once and writes to disk later, so a read
		// right after this already sees ACCEPTED.
		prefs.edit().putInt("eula.accepted", EULA_STATUS_ACCEPTED).apply();
	}
	
}

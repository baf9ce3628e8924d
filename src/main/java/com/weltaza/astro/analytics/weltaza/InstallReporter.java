/*
 * Turns an install's title and description into the event payload and sends it, taking them either
 * from a Bundle or from direct arguments.
 */
package com.weltaza.astro.analytics.weltaza;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import unnamed.AppLog;

class InstallReporter {

	static final Class< InstallReporter > logClass = InstallReporter.class;

	static final Uri eventUri = Uri.parse( "https://events.example:8443/event" );

	/**
	 * Report install using the title and description from the extras Bundle
	 */
	static final void reportFromExtras( Context context, Bundle referrerBundle ) {

		// The keys are the enum constants' names, such as "TITLE"; an absent key gives null.
		String title = referrerBundle.getString( EventKeys.EventKey.TITLE.toString() );
		String description = referrerBundle.getString( EventKeys.EventKey.DESCRIPTION.toString() );

		reportInstall( context, title, description );
	}

	static final void reportInstall( Context context, String title,
			String description ) {

		JSONObject payload;
		try {
			payload = AnalyticsClient.buildPayload( context );
			// A null title or description leaves that key out, since JSONObject.put with a null
			// value removes the mapping.
			payload.put( "t", title );
			payload.put( "d", description );
		} catch ( Exception e ) {
			throw new RuntimeException( e );
		}

		AnalyticsClient.sendWithRetry( context, payload );
		// Reached only after sendWithRetry returns, which happens once a post succeeds.
		AppLog.debug( logClass, "Successfully reported install" );
	}
}

/*
 * Builds the install report's JSON body and posts it to the event endpoint, retrying until a post
 * succeeds; InstallReporter adds its own fields between the two calls.
 */
package com.weltaza.astro.analytics.weltaza;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.weltaza.astro.util.AppInfoUtil;
import com.weltaza.astro.util.NetworkUtils;

import org.json.JSONObject;

final class AnalyticsClient {

	static JSONObject buildPayload( Context context ) {
		try {
			final String packageName = context.getPackageName();
			// elapsedRealtime counts milliseconds since boot, so ts orders events within one boot,
			// not across reboots.
			final long timestamp = SystemClock.elapsedRealtime();
			final JSONObject root = new JSONObject();
			root.put( "a", packageName );
			root.put( "ts", timestamp );
			root.put( "did", AppInfoUtil.installId );
			return root;
		} catch ( Exception e ) {
			throw new RuntimeException( e );
		}
	}

	/**
	 * The system property "astro.events.server" (a base URL) points the report at a replacement
	 * server (stubs/servers/EventServer) instead of the event host.
	 */
	private static Uri eventUri() {
		final String server = System.getProperty( "astro.events.server" );
		return server == null ? InstallReporter.eventUri : Uri.parse( server + "/event" );
	}

	/**
	 * Blocks the calling thread, waiting five seconds after each failed post before trying again;
	 * it returns only once execute finishes without throwing.
	 */
	static void sendWithRetry( Context context, JSONObject payload ) {
		while ( true ) {
			try {
				NetworkUtils.execute( eventUri(), payload, false );
				break;
			} catch ( Exception e ) {
				try {
					Thread.sleep( 5_000 );
				} catch ( InterruptedException e1 ) {
					continue;
				}
			}
		}
	}

}

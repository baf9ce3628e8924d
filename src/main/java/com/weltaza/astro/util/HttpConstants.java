/*
 * Small HTTP and network helpers: a shared transport for the HTTP client library, HEAD requests
 * for headers only, MIME type detection and a connectivity check.
 */
package com.weltaza.astro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.MimeType;

public final class HttpConstants {
	/**
	 * A single instance is shared by every caller of this class.
	 */
	public static final HttpTransport httpTransport = new NetHttpTransport();

	/**
	 * HEAD fetches headers without a body. With connect false, the caller can still set request
	 * properties; calls such as getResponseCode connect implicitly.
	 */
	public static HttpURLConnection openHeadConnection(URL url, boolean connect)
			throws IOException {
		HttpURLConnection result = (HttpURLConnection) url.openConnection();

		result.setRequestMethod("HEAD");

		if (connect) {
			result.connect();
		}

		return result;
	}

	public static MimeType getMimeType(HttpURLConnection connection) {
		String contentType = connection.getContentType();

		if (!Strings.isNullOrEmpty(contentType)) {
			return MimeType.parse(contentType);
		} else {
			// Without a Content-Type header the type is guessed from the last path segment, so a
			// URL ending in "/files/photo.jpg" is judged by "photo.jpg".
			return MimeType.fromFileName(Uri.parse(
					connection.getURL().toString()).getLastPathSegment());
		}
	}

	/**
	 * Check to see if we have a network connection.
	 * 
	 * @return true, if network is connected
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which gives false
		// here.
		return activeNetwork != null && activeNetwork.isConnected();
	}

}

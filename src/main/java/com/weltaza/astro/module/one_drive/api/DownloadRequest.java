/*
 * Holds the access token and item id for a content download.
 */
package com.weltaza.astro.module.one_drive.api;

public class DownloadRequest {
	public final String accessToken;
	public final String id;

	public DownloadRequest(String accessToken, String id) {
		this.accessToken = accessToken;
		this.id = id;
	}
}

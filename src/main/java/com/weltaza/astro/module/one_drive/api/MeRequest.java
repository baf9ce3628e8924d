/*
 * Holds the access token for the signed-in user's profile request.
 */
package com.weltaza.astro.module.one_drive.api;

public class MeRequest {
	public final String accessToken;

	public MeRequest(String accessToken) {
		this.accessToken = accessToken;
	}
}

/*
 * An immutable holder for one access token, which fetchMe sends as the bearer header.
 */
package com.weltaza.astro.module.box.auth;

/**
 * An authorized call to the Box API: the access token to send.
 */
public class BoxAuthRequest {

	public final String accessToken;

	public BoxAuthRequest(String accessToken) {
		this.accessToken = accessToken;
	}
}

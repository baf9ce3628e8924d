/*
 * Holds the access token and item id sent in a delete call.
 */
package com.weltaza.astro.module.one_drive.api;

public class DeleteItemRequest {
	public final String accessToken;
	public final String id;

	public DeleteItemRequest(String accessToken, String id) {
		this.accessToken = accessToken;
		this.id = id;
	}
}

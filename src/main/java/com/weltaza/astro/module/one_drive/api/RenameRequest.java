/*
 * Token, item id and new name for a rename, which is sent as a PATCH body holding only the name.
 */
package com.weltaza.astro.module.one_drive.api;

public class RenameRequest {
	public final String accessToken;
	public final String id;
	public final String newName;

	public RenameRequest(String accessToken, String id, String newName) {
		this.accessToken = accessToken;
		this.id = id;
		this.newName = newName;
	}
}

/*
 * Token, parent folder id and name for creating an empty file; an empty parent id places the file
 * under the drive root.
 */
package com.weltaza.astro.module.one_drive.api;

public class NewFileRequest {
	public final String accessToken;
	public final String parentId;
	public final String name;

	public NewFileRequest(String accessToken, String parentId, String name) {
		this.accessToken = accessToken;
		this.parentId = parentId;
		this.name = name;
	}
}

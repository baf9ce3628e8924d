/*
 * Token, parent id, name and description for a new folder. An empty parent id means the drive
 * root, and createFolder puts only the name into the request body.
 */
package com.weltaza.astro.module.one_drive.api;

public class NewFolderRequest {
	public final String accessToken;
	public final String parentId;
	public final String name;
	public final String description;

	public NewFolderRequest(String accessToken, String parentId, String name, String description) {
		this.accessToken = accessToken;
		this.parentId = parentId;
		this.name = name;
		this.description = description;
	}
}

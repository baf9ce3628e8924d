/*
 * Access token and item id for a metadata fetch; an empty id selects the drive root.
 */
package com.weltaza.astro.module.one_drive.api;

public class FileInfoRequest {
	public final String accessToken;
	public final String fileId;

	public FileInfoRequest(String accessToken, String fileId) {
		this.accessToken = accessToken;
		this.fileId = fileId;
	}
}

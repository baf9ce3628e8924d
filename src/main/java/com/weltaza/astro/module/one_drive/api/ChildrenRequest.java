/*
 * Carries the token and folder id for a children listing; an empty id means the drive root.
 */
package com.weltaza.astro.module.one_drive.api;

public class ChildrenRequest {
	public final String accessToken;
	public final String fileId;

	public ChildrenRequest(String accessToken, String fileId) {
		this.accessToken = accessToken;
		this.fileId = fileId;
	}
}

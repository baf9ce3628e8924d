/*
 * Holds a Box access token and a file id in final fields, stored unchecked.
 */
package com.weltaza.astro.module.box.filesystem;

public class BoxFileRef {
    public final String accessToken;
    public final String fileId;

    public BoxFileRef(String accessToken, String fileId) {
        this.accessToken = accessToken;
        this.fileId = fileId;
    }
}

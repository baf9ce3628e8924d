/*
 * Holds the metadata of the folder that createFolder reports as created.
 */
package com.weltaza.astro.module.one_drive.api;

public class NewFolderResponse {

    public FileInfoResponse item;
}

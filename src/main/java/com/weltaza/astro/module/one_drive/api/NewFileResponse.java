/*
 * Holds the metadata of the file that createFile reports as created.
 */
package com.weltaza.astro.module.one_drive.api;

public class NewFileResponse {

    public FileInfoResponse item;
}

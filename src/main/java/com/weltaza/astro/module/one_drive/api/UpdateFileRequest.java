/*
 * Input for opening an upload stream: fileInfo's path picks the target under the drive root, and
 * fileSize sets the total byte count the stream expects.
 */
package com.weltaza.astro.module.one_drive.api;

import com.weltaza.astro.filesystem.FileInfo;

public class UpdateFileRequest {
  public final String accessToken;
  public final String id;
  public final long fileSize;
  public final FileInfo fileInfo;

  public UpdateFileRequest(String accessToken, String id, long size, FileInfo fileInfo) {
    this.accessToken = accessToken;
    this.id = id;
    this.fileSize = size;
    this.fileInfo = fileInfo;
  }
}

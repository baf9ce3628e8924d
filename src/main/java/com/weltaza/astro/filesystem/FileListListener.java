/*
 * Callback that receives the loaded files as a list of FileInfo.
 */
package com.weltaza.astro.filesystem;

import java.util.List;

public interface FileListListener {
    public void onFilesLoaded(List<FileInfo> listOfFiles);
}

/*
 * Called for each processed file with its target FileSource, a last-file flag and a progress
 * listener.
 */
package com.weltaza.astro.filesystem;

import unnamed.ParcelableException;
import unnamed.ProgressListener;

public interface FileProcessCallback {
    public void onFileProcessed(FileInfo from, boolean isLastFile, FileSource to, ProgressListener progressListener) throws ParcelableException;
}

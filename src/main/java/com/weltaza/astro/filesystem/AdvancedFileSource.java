/*
 * Adds metadata retrieval and label setting from an int-keyed SparseArray to FileSource.
 */
package com.weltaza.astro.filesystem;

import android.util.SparseArray;

import unnamed.MetadataException;

public interface AdvancedFileSource extends FileSource {

    MetadataException getMetadata() throws MetadataException;

    void setLabels(SparseArray<String> labels, boolean add);
}

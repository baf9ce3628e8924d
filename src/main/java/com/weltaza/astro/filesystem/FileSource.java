package com.weltaza.astro.filesystem;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.weltaza.astro.search.SearchCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import unnamed.ParcelableException;

/**
 * One file or folder addressed by a uri, reached through its FileSystem.
 */
public interface FileSource {

    Uri getUri();

    FileSystemRegistry getRegistry();

    FileSystem getProvider();

    /**
     * Creates the file or folder described by info inside this folder.
     */
    FileInfo makeChild(FileInfo info, boolean overwrite) throws ParcelableException;

    FileInfo getInfo() throws ParcelableException;

    InputStream getInputStream() throws ParcelableException;

    /**
     * size is the number of bytes the caller expects to write.
     */
    OutputStream getOutputStream(long size) throws ParcelableException;

    /**
     * Renames this file within its folder.
     */
    FileInfo rename(String filename, boolean overwrite) throws ParcelableException;

    List<FileInfo> listFiles() throws ParcelableException;

    List<FileSource> getChildren() throws ParcelableException;

    /**
     * Copies this file into the folder parentFolderUri, under name (or its own name when null).
     * allowNameChange lets the name be altered when it is already taken.
     */
    FileInfo createFile(Uri parentFolderUri, String name, boolean allowNameChange) throws ParcelableException;

    /**
     * Moves this file into the folder parentFolderUri, under name (or its own name when null).
     */
    FileInfo move(Uri parentFolderUri, String name, boolean allowNameChange) throws ParcelableException;

    public boolean delete() throws ParcelableException;

    public FileInfo.Builder applyOptions(FileInfo.Builder builder) throws ParcelableException;

    public Optional<Bitmap> getThumbnail(int requestedWidth, int requestedHeight) throws ParcelableException;

    public void search( SearchCallback aCallback, FileListListener aListener );

    /**
     * Walks this folder's tree and queues each folder's children to the indexer; false when aTask
     * is cancelled before the walk ends.
     */
    public boolean indexTree( AsyncTask<?, ?, ?> aTask );
}

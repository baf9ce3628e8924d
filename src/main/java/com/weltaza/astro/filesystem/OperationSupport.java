/*
 * Collects a bit mask of supported operations from the providers behind one uri or a list of
 * files. Each provider's getCachedHashCode value is ORed into the mask, and isOperationSupported
 * tests a flag against it. Null list entries are skipped. Uris whose scheme has no provider are
 * logged and add nothing, which leaves the mask at zero when none resolve.
 */
package com.weltaza.astro.filesystem;

import android.net.Uri;

import java.util.List;

import unnamed.AppLog;
import unnamed.FileExistsException;

public class OperationSupport {

	private int operations = 0;

	public OperationSupport(Uri aUri) {
		addUri(aUri);
	}

	public OperationSupport(List<FileInfo> aFileInfoList) {
		for (FileInfo file : aFileInfoList) {
			if (file != null) {
				addUri(file.uri());
			}
		}
	}

	private FileSystemRegistry getRegistry() {

		if ( FileSystemRegistry.instance == null ) {
			return new FileSystemRegistry();
		} else {
			return FileSystemRegistry.instance;
		}

	}

	public boolean isOperationSupported(int aOperationFlag) {
		return (aOperationFlag & operations) > 0;
	}

	private void addOperations(int moreOperations) {
		if (operations == 0) {
			operations = moreOperations;
		} else {
			operations |= moreOperations;
		}
	}

	private void addUri(Uri aUri) {
		try {
			AbstractFileSystemProvider fsObj = (AbstractFileSystemProvider) getRegistry().getFileSystemForUri(aUri);
			addOperations(fsObj.getCachedHashCode());
		} catch (FileExistsException fnf) {
			AppLog.info(OperationSupport.class, "Failed to retrieve FileSystem for uri: " + aUri);
		}
	}
}

/*
 * Contract for a provider: it lists the uri schemes it serves, turns a Uri into a FileSource,
 * checks access to a uri, and keeps the FileSystemRegistry that created it.
 */
package com.weltaza.astro.filesystem;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import unnamed.AccessDeniedException;
import unnamed.InvalidUriException;
import unnamed.SecurityException;

public interface FileSystem {
    ImmutableSet<String> getSchemes();

    FileSource getFile(Uri uri) throws FacebookAuthException, InvalidUriException;

    void checkAccess(Uri uri) throws AccessDeniedException, SecurityException;

    FileSystemRegistry getRegistry();

    void setRegistry(FileSystemRegistry registry);
}

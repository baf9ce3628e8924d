/*
 * Base for file system providers. getFile accepts a uri only when its scheme is in getSchemes,
 * then passes it to the subclass's resolveUri. The registry is injected through setRegistry.
 * Equality and hashCode use object identity, while getCachedHashCode lazily stores a separate
 * value computed by the subclass.
 */
package com.weltaza.astro.filesystem;

import android.net.Uri;

import com.google.android.gms.common.internal.Objects;
import com.weltaza.astro.module.facebook.v2.authentication.FacebookAuthException;

import unnamed.AccessDeniedException;
import unnamed.InvalidUriException;
import unnamed.SecurityException;

public abstract class AbstractFileSystemProvider implements FileSystem {

	private Integer cachedHashCode;

	/**
	 * Accepts the uri only if its scheme is listed by getSchemes(); otherwise throws
	 * InvalidUriException.
	 */
	public final Uri checkScheme(Uri uri) throws InvalidUriException {
		if (!getSchemes().contains(uri.getScheme()))
			throw new InvalidUriException(uri);
		else
			return uri;
	}

	protected FileSystemRegistry resolver;

	@Override
	public final void setRegistry(FileSystemRegistry registry) {
		resolver = registry;
	}

	@Override
	public final FileSystemRegistry getRegistry() {
		return resolver;
	}

	/**
	 * The default accepts every uri without any check.
	 */
	@Override
	public void checkAccess(Uri uri) throws AccessDeniedException,
			SecurityException {
	}

	protected abstract FileSource resolveUri(Uri uri)
			throws FacebookAuthException, InvalidUriException;

	@Override
	public final FileSource getFile(Uri uri) throws FacebookAuthException,
			InvalidUriException {
		return resolveUri(checkScheme(uri));
	}

	@Override
	public final String toString() {
		Objects.ToStringHelper tsh = Objects.toStringHelper(this);
		for (String scheme : getSchemes()) {
			tsh.add("scheme", scheme);
		}
		return tsh.toString();
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	public final int getCachedHashCode() {
		// The value is computed on first use and then kept, so later state changes never alter it.
		if (cachedHashCode == null) {
			cachedHashCode = computeHashCode();
		}
		return cachedHashCode;
	}

	/**
	 * Returns 31 for every provider unless a subclass overrides it.
	 */
	protected int computeHashCode() {
		int hash = 31;
		return hash;
	}

	@Override
	public final boolean equals(Object obj) {
		return this == obj;
	}
}

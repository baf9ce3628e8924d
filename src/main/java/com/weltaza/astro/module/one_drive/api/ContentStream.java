/*
 * Wraps an open download body stream; closing it is left to whoever receives it.
 */
package com.weltaza.astro.module.one_drive.api;

import java.io.InputStream;

public class ContentStream {
	public final InputStream stream;

	public ContentStream(InputStream stream) {
		this.stream = stream;
	}
}

/*
 * Viewer operations on one page: URI, description, load check, rotation.
 */
package com.weltaza.astro.tools.image;

import android.net.Uri;

public interface ViewableImage {
	public Uri getUri();

	public String getDescription();

	public boolean isLoaded();

	public void rotate(float degrees);
}

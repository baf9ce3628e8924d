/*
 * Callbacks from image pages to their host: taps, finished loads, page changes.
 */
package com.weltaza.astro.tools.image;

import android.support.v4.app.Fragment;

public interface ImageViewerListener {
	public void onImageTapped();
	public void onImageLoaded(String description);
	public void onPrimaryItemChanged(Fragment primaryFragment);
}

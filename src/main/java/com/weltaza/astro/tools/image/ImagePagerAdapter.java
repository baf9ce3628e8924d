/*
 * Pager adapter that creates one ImageFragment per URI in its list and tells the listener each
 * time the shown page is set.
 */
package com.weltaza.astro.tools.image;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private Fragment primaryFragment;
	private ImageViewerListener listener;
	private ArrayList<Uri> uris;
	private boolean reloading;

	public ImagePagerAdapter(FragmentManager fm, ImageViewerListener listener) {
		super(fm);
		this.listener = listener;
	}

	@Override
	public int getItemPosition(Object fragment) {
		// Returning POSITION_NONE only while refreshPages runs makes notifyDataSetChanged recreate
		// every page; at other times existing pages are kept.
		return (reloading) ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {

		// The listener is called on every call, even when the primary fragment has not changed.
		if (primaryFragment != object)
			primaryFragment = (Fragment) object;
		listener.onPrimaryItemChanged(primaryFragment);
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public int getCount() {
		// There are no pages until setUris supplies a list.
		return uris == null?
				0:
					uris.size();
	}

	@Override
	public Fragment getItem(int position) {

		final Uri uri = uris.get(position);
		// Each page gets the rotation stored for its URI.
		return ImageFragment.newInstance(uri, ImageViewerActivity.ImageFileOptions.getOptions(uri).rotation, false);
	}

	public void setUris(ArrayList<Uri> uris) {
		this.uris = uris;
	}

	public void refreshPages() {
		reloading = true;

		notifyDataSetChanged();

		reloading = false;
	}

}

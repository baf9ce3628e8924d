/*
 * Supplies the two pages of the search pager: position 0 is a LocationsFragment and any other
 * position an OptionsFragment, each given the host's arguments and titled from the matching string
 * resource.
 */
package com.weltaza.astro.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltaza.astro.R;

/**
 * Adapter used to render fragments to the search view pager.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this fixed 2, so only positions 0 and 1 are asked for.
     */
    final int pageCount = 2;

    private Context mContext;
    private Bundle mArguments;

    public SearchPagerAdapter(FragmentManager fm, Context context, Bundle args) {
        super(fm);
        mContext = context;
        mArguments = args;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;

        // Locations = 0, Options = 1
        if (position == 0) { // Locations
            f = new LocationsFragment();

        } else { // Options
            f = new OptionsFragment();
        }

        // Both pages get the same Bundle, which may be null.
        f.setArguments(mArguments);
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = "";
        if (position == 0) {
            title = mContext.getResources().getString(R.string.locations);
        } else {
            title = mContext.getResources().getString(R.string.options);
        }

        return title;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

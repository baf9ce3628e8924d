/*
 * Supplies the two settings pages to the pager. Position 0 gets a new BasicSettingsFragment and
 * any other position an AdvancedSettingsFragment, both built from the same shortcut, with tab
 * titles taken from string resources in the same order.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltaza.astro.R;

public class SettingsPagerAdapter extends FragmentPagerAdapter {
    /**
     * getItem and getPageTitle only tell position 0 apart from the rest, so raising this count
     * would add more advanced pages.
     */
    private final int pageCount = 2;
    private PanelShortcut attributes;
    private Context mContext;

    public SettingsPagerAdapter(FragmentManager fm, Context context, PanelShortcut attributes) {
        super(fm);
        this.attributes = attributes;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BasicSettingsFragment.newInstance(attributes);
            default:
                return AdvancedSettingsFragment.newInstance(attributes);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getResources().getString(R.string.basic);
            default:
                return mContext.getResources().getString(R.string.advanced);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}

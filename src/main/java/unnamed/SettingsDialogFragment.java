/*
 * Hosts the basic and advanced settings pages in a two-tab ViewPager with OK and cancel buttons,
 * and merges what the pages hold into this fragment's shortcut. saveSettings finds each page
 * fragment by the tag the pager adapter gave it, asks it to save, then copies its view options
 * field by field into the shortcut. saveAttributes builds on saveSettings by also writing the view
 * type and the advanced page's per-directory flag as defaults and passing the shortcut to
 * DirOptionsCache. OK runs saveAttributes and then opens the shortcut in a new tab, while cancel
 * pops the back stack.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.filepanel.IPanelViewOptions;
import com.weltaza.astro.preference.ViewPrefs;

public class SettingsDialogFragment extends SettingsFragmentBase implements TitleProvider {
    /**
     * These positions must match SettingsPagerAdapter.getItem, which returns the basic page at 0
     * and the advanced page for any other position.
     */
    private final int basicTabIndex = 0;
    private final int advancedTabIndex = 1;
    private ViewPager viewPager;
    private SettingsPagerAdapter pagerAdapter;

    public SettingsDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it exists before onCreateView hands it to the pager. It uses the
        // child fragment manager, which is where getPageFragment looks the pages up.
        pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager(), getContext(), shortcut);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_settings_dialog, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs that setupWithViewPager created are replaced by two added in page order, basic
        // then advanced.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.basic));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.advanced));

        ActionBar actionBar = getHostActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Button btn_one = (Button) view.findViewById(R.id.btn_one);
        Button btn_two = (Button) view.findViewById(R.id.btn_two);

        btn_one.setText(getString(R.string.ok));
        btn_two.setText(getString(R.string.cancel));

        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);

        return view;
    }

    /**
     * Just save everything every time
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Pages are merged before calling super, so the shortcut carries the current choices
        // whenever state is saved.
        saveSettings();
        super.onSaveInstanceState(outstate);
    }

    /**
     * Sync loaded settings from the fragments into the main Attributes object
     * TODO: Find a way to make this without using the hardcoded index
     */
    @Override
    public void saveSettings() {
        BasicSettingsFragment basicSettingsFragment = getBasicFragment();
        // A page that has not been created yet, or a pager that is not yet set, gives null here,
        // and that page's values are skipped.
        if (basicSettingsFragment != null) {
            basicSettingsFragment.saveSettings();
            IPanelViewOptions viewOptions = basicSettingsFragment
                    .getAttributes().getViewOptions();
            shortcut.getViewOptions().setSortType(viewOptions.getSortType());
            shortcut.getViewOptions().setViewSize(viewOptions.getViewSize());
            shortcut.getViewOptions().setViewType(viewOptions.getViewType());
            shortcut.getViewOptions().setSortDirection(viewOptions.getSortDirection());
        }

        AdvancedSettingsFragment advancedSettingsFragment = getAdvancedFragment();
        if (advancedSettingsFragment != null) {
            advancedSettingsFragment.saveSettings();

            IPanelViewOptions viewOptions = advancedSettingsFragment
                    .getAttributes().getViewOptions();
            shortcut.getViewOptions().setShowDirFirst(viewOptions.getShowDirFirst());
            shortcut.getViewOptions().setShowFileDetails(viewOptions.getShowFileDetails());
            shortcut.getViewOptions().setShowFileExtensions(viewOptions.getShowFileExtensions());
            shortcut.getViewOptions().setShowHiddenFiles(viewOptions.getShowHiddenFiles());
            shortcut.getViewOptions().setShowThumbnails(viewOptions.getShowThumbnails());
        }
    }

    /**
     * method to set defaults and options as last step for any changes
     */
    @Override
    public void saveAttributes() {
        // saveSettings runs first so that the view type written as a default below is the one just
        // chosen.
        saveSettings();

        if (null != shortcut) {
            //save settings as default
            ViewPrefs.getPrefs().edit()
                    .putEnum("locations_view_type", shortcut.getViewOptions().getViewType())
                    .putBoolean("dir_settings_key", getAdvancedFragment().isIndividualDirSettings())
                    .commit();
            DirOptionsCache.saveOptions(shortcut);
        }
    }

    public void dismiss() {
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onClick(View v) {
        // OK writes the settings before the shortcut is passed to FileOpenHelper.openInNewTab;
        // cancel only calls dismiss.
        switch (v.getId()) {
            case R.id.btn_one:
                AstroActivity activity = getHostActivity();
                saveAttributes();
                FileOpenHelper.openInNewTab(activity, shortcut);
                break;
            case R.id.btn_two:
                dismiss();
                break;
        }
    }

    private BasicSettingsFragment getBasicFragment() {
        BasicSettingsFragment frag = (BasicSettingsFragment) getPageFragment(basicTabIndex);
        return frag;
    }

    private AdvancedSettingsFragment getAdvancedFragment() {
        AdvancedSettingsFragment frag = (AdvancedSettingsFragment) getPageFragment(advancedTabIndex);
        return frag;
    }

    private Fragment getPageFragment(int pos) {
        String tag = getPageTag(pos);
        // When the pager is not set the tag is null, and the result is null without a lookup.
        Fragment frag = tag == null ? null : getChildFragmentManager().findFragmentByTag(tag);
        return frag;
    }

    // Tag under which the pager adapter registers its page fragments
    private String getPageTag(long pos) {
        // FragmentPagerAdapter names each page "android:switcher:" plus the pager id plus the item
        // id, and the default item id is the position. This string therefore finds a page only
        // while getItemId keeps that default.
        String tag = viewPager == null ? null : "android:switcher:" + viewPager.getId() + ":" + pos;
        return tag;
    }

    @Override
    public String getTitle() {
        String title = "ViewSettingsFragment";
        return title;
    }
}

/*
 * Lets the user edit the type and location filter held in a PanelShortcut and hands it back
 * through a FilterListener. Six toggle buttons pick file categories. Unless the shortcut is
 * type-only, a second tab lists cloud and local locations as checkboxes. onCreate takes the
 * shortcut from saved state or the arguments, and onViewCreated wires the views and sets the
 * buttons from the shortcut's current includes. On OK, onPositiveClicked collects the checked
 * location schemes, turns the button states into include and exclude mime type sets, writes them
 * into the shortcut and passes it to the callback set through setCallback.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.gui.filepanel.PanelFragment;
import com.weltaza.astro.util.AstroUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterDialog extends BaseDialogFragment2 {

    /**
     * The shortcut is stored as a Parcelable argument so onCreate can read it again if the
     * fragment is recreated.
     */
    public static FilterDialog newInstance(PanelShortcut attributes) {
        FilterDialog dialog = new FilterDialog();
        Bundle args = new Bundle();
        args.putParcelable("attributes", attributes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so whatever attributes held at save time
        // is kept instead of going back to the value given to newInstance.
        if (savedInstanceState != null) {
            attributes = savedInstanceState.getParcelable("attributes");
        } else if (getArguments() != null) {
            attributes = getArguments().getParcelable("attributes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("attributes", attributes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater_ = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize mime type sets
        selectedMimeTypes = new HashSet<MimeType>();
        // Both sets start empty on every view creation and only applyFilter fills them, so
        // hasSelection stays false until OK is pressed.
        excludedMimeTypes = new HashSet<MimeType>();

        LinearLayout ll_tab_container = (LinearLayout) view.findViewById(R.id.ll_tab_container);
        tab_type = (LinearLayout) view.findViewById(R.id.tab_1);
        tab_location = (LinearLayout) view.findViewById(R.id.tab_2);
        ((TextView) tab_type.findViewById(R.id.text)).setText(R.string.type);
        ((TextView) tab_location.findViewById(R.id.text)).setText(R.string.locations);

        ll_filter_type_view = (LinearLayout) view.findViewById(R.id.filter_type_view);
        ll_filter_location_view = (LinearLayout) view.findViewById(R.id.filter_location_view);

        // Button fields do not follow their click indices. One is documents (0), Two is images
        // (1), Four is music (2), Three is video (3), Five is all files (4) and Six is the
        // no-filter option (5). restoreSelections and applyFilter use this same pairing.
        mimeButtonOne = (RelativeLayout) view.findViewById(R.id.rl_mimetype_btn_one);
        mimeButtonTwo = (RelativeLayout) view.findViewById(R.id.rl_mimetype_btn_two);
        mimeButtonFour = (RelativeLayout) view.findViewById(R.id.rl_mimetype_btn_four);
        mimeButtonThree = (RelativeLayout) view.findViewById(R.id.rl_mimetype_btn_three);
        mimeButtonFive = (RelativeLayout) view.findViewById(R.id.rl_mimetype_btn_five);
        mimeButtonSix = (RelativeLayout) view.findViewById(R.id.rl_mimetype_btn_six);

        ll_local_storage = (LinearLayout) view.findViewById(R.id.ll_local_storage);
        ll_cloud_accounts = (LinearLayout) view.findViewById(R.id.ll_cloud_accounts);

        mimeButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMimeButtonClicked(0, v);
            }
        });

        mimeButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMimeButtonClicked(1, v);
            }
        });

        mimeButtonFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMimeButtonClicked(2, v);
            }
        });

        mimeButtonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMimeButtonClicked(3, v);
            }
        });

        mimeButtonFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMimeButtonClicked(4, v);
            }
        });

        mimeButtonSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMimeButtonClicked(5, v);
            }
        });

        // Type-only shortcuts hide the tabs and the location panel and never get location rows,
        // which is why onPositiveClicked skips collectSelectedSchemes for them.
        if (attributes.isTypeFilterOnly()) {
            ll_tab_container.setVisibility(View.GONE);
            ll_filter_location_view.setVisibility(View.GONE);
            ll_filter_type_view.setVisibility(View.VISIBLE);
        } else {
            ll_tab_container.setVisibility(View.VISIBLE);
            populateLocations();
            setTabListeners();
            // Starts on the type tab. Switching tabs only changes tab selection and which panel is
            // visible; no filter state changes.
            selectTypeTab();
        }
        // Runs after every button is found so that their selected states reflect the shortcut's
        // current includes.
        restoreSelections();

    }

    /**
     * Each tab click selects its own tab, deselects the other and shows only the matching panel.
     */
    private void setTabListeners() {
        tab_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setSelected(true);
                tab_location.setSelected(false);
                ll_filter_location_view.setVisibility(View.GONE);
                ll_filter_type_view.setVisibility(View.VISIBLE);

            }
        });

        tab_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setSelected(true);
                tab_type.setSelected(false);

                ll_filter_location_view.setVisibility(View.VISIBLE);
                ll_filter_type_view.setVisibility(View.GONE);

            }
        });
    }

    private void selectTypeTab() {
        tab_type.setSelected(true);
        ll_filter_location_view.setVisibility(View.GONE);
        ll_filter_type_view.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the shortcut's include list back onto the buttons. A type found in a category list
     * selects that category's button, UNKNOWN selects the all-files button, and an empty list
     * selects Six. Excludes play no part in restoring state.
     */
    private void restoreSelections() {

        List<MimeType> mTypeList = attributes.getMimeIncludes();
        attributes.getMimeExcludes();

        boolean hasSelections = false;

        if (mTypeList.size() > 0) {
            hasSelections = true;
            for (MimeType mType : mTypeList) {
                AppLog.info(this, "KTW - GOT MIMETYPE: " + mType.toString());

                for (MimeType docType : FileCategories.documentMimeTypes) {
                    if (mType.equals(docType)) {
                        mimeButtonOne.setSelected(true);
                    }
                }

                for (MimeType docType : FileCategories.imageMimeTypes) {
                    if (mType.equals(docType)) {
                        mimeButtonTwo.setSelected(true);
                    }
                }

                for (MimeType docType : FileCategories.audioMimeTypes) {
                    if (mType.equals(docType)) {
                        mimeButtonFour.setSelected(true);
                    }
                }

                for (MimeType docType : FileCategories.videoMimeTypes) {
                    if (mType.equals(docType)) {
                        mimeButtonThree.setSelected(true);
                    }
                }

                if (mType.equals(MimeType.UNKNOWN)) {
                    AppLog.info(this, "KTW - HAS UNKNOWN MIMETYPE: " + mType);
                    mimeButtonFive.setSelected(true);
                }

            }

            // When all four category buttons are lit, the selection is shown as all files instead.
            // Example: a filter saved with Five includes every category plus UNKNOWN, so One, Two,
            // Four and Three light up and then collapse to Five alone.
            if (mimeButtonOne.isSelected() && mimeButtonTwo.isSelected() && mimeButtonFour.isSelected()
                    && mimeButtonThree.isSelected()) {

                // Select All and clear other selections
                mimeButtonOne.setSelected(false);
                mimeButtonTwo.setSelected(false);
                mimeButtonFour.setSelected(false);
                mimeButtonThree.setSelected(false);
                mimeButtonFive.setSelected(true);
            }

        }

        // hasSelections only true when there are mime types
        if (!hasSelections) {
            // Select report all files
            mimeButtonSix.setSelected(true);
        }

    }

    /**
     * Toggles the tapped button, then keeps the groups apart. Selecting any category clears Five
     * and Six, selecting Five clears the four categories and Six, and selecting Six clears all the
     * others. Deselecting a button changes nothing else, so all six buttons can end up off, which
     * applyFilter treats the same as Six.
     */
    void onMimeButtonClicked(int _btnIndex, View _btnView) {

        if (_btnView.isSelected()) {
            _btnView.setSelected(false);
        } else {
            _btnView.setSelected(true);
        }

        switch (_btnIndex) {

            // Document Filter
            case 0:
                if (_btnView.isSelected()) {
                    mimeButtonSix.setSelected(false);
                    mimeButtonFive.setSelected(false);
                }
                break;

            // Image Filter
            case 1:
                if (_btnView.isSelected()) {
                    mimeButtonSix.setSelected(false);
                    mimeButtonFive.setSelected(false);
                }
                break;

            // Music Filter
            case 2:
                if (_btnView.isSelected()) {
                    mimeButtonSix.setSelected(false);
                    mimeButtonFive.setSelected(false);
                }
                break;

            // Video Filter
            case 3:
                if (_btnView.isSelected()) {
                    mimeButtonSix.setSelected(false);
                    mimeButtonFive.setSelected(false);
                }
                break;

            // All Files Filter
            case 4:
                if (_btnView.isSelected()) {
                    mimeButtonSix.setSelected(false);
                    mimeButtonOne.setSelected(false);
                    mimeButtonTwo.setSelected(false);
                    mimeButtonThree.setSelected(false);
                    mimeButtonFour.setSelected(false);
                }
                break;

            case 5:
                // Report All Option
                if (_btnView.isSelected()) {
                    mimeButtonOne.setSelected(false);
                    mimeButtonTwo.setSelected(false);
                    mimeButtonThree.setSelected(false);
                    mimeButtonFour.setSelected(false);
                    mimeButtonFive.setSelected(false);
                }
                break;
        }
    }

    /**
     * Rebuilds both sets from the current button states on each call. Example with only Two lit:
     * Five is off, so DIR_PLAIN is excluded; audio, document and video types are excluded; image
     * types are included. The result is includes = image types and excludes = DIR_PLAIN plus the
     * other three categories.
     */
    private void applyFilter() {

        // clear the previous selections
        selectedMimeTypes.clear();
        excludedMimeTypes.clear();

        // First Off.... if all files selected, set these mime types to the
        // selectedMimeTypes.
        if (mimeButtonFive.isSelected()) {
            selectedMimeTypes.addAll(FileCategories.audioMimeTypes);
            selectedMimeTypes.addAll(FileCategories.documentMimeTypes);
            selectedMimeTypes.addAll(FileCategories.imageMimeTypes);
            selectedMimeTypes.addAll(FileCategories.videoMimeTypes);
            // Zip types have no button of their own and are only included through Five.
            selectedMimeTypes.addAll(FileCategories.zipMimeTypes);
            // With Five lit, UNKNOWN goes into both the includes and the excludes. The
            // per-category branches below then add nothing to the excludes, because each of them
            // requires Five to be off.
            selectedMimeTypes.add(MimeType.UNKNOWN);
            excludedMimeTypes.add(MimeType.UNKNOWN);
        } else if (!mimeButtonFive.isSelected()) {
            // Without the all-files button, the plain directory type is excluded.
            excludedMimeTypes.add(MimeType.DIR_PLAIN);
        }

        // A category is excluded only when neither its own button nor Five is lit, and it is
        // included only when its own button is lit.
        if (!mimeButtonFour.isSelected() && !mimeButtonFive.isSelected()) {
            excludedMimeTypes.addAll(FileCategories.audioMimeTypes);

        } else if (mimeButtonFour.isSelected()) {
            selectedMimeTypes.addAll(FileCategories.audioMimeTypes);
        }

        if (!mimeButtonOne.isSelected() && !mimeButtonFive.isSelected()) {
            excludedMimeTypes.addAll(FileCategories.documentMimeTypes);
        } else if (mimeButtonOne.isSelected()) {
            selectedMimeTypes.addAll(FileCategories.documentMimeTypes);
        }

        if (!mimeButtonTwo.isSelected() && !mimeButtonFive.isSelected()) {
            excludedMimeTypes.addAll(FileCategories.imageMimeTypes);
        } else if (mimeButtonTwo.isSelected()) {
            selectedMimeTypes.addAll(FileCategories.imageMimeTypes);
        }

        if (!mimeButtonThree.isSelected() && !mimeButtonFive.isSelected()) {
            excludedMimeTypes.addAll(FileCategories.videoMimeTypes);
        } else if (mimeButtonThree.isSelected()) {
            selectedMimeTypes.addAll(FileCategories.videoMimeTypes);
        }

        // No Filter
        if (mimeButtonSix.isSelected()) {
            // Six overrides everything above: both sets are emptied whatever else was lit.
            selectedMimeTypes.clear();
            excludedMimeTypes.clear();
        }

        // Verify there are no selections
        if (!mimeButtonFive.isSelected() && !mimeButtonFour.isSelected() && !mimeButtonOne.isSelected()
                && !mimeButtonTwo.isSelected() && !mimeButtonThree.isSelected() && !mimeButtonSix.isSelected()) {
            // All buttons off also ends with two empty sets, the same result as Six.
            selectedMimeTypes.clear();
            excludedMimeTypes.clear();
        }


        // These are the same set objects that hasSelection later checks.
        attributes.setMimeIncludes(selectedMimeTypes);
        attributes.setMimeExcludes(excludedMimeTypes);

    }

    /**
     * Builds the scheme list from checked rows in both panels by parsing each row's tag, which
     * holds the location URI string set when the row was added. Example: two checked rows whose
     * URIs share a scheme add that scheme twice, since the list keeps duplicates.
     */
    private void collectSelectedSchemes() {
        ArrayList<String> schemes = new ArrayList<String>();
        ArrayList<String> schemeUris = new ArrayList<String>();

        int numOfChildren = ll_cloud_accounts.getChildCount();

        for(int i=0; i<numOfChildren; i++) {
            View v = ll_cloud_accounts.getChildAt(i);
            // Rows with no R.id.checkbox view are skipped, and a row's tag is read only when its
            // checkbox is checked.
            CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
            if (cb != null) {
                if (cb.isChecked()) {
                    Uri uri = Uri.parse(v.getTag().toString());
                    schemes.add(uri.getScheme());
                    schemeUris.add(uri.toString());
                }
            }
        }

        numOfChildren = ll_local_storage.getChildCount();
        for(int i=0; i<numOfChildren; i++) {
            View v = ll_local_storage.getChildAt(i);
            CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
            if (cb.isChecked()) {
                Uri uri = Uri.parse(v.getTag().toString());
                schemes.add(uri.getScheme());
                schemeUris.add(uri.toString());
            }
        }

        attributes.setSchemeIncludes(schemes);
    }

    /**
     * Adds one checkbox row per sorted local location to ll_local_storage. The container argument
     * only supplies the context for ShortcutManager.
     */
    private void addLocalLocations(LinearLayout container) {

        List<SearchShortcut> shortcuts = ShortcutManager.getSortedLocalLocations(container.getContext());
        for (SearchShortcut shortcut : shortcuts) {

            View added = inflater_.inflate(R.layout.search_locations_item_layout, null);
            TextView tv_name = (TextView) added.findViewById(R.id.tv_name);
            ImageView iv_icon = (ImageView) added.findViewById(R.id.iv_icon);
            CheckBox cb_locations = (CheckBox) added.findViewById(R.id.checkbox);

            tv_name.setText(shortcut.getName());
            AppLog.debug(this, "initLocalLocationsContainer name:", shortcut.getName());
            iv_icon.setImageResource(LocationTypes.getIconTypeForScheme(shortcut.getUri().getScheme()).small);
            // This URI string is what collectSelectedSchemes parses back on OK.
            added.setTag(shortcut.getUri().toString());
            ll_local_storage.addView(added);

            HashSet<String> preferenceLocations = attributes.getTargetLocations();

            // to check the saved locations.
            if (preferenceLocations.size() > 0) {

                // When the shortcut has saved target locations, only exact URI string matches are
                // checked; other rows keep their inflated state.
                if (preferenceLocations.contains(shortcut.getUri().toString())) {
                    cb_locations.setChecked(true);
                }

            } else {
                // With no saved targets, a row is checked when its URI equals any storage root,
                // ignoring case. The loop breaks on the first match, so a later root cannot
                // uncheck the row. Example: with roots [A, B], a row for B is unchecked at i=0 and
                // checked at i=1.
                for (int i = 0; i < storageRoots.length; i++) {
                    {
                        if (storageRoots[i].toString().equalsIgnoreCase(shortcut.getUri().toString())) {
                            cb_locations.setChecked(true);
                            break;
                        } else {
                            cb_locations.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds checkbox rows for location shortcuts outside the DEFAULT category, using the same tag
     * and check rules as addLocalLocations.
     */
    private void addCloudAccounts(LinearLayout container) {
        List<PanelShortcut> shortcuts = ShortcutManager.getLocationsOnly();
        for (PanelShortcut shortcut : shortcuts) {
            if (!shortcut.hasCategories(LocationConstants.ShortcutType.DEFAULT)) {
                View added = inflater_.inflate(R.layout.search_locations_item_layout, null);
                TextView tv_name = (TextView) added.findViewById(R.id.tv_name);
                ImageView iv_icon = (ImageView) added.findViewById(R.id.iv_icon);
                CheckBox cb_locations = (CheckBox) added.findViewById(R.id.checkbox);

                tv_name.setText(shortcut.getName());
                iv_icon.setImageResource(LocationTypes.getIconTypeForScheme(shortcut.getUri().getScheme()).small);

                // Shortcuts with a blank name are inflated but are never added or checked.
                if (shortcut.getName().trim().length() > 0) {
                    added.setTag(shortcut.getUri().toString());
                    ll_cloud_accounts.addView(added);
                    HashSet<String> preferenceLocations = attributes.getTargetLocations();

                    // to check the saved locations.
                    if (preferenceLocations.size() > 0) {

                        if (preferenceLocations.contains(shortcut.getUri().toString())) {
                            cb_locations.setChecked(true);
                        }

                    } else {
                        for (int i = 0; i < storageRoots.length; i++) {
                            {
                                if (storageRoots[i].toString().equalsIgnoreCase(shortcut.getUri().toString())) {
                                    cb_locations.setChecked(true);
                                    break;
                                } else {
                                    cb_locations.setChecked(false);
                                }
                            }
                        }
                    }
                }
            }
        }

        // No Accounts connected.
        if (ll_cloud_accounts != null && ll_cloud_accounts.getChildCount() == 0) {
            // A placeholder row stands in when no account row was added. collectSelectedSchemes
            // reads a row's tag only when that row has a checked checkbox.
            View no_connected_accounts = inflater_.inflate(R.layout.no_account_connected_simple_layout, null);
            ll_cloud_accounts.addView(no_connected_accounts);
        }
    }

    private void loadStorageRoots() {
        storageRoots = AstroUtils.getPreferenceUris();
    }

    private void populateLocations() {

        // Loaded first because both add methods iterate storageRoots whenever the shortcut has no
        // saved target locations.
        loadStorageRoots();

        addCloudAccounts(ll_cloud_accounts);

        // For Local Storage locations only
        addLocalLocations(ll_local_storage);
    }

    /**
     * Schemes and mime sets are written into attributes before the callback receives it. Type-only
     * shortcuts leave the schemes untouched. The dialog is dismissed even when no callback was
     * set, in which case only an error is logged.
     */
    private void onPositiveClicked() {

        if (!attributes.isTypeFilterOnly()) {
            collectSelectedSchemes();
        }
        applyFilter();

        if (callback != null) {
            callback.onFilterApplied(attributes);
        } else {
            AppLog.error("AstroFilter", "Error - No callback found.");
        }

        dialog.dismiss();
    }

    public void setCallback(PanelFragment.FilterListener _sa) {
        callback = _sa;
    }

    /**
     * Reflects the sets from the latest applyFilter. A Six or all-off choice empties both sets, so
     * it returns false.
     */
    public boolean hasSelection() {
        return ((selectedMimeTypes.size() > 0) || (excludedMimeTypes.size() > 0));
    }

    /**
     * Returns false when the controller has no fragment yet, so isVisible is never called on null.
     */
    public boolean isShowing() {
        return dialog.getDialogFragment() != null && dialog.getDialogFragment().isVisible();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    //******************************************************************************************
    // Sub-class entry points
    //******************************************************************************************
    @Override
    public void onDialogButton(DialogController.ButtonType buttonType) {
        // Positive applies the filter and dismisses; Negative dismisses without touching
        // attributes; all other buttons go to the base class.
        switch (buttonType) {
            case Positive:
                onPositiveClicked();
                break;
            case Negative:
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{
                R.string.ok,
                R.string.cancel,
        };
    }

    @Override
    public int getLayoutResId() {
        return R.layout.filter_popup_layout;
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.filter;
    }

    @Override
    public String getDialogTag() {
        return "AstroFilter";
    }


    private LayoutInflater inflater_;

    private LinearLayout ll_cloud_accounts;
    private LinearLayout ll_local_storage;

    private RelativeLayout mimeButtonOne, mimeButtonTwo, mimeButtonFour, mimeButtonThree, mimeButtonFive, mimeButtonSix;

    private LinearLayout tab_type, tab_location;
    private LinearLayout ll_filter_type_view, ll_filter_location_view;

    /**
     * Receives the edited shortcut on OK; it is set through setCallback.
     */
    private PanelFragment.FilterListener callback;

    private HashSet<MimeType> selectedMimeTypes;
    private HashSet<MimeType> excludedMimeTypes;
    private PanelShortcut attributes;

    /**
     * Filled by loadStorageRoots and read only when the shortcut has no saved target locations.
     */
    private Uri[] storageRoots;

}

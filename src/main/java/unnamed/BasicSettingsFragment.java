/*
 * Shows the basic view options for a panel shortcut as three groups of selectable tiles: grid or
 * list, sort key with direction, and icon size. loadSettings reads the shortcut's view options and
 * marks the matching tile in each group. onClick keeps one tile selected per group through
 * selectOnly, and saveSettings writes whichever tiles are selected back into the shortcut's view
 * options. The tile fields are only set in onCreateView, so loadSettings needs the view to exist,
 * while saveSettings skips any tile that is still null. The two location tiles only become visible
 * and clickable when the shortcut has a URI.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.preference.ViewPrefs;

public class BasicSettingsFragment extends SettingsFragmentBase implements View.OnClickListener {
    /**
     * Each tile is toggled through setSelected and read back through isSelected, so the selected
     * flag is the only place the page keeps the user's choice.
     */
    RelativeLayout gridButton, listButton;
    RelativeLayout sortNameUp, sortNameDown, sortDateUp, sortDateDown, sortSizeUp, sortSizeDown, sortMimetypeUp, sortMimetypeDown, sortLocationUp, sortLocationDown;
    RelativeLayout sizeSmall, sizeMedium, sizeLarge;

    /**
     * Group arrays that decide which tiles exclude one another: selectOnly clears every other
     * member of the array holding the clicked tile. A tile left out of its array could stay
     * selected alongside another, and saveSettings would then keep whichever one its if-chain
     * meets first.
     */
    View[] viewTypeButtons;
    View[] sortButtons;
    View[] sizeButtons;

    /**
     * The shortcut is stored as a Parcelable under the key "attributes" in the argument bundle,
     * which the framework keeps and restores when it re-creates the fragment.
     */
    public static BasicSettingsFragment newInstance(PanelShortcut attributes) {
        Bundle args = new Bundle();
        args.putParcelable("attributes", attributes);

        BasicSettingsFragment f = new BasicSettingsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.view_settings_basic_button, container, false);
        gridButton = (RelativeLayout) view.findViewById(R.id.rl_grid_btn);
        listButton = (RelativeLayout) view.findViewById(R.id.rl_list_btn);
        sortNameUp = (RelativeLayout) view.findViewById(R.id.rl_sort_name_up);
        sortNameDown = (RelativeLayout) view.findViewById(R.id.rl_sort_name_down);
        sortDateUp = (RelativeLayout) view.findViewById(R.id.rl_sort_date_up);
        sortDateDown = (RelativeLayout) view.findViewById(R.id.rl_sort_date_down);
        sortSizeUp = (RelativeLayout) view.findViewById(R.id.rl_sort_size_up);
        sortSizeDown = (RelativeLayout) view.findViewById(R.id.rl_sort_size_down);
        sortMimetypeUp = (RelativeLayout) view.findViewById(R.id.rl_sort_mimetype_up);
        sortMimetypeDown = (RelativeLayout) view.findViewById(R.id.rl_sort_mimetype_down);
        sortLocationUp = (RelativeLayout) view.findViewById(R.id.rl_sort_location_up);
        sortLocationDown = (RelativeLayout) view.findViewById(R.id.rl_sort_location_down);
        sizeSmall = (RelativeLayout) view.findViewById(R.id.rl_size_small);
        sizeMedium = (RelativeLayout) view.findViewById(R.id.rl_size_medium);
        sizeLarge = (RelativeLayout) view.findViewById(R.id.rl_size_large);

        // The arrays are filled only after the lookups above, so they hold the found tiles; the
        // order inside an array has no effect on selectOnly.
        viewTypeButtons = new RelativeLayout[]{
                gridButton,
                listButton
        };
        sortButtons = new RelativeLayout[]{
                sortNameUp,
                sortNameDown,
                sortDateUp,
                sortDateDown,
                sortSizeUp,
                sortSizeDown,
                sortMimetypeUp,
                sortMimetypeDown,
                sortLocationUp,
                sortLocationDown
        };

        sizeButtons = new RelativeLayout[]{
                sizeSmall,
                sizeMedium,
                sizeLarge
        };

        gridButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        sortNameUp.setOnClickListener(this);
        sortNameDown.setOnClickListener(this);
        sortDateUp.setOnClickListener(this);
        sortDateDown.setOnClickListener(this);
        sortSizeUp.setOnClickListener(this);
        sortSizeDown.setOnClickListener(this);
        sortMimetypeUp.setOnClickListener(this);
        sortMimetypeDown.setOnClickListener(this);

        // Without a URI the location tiles keep the visibility set in the layout and get no
        // listener, so a click cannot select them; loadSettings can still mark one if the saved
        // sort type is LOCATION.
        if (shortcut.hasUri()) {
            sortLocationUp.setVisibility(View.VISIBLE);
            sortLocationDown.setVisibility(View.VISIBLE);
            sortLocationUp.setOnClickListener(this);
            sortLocationDown.setOnClickListener(this);
        }

        sizeSmall.setOnClickListener(this);
        sizeMedium.setOnClickListener(this);
        sizeLarge.setOnClickListener(this);

        return view;
    }

    @Override
    public void loadSettings() {
        // Each value is read in its own try block, so a NullPointerException (for example from a
        // null shortcut or null view options) replaces only that value with its default: the
        // default grid view, the default size, NAME and ASCENDING. With a null shortcut all four
        // fall back, and the check below then selects nothing.
        ViewPrefs.ViewMode viewType;
        try {
            viewType = shortcut.getViewOptions().getViewType();
        } catch (NullPointerException e) {
            viewType = ViewPrefs.defaultGridView;
        }

        ViewPrefs.IconSizePref viewSize;
        try {
            viewSize = shortcut.getViewOptions().getViewSize();
        } catch (NullPointerException e) {
            viewSize = ViewPrefs.defaultViewSize;
        }

        ISort.SortType sortType;
        try {
            sortType = shortcut.getViewOptions().getSortType();
        } catch (NullPointerException e) {
            sortType = ISort.SortType.NAME;
        }

        ISort.SortDirection sortDirection;
        try {
            sortDirection = shortcut.getViewOptions().getSortDirection();
        } catch (NullPointerException e) {
            sortDirection = ISort.SortDirection.ASCENDING;
        }

        if (null != shortcut) {
            // GRID and any value not listed share the default branch, so an unknown mode selects
            // the grid tile.
            switch (viewType) {
                case GRID:
                default:
                    gridButton.setSelected(true);
                    break;
                case LIST:
                    listButton.setSelected(true);
                    break;
            }

            // An unmatched size selects no tile in the size group.
            switch (viewSize) {
                case SMALL:
                    sizeSmall.setSelected(true);
                    break;
                case MEDIUM:
                    sizeMedium.setSelected(true);
                    break;
                case LARGE:
                    sizeLarge.setSelected(true);
                    break;
                default:
                    break;
            }

            // The tile is picked by key and direction together, for example DATE with DESCENDING
            // marks sortDateDown. A key outside these five, or a direction other than the two,
            // leaves the sort group unselected. This method only sets selection and never clears
            // it, so it relies on the tiles starting unselected.
            switch (sortType) {
                case DATE:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortDateUp.setSelected(true);
                            break;
                        case DESCENDING:
                            sortDateDown.setSelected(true);
                            break;
                    }
                    break;
                case NAME:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortNameUp.setSelected(true);
                            break;
                        case DESCENDING:
                            sortNameDown.setSelected(true);
                            break;
                    }
                    break;
                case SIZE:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortSizeUp.setSelected(true);
                            break;
                        case DESCENDING:
                            sortSizeDown.setSelected(true);
                            break;
                    }
                    break;
                case MIMETYPE:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortMimetypeUp.setSelected(true);
                            break;
                        case DESCENDING:
                            sortMimetypeDown.setSelected(true);
                            break;
                    }
                    break;
                case LOCATION:
                    switch (sortDirection) {
                        case ASCENDING:
                            sortLocationUp.setSelected(true);
                            break;
                        case DESCENDING:
                            sortLocationDown.setSelected(true);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The id decides which group the tile belongs to; a view with any other id is ignored.
        switch (v.getId()) {
            case R.id.rl_sort_name_up:
            case R.id.rl_sort_name_down:
            case R.id.rl_sort_date_up:
            case R.id.rl_sort_date_down:
            case R.id.rl_sort_size_up:
            case R.id.rl_sort_size_down:
            case R.id.rl_sort_mimetype_up:
            case R.id.rl_sort_mimetype_down:
            case R.id.rl_sort_location_up:
            case R.id.rl_sort_location_down:
                // All ten sort tiles form one group, so a key and its direction are chosen with a
                // single tap.
                selectOnly(sortButtons, v);
                break;
            case R.id.rl_grid_btn:
            case R.id.rl_list_btn:
                selectOnly(viewTypeButtons, v);
                break;
            case R.id.rl_size_small:
            case R.id.rl_size_medium:
            case R.id.rl_size_large:
                selectOnly(sizeButtons, v);
                break;
        }
    }

    @Override
    public void saveSettings() {
        // Within each group the first selected tile in the if-chain wins, and a group with no
        // selected tile leaves that option unchanged. For example, if sortNameUp and sortDateDown
        // were both selected, NAME with ASCENDING is written. Before onCreateView every tile field
        // is null, so each check fails and nothing is written.
        if (null != shortcut) {
            if (null != gridButton &&
                    gridButton.isSelected()) {
                shortcut.getViewOptions().setViewType(ViewPrefs.ViewMode.GRID);
            } else if (null != listButton &&
                    listButton.isSelected()) {
                shortcut.getViewOptions().setViewType(ViewPrefs.ViewMode.LIST);
            }

            if (null != sortNameUp &&
                    sortNameUp.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.NAME);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (null != sortNameDown &&
                    sortNameDown.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.NAME);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (null != sortDateUp &&
                    sortDateUp.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.DATE);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (null != sortDateDown &&
                    sortDateDown.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.DATE);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (null != sortSizeUp &&
                    sortSizeUp.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.SIZE);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (null != sortSizeDown &&
                    sortSizeDown.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.SIZE);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (null != sortMimetypeUp &&
                    sortMimetypeUp.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.MIMETYPE);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (null != sortMimetypeDown &&
                    sortMimetypeDown.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.MIMETYPE);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            } else if (null != sortLocationUp &&
                    sortLocationUp.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.LOCATION);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.ASCENDING);
            } else if (null != sortLocationDown &&
                    sortLocationDown.isSelected()) {
                shortcut.getViewOptions().setSortType(ISort.SortType.LOCATION);
                shortcut.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
            }

            if (null != sizeSmall &&
                    sizeSmall.isSelected()) {
                shortcut.getViewOptions().setViewSize(ViewPrefs.IconSizePref.SMALL);
            } else if (null != sizeMedium &&
                    sizeMedium.isSelected()) {
                shortcut.getViewOptions().setViewSize(ViewPrefs.IconSizePref.MEDIUM);
            } else if (null != sizeLarge &&
                    sizeLarge.isSelected()) {
                shortcut.getViewOptions().setViewSize(ViewPrefs.IconSizePref.LARGE);
            }
        }
    }

    /**
     * In one pass the target is set selected and every other non-null entry unselected. A null
     * target, or one not in the array, leaves the whole group unselected, and null entries are
     * skipped.
     */
    void selectOnly(View[] list, View target) {
        for (View aList : list) {
            if (null != aList) {
                if (null != target &&
                        aList == target) {
                    aList.setSelected(true);
                } else {
                    aList.setSelected(false);
                }
            }
        }
    }
}

/*
 * Adapter for the storage manager list of FileNode items keyed by Uri. It inflates rows into
 * StorageItemHolder and fills in size, thumbnail, name, relative modified date and, for
 * directories, a file count; checkboxes and the highlight appear only while something is selected.
 * Sorting picks one of three comparators from the sort mode, applies it forward or reversed
 * according to the mode's direction, and then refreshes the whole list. Selection state comes from
 * the ItemListAdapter base.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.view.SortPopupWindow.SortMode;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.DateUtils;
import com.weltaza.astro.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StorageManagerAdapter extends ItemListAdapter<Uri, FileNode, StorageItemHolder> {
    /**
     * All three comparators put larger values first: more files, larger size or a newer date come
     * before smaller ones, and equal values compare as 0.
     */
    private static final Comparator<FileNode> FILES_COMPARATOR = new Comparator<FileNode>() {
        @Override
        public int compare(FileNode object1, FileNode object2) {
            if (object1.getFileCount() > object2.getFileCount()) {
                return -1;
            }
            if (object1.getFileCount() < object2.getFileCount()) {
                return 1;
            }
            return 0;
        }
    };
    private static final Comparator<FileNode> SIZE_COMPARATOR = new Comparator<FileNode>() {
        @Override
        public int compare(FileNode object1, FileNode object2) {
            if (object1.getSize() > object2.getSize()) {
                return -1;
            }
            if (object1.getSize() < object2.getSize()) {
                return 1;
            }
            return 0;
        }
    };
    private static final Comparator<FileNode> LAST_MODIFIED_COMPARATOR = new Comparator<FileNode>() {
        @Override
        public int compare(FileNode object1, FileNode object2) {
            if (object1.getLastModified() < object2.getLastModified()) {
                return 1;
            }
            if (object1.getLastModified() > object2.getLastModified()) {
                return -1;
            }
            return 0;
        }
    };

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    public StorageManagerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public StorageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StorageItemHolder(mLayoutInflater.inflate(R.layout
                .storage_manager_list_item, parent, false), this);
    }

    @Override
    public void onBindViewHolder(StorageItemHolder itemHolder, int position) {
        FileNode localFileNode = getItem(position);
        
        itemHolder.sizeTextView.setText(AstroUtils
                .formatSizeWithBase(localFileNode.getSize(), false));

        itemHolder.thumbnailView.setUri(
                localFileNode.getFileInfo().uri(),
                localFileNode.getFileInfo().mimetype);

        itemHolder.mNameTextView.setText(localFileNode.getFileInfo().name);

        final String modified = mContext.getResources().getString(R.string.modified);
        itemHolder.modifiedTextView.setText(
                DateUtils.formatRelativeDate(mContext, modified, localFileNode.getLastModified()));
        // Directories show a pluralised file count. Files hide it with INVISIBLE rather than GONE,
        // so the view still takes up its space in the row.
        if (localFileNode.getFileInfo().isDir) {
            itemHolder.fileCountTextView.setVisibility(View.VISIBLE);
            itemHolder.fileCountTextView.setText(StringUtils.getQuantityString(mContext
                    , R.plurals.files_quantity, (int) localFileNode.getFileCount()));
        } else {
            itemHolder.fileCountTextView.setVisibility(View.INVISIBLE);
        }

        // Once any item is selected, every bound row shows its checkbox. The checked state and
        // background are set in both branches because holders are recycled and would otherwise
        // keep an earlier row's look.
        if (itemHolder.selectCheckBox != null) {
            final boolean selected = !getSelectedItems().isEmpty();
            //noinspection ResourceType
            itemHolder.selectCheckBox.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (isSelected(localFileNode)) {
                itemHolder.selectCheckBox.setChecked(true);
                itemHolder.rootView
                        .setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_orange_classic_a10));
            } else {
                itemHolder.selectCheckBox.setChecked(false);
                itemHolder.rootView.setBackgroundColor(
                        ContextCompat.getColor(mContext, R.color.white));
            }

        }
    }

    @Override
    public Uri getKey(FileNode storageManagerNode) {
        // Each item is identified by its file's Uri.
        return storageManagerNode.getFileInfo().getUri();
    }

    /**
     * Any mode other than the three listed leaves the order and the view unchanged.
     */
    public void sortBy(SortMode sortMode) {
        switch (sortMode) {
            case SIZE_STORAGE_MANAGER:
                sortWithDirection(SIZE_COMPARATOR, sortMode.getDirection());
                break;
            case FILES:
                sortWithDirection(FILES_COMPARATOR, sortMode.getDirection());
                break;
            case LAST_MODIFIED:
                sortWithDirection(LAST_MODIFIED_COMPARATOR, sortMode.getDirection());
                break;
            default:
                break;
        }
    }

    /**
     * Collects the Uri of each selected item, in the order getSelectedItems returns them.
     */
    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> selectedUris = new ArrayList<>(getSelectedItems().size());
        for (FileNode file : getSelectedItems()) {
            selectedUris.add(file.getFileInfo().uri());
        }

        return selectedUris;
    }

    /**
     * Direction 1 sorts with the comparator as given, largest first; direction 0 uses its reverse,
     * smallest first. Any other value skips sorting but still refreshes the list. For example,
     * sizes 5, 9, 2 with direction 0 become 2, 5, 9.
     */
    private void sortWithDirection(Comparator<FileNode> comparator, int direction) {
        switch (direction) {
            case 0:
                sort(Collections.<FileNode>reverseOrder(comparator));
                break;
            case 1:
                sort(comparator);
                break;
        }

        notifyDataSetChanged();
    }
}

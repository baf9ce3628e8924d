/*
 * Binds one file as a grid cell: a square thumbnail sized from the view options, a checkbox shown
 * in selection mode, and a shrunken, tinted thumbnail for selected files. bind sets the full state
 * of a freshly bound cell, while setSelected animates a change on a cell already on screen.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.gui.filepanel.IPanelViewOptions;

public class GridItemHolder extends FileInfoViewHolder
{
    private CheckBox checkBox;
    private View thumbnailContainer;
    private int selectedColor;
    private int normalColor;

    public GridItemHolder(Context context, View view, IPanelViewOptions options, ItemListAdapter adapter)
    {
        super(context, view, options, adapter);
        checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
        thumbnailContainer = view.findViewById(R.id.rl_tumbnail);
        // Both colors are resolved once here, so bind and setSelected do not look them up on every
        // call.
        selectedColor = mContext.getResources().getColor(R.color.background_orange_classic_a10);
        normalColor = mContext.getResources().getColor(R.color.white);
    }

    @Override
    public void bind(FileInfo fileInfo, boolean allow, boolean selected, boolean selectionMode)
    {
        super.bind(fileInfo, allow, selected, selectionMode);
        // The cell fills the grid column's width, and its height follows the content.
        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        thumbnailContainer.setLayoutParams(createIconLayoutParams(thumbnailContainer, getViewOptions().getViewSize().getIconSize()));
        if(selectionMode)
        {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selected);
        }
        else
        {
            checkBox.setVisibility(View.GONE);
        }

        thumbnailView = super.loadThumbnail(thumbnailView, fileInfo, selected);

        // Selected thumbnails shrink to 70 percent, which is the same end value that setSelected
        // animates to.
        thumbnailView.setScaleX(selected ? 0.7f : 1.0f);
        thumbnailView.setScaleY(selected ? 0.7f : 1.0f);
        thumbnailContainer.setBackgroundColor(selected ? selectedColor : normalColor);
    }

    public void setSelected(boolean selected)
    {
        // Only a real change animates: the thumbnail scales over 100 ms on a decelerating curve,
        // and the checkbox becomes visible whether the cell is being selected or deselected.
        if(selected != this.selected)
        {
            this.selected = selected;
            thumbnailView.animate().scaleX(selected ? 0.7f : 1.0f).scaleY(selected ? 0.7f : 1.0f).setDuration(100).setInterpolator(new DecelerateInterpolator(1.f));

            thumbnailContainer.setBackgroundColor(selected ? selectedColor : normalColor);

            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selected);
        }
    }

    /**
     * Converts iconSize from dp to pixels and writes it as both width and height into the view's
     * existing layout params, which must be RelativeLayout params or the cast throws.
     */
    private RelativeLayout.LayoutParams createIconLayoutParams(View binding, float iconSize) {
        int size = AstroUtils.dipToPixels(iconSize, mContext);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.getLayoutParams();
        lp.width = size;
        lp.height = size;
        return lp;
    }
}

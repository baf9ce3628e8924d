/*
 * Binds one file as a list row. On top of the base holder it shapes the name line by the chosen
 * view size, shows a selection checkbox with a tinted background, and sizes the thumbnail in dp
 * from the view options. The view-size settings apply only when getViewOptions returns non-null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.gui.filepanel.IPanelViewOptions;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.thumbnails.ThumbnailView;

public class ListItemHolder extends FileInfoViewHolder
{
    public ListItemHolder(Context context, View view, IPanelViewOptions options, ItemListAdapter adapter)
    {
        super(context, view, options, adapter);
    }

    @Override
    protected TextView bindName(TextView textView, FileInfo fileInfo)
    {
        // The base class binds the name first; this override then applies single-line mode and
        // ellipsizing from the current icon size preference.
        TextView name = super.bindName(textView, fileInfo);

        if (getViewOptions() != null)
        {
            ViewPrefs.IconSizePref iconSize = getViewOptions().getViewSize();
            textView.setSingleLine(iconSize.getSingleLine());

            // A null truncation setting leaves whatever ellipsize the text view already has.
            if (iconSize.getTruncateAt() != null)
            {
                textView.setEllipsize(iconSize.getTruncateAt());
            }
        }
        return name;
    }

    @Override
    public void bind(FileInfo fileInfo, boolean allow, boolean selected, boolean selectionMode)
    {
        super.bind(fileInfo, allow, selected, selectionMode);

        // These views are looked up on every bind rather than cached in fields.
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
        View listItem = itemView.findViewById(R.id.item);

        if (selectionMode)
        {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selected);
            if(selected)
            {
                listItem.setBackgroundColor(mContext.getResources().getColor(R.color.background_orange_classic_a10));
            }
            else
            {
                listItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }
        else
        {
            // Outside selection mode the checkbox is unchecked and removed from the layout, and
            // the background is reset to white whatever the selected flag says.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            listItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    protected ThumbnailView loadThumbnail(ThumbnailView thumbnail, FileInfo fileInfo, boolean isSelected)
    {
        ThumbnailView view = super.loadThumbnail(thumbnail, fileInfo, isSelected);

        if (getViewOptions() != null)
        {
            // Selected and unselected thumbnails can have different sizes. The dp value is
            // converted to pixels and written into the existing RelativeLayout params, which must
            // be of that type or the cast throws.
            float iconSize = isSelected ? getViewOptions().getViewSize().getIconSelectedSize() : getViewOptions().getViewSize().getIconSize();
            int pixels = AstroUtils.dipToPixels(iconSize, mContext);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = pixels;
            params.height = pixels;

            view.setLayoutParams(params);
        }

        return view;
    }
}

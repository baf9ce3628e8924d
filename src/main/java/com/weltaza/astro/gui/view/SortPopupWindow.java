/*
 * Pops up a list of sort options, one row for each SortMode passed in, each showing its title and
 * a direction arrow. Rows are kept in a SparseArray keyed by the mode's title string resource, and
 * visibility changes and selections find them by that key. Clicking a row selects it, flipping its
 * direction if it was already selected, and then reports the mode to the listener. Directions live
 * in the enum constants themselves, so a flip is seen by every popup that uses that mode.
 */
package com.weltaza.astro.gui.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltaza.astro.R;

public class SortPopupWindow extends PopupWindow {

    private OnSortListener sortListener;
    private View selectedView;
    private SortMode selectedOption;
    /**
     * Keyed by title resource. SIZE_APP_MANAGER and SIZE_STORAGE_MANAGER share one, so if both are
     * passed the later one owns the key and the earlier row cannot be looked up.
     */
    private SparseArray<SortItemHolder> optionViews;

    public void setSortListener(OnSortListener sortListener) {
        this.sortListener = sortListener;
    }

    public SortPopupWindow(Context context, SortMode... options) {
        super(context);

        // Focusable so the popup receives key events such as back.
        setFocusable(true);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup_window_unselected));

        // setElevation exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            setElevation(2.0f);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, since it becomes the popup's content view.
        LinearLayout contentView = (LinearLayout)
                inflater.inflate(R.layout.popup_window_selectable, null);

        optionViews = new SparseArray<>();
        for (final SortMode option : options) {

            View item = inflater.inflate(R.layout.popup_window_sort_item, contentView, false);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing until a listener is set. Selection runs first, so the
                    // listener sees the direction after any flip.
                    if (sortListener != null) {
                        selectOption(option.getTitleRes());
                        sortListener.onSortSelected(option);
                    }
                }
            });

            TextView title = (TextView) item.findViewById(R.id.tv_title);
            title.setText(option.getTitleRes());

            ImageView iconView = (ImageView) item.findViewById(R.id.ic_sort);

            SortItemHolder holder = new SortItemHolder(item, iconView, option);
            // The arrow starts from the mode's current direction, which may carry a flip made in
            // an earlier popup.
            updateSortIcon(holder, option.getDirection());
            optionViews.put(option.getTitleRes(), holder);
            contentView.addView(item);

        }
        setContentView(contentView);
    }

    public void setOptionVisibility(int titleRes, int visibility) {
        SortItemHolder holder = optionViews.get(titleRes);
        // Unknown titles are ignored.
        if (holder != null) {
            holder.getItemView().setVisibility(visibility);
        }
    }

    public SortMode selectOption(int titleRes) {
        // Trace: selecting NAME when nothing is selected marks its row and leaves direction 0 (up
        // arrow). Selecting NAME again flips it to 1 (down arrow). Choosing SIZE next moves the
        // selected row without changing SIZE's direction. An unknown title changes nothing and
        // returns the previous selection, which may be null.
        SortItemHolder holder = this.optionViews.get(titleRes);
        if (holder != null) {
            final SortMode option = holder.getOption();
            final View itemView = holder.getItemView();
            if (selectedView != null && !selectedView.equals(itemView)) {
                selectedView.setSelected(false);
                itemView.setSelected(true);
                selectedView = itemView;
            } else {
                selectedView = itemView;
                selectedView.setSelected(true);
            }

            // selecting the already selected option flips its direction
            int direction = holder.getOption().getDirection();
            if (option.equals(selectedOption)) {
                option.setDirection(direction == 0 ? 1 : 0);
            }

            // The icon is refreshed even when there is no flip.
            updateSortIcon(holder, option.getDirection());
            selectedOption = option;
        }
        return selectedOption;
    }

    private void updateSortIcon(SortItemHolder holder, int direction) {
        // Direction 0 gives the up arrow; any other value gives the down arrow.
        holder.getIconView()
                .setImageResource(direction == 0
                        ? R.drawable.ic_sort_up_selector : R.drawable.ic_sort_down_selector);
    }

    public interface OnSortListener {
        public void onSortSelected(SortMode option);
    }

    /**
     * Each constant is a single shared instance, so setDirection changes that mode for the whole
     * process.
     */
    public enum SortMode {
        NAME(0, R.string.name),
        SIZE_APP_MANAGER(1, R.string.size),
        SIZE_STORAGE_MANAGER(1, R.string.size),
        LAST_USED(1, R.string.last_used_option),
        LAST_MODIFIED(1, R.string.date_modified),
        FILES(1, R.string.files)
        ;

        // 0 shows the up sort icon, 1 the down sort icon
        private int direction;
        private int titleRes;

        SortMode(int direction, int titleRes) {
            this.direction = direction;
            this.titleRes = titleRes;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Ties a row's view and arrow icon to the mode it represents.
     */
    private class SortItemHolder {
        private View itemView;
        private ImageView iconView;
        private SortMode option;

        SortItemHolder(View itemView, ImageView iconView, SortMode option) {
            this.itemView = itemView;
            this.iconView = iconView;
            this.option = option;
        }

        View getItemView() {
            return itemView;
        }

        ImageView getIconView() {
            return iconView;
        }

        SortMode getOption() {
            return option;
        }
    }
}

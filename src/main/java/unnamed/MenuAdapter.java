/*
 * Builds a menu whose first row is a header of action icons and whose other rows show MenuItem2
 * entries. getCount adds one for the header, and getView maps row p to menuItems[p - 1]. Taps on
 * the header icons pass through this adapter's onClick to a single MenuClickListener, which
 * receives the tapped view and must tell the actions apart by it. mode decides whether the header
 * icons are clickable or greyed out.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astro.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter implements View.OnClickListener {

    private MenuClickListener menuClickListener;
    private List<MenuItem2> menuItems;
    private Context mContext;
    /**
     * Layout for row 0; itemLayout is used for every other row and is also passed to ArrayAdapter.
     */
    private int headerLayout;
    private int itemLayout;
    /**
     * The most recently created header; every getView call for row 0 replaces it.
     */
    private View menuView;
    /**
     * 0 greys out the three header icons and leaves them without click handlers; any other value
     * makes them clickable.
     */
    private int mode;

    public MenuAdapter(Context context, int layout, int menuLayout) {
        super(context, layout);
        mContext = context;
        menuItems = new ArrayList<>();
        itemLayout = layout;
        headerLayout = menuLayout;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MenuItemHolder holder;
        // Only item rows reuse convert views. A header view carries no holder tag, so when it is
        // passed back for an item row, a new item view is inflated.
        if (position != 0 && view != null && view.getTag() instanceof MenuItemHolder) {
            holder = (MenuItemHolder) view.getTag();
        } else {
            if (position == 0) {
                // The header is inflated anew on each call, which also picks up the current mode.
                view = createHeaderView(parent);

                return view;
            } else {
                view = LayoutInflater.from(mContext).inflate(itemLayout, parent, false);
                holder = new MenuItemHolder(view);
                view.setTag(holder);
            }
        }

        if (holder != null) {
            // Row 1 shows menuItems[0], because row 0 is the header.
            MenuItem2 menuItem = menuItems.get(position - 1);
            holder.titleView.setText(menuItem.getTitle());
            holder.iconView.setBackgroundResource(menuItem.getIconRes());

            if (menuItem.getDividerState() == 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    /**
     * Indexes menuItems with no header offset, so getMenuItem(p) is the entry that getView shows
     * in row p + 1.
     */
    public MenuItem2 getMenuItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public int getCount() {
        // plus one for the header
        return menuItems.size() + 1;
    }

    private View createHeaderView(ViewGroup parent) {
        menuView = LayoutInflater.from(mContext).inflate(headerLayout, parent, false);

        ImageView iconView1 = (ImageView) menuView.findViewById(R.id.select_menu_delete);
        ImageView iconView2 = (ImageView) menuView.findViewById(R.id.select_menu_share);
        ImageView iconView3 = (ImageView) menuView.findViewById(R.id.menu_bookmark);
        View selectAll = menuView.findViewById(R.id.select_menu_select_all);

        // Select all is wired in every mode.
        selectAll.setOnClickListener(this);

        if (mode == 0) {
            iconView1.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            iconView2.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            iconView3.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        } else {
            iconView1.setOnClickListener(this);
            iconView2.setOnClickListener(this);
            iconView3.setOnClickListener(this);
        }

        return menuView;
    }

    /**
     * Takes effect the next time the header is created.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuItemClick(view);
        }
    }

    /**
     * Copies the given entries into this adapter's own list, replacing any previous ones.
     */
    public void setMenuItems(List<MenuItem2> menuItems) {
        this.menuItems.clear();
        this.menuItems.addAll(menuItems);
    }

    public void setOnMenuClickListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public interface MenuClickListener {
        public void onMenuItemClick(View view);
    }

    private class MenuItemHolder {
        TextView titleView;
        ImageView iconView;
        View divider;

        MenuItemHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.menu_text_view);
            divider = view.findViewById(R.id.divider);
            iconView = (ImageView) view.findViewById(R.id.menu_image_view);
        }
    }
}

/*
 * Backs a drawer ListView with menu items, keeping only the enabled ones each time a list is
 * supplied. getView recycles rows through an inner view holder that reads the adapter's activity
 * to pick highlight colors, so the item whose class matches the current activity is highlighted.
 * Badges come from each item's count and badge style: a row shows a badge only when its count is
 * positive. The total badge count sums counts over every listed item whose style is not NONE.
 */
package com.ebay.app.common.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.models.DrawerMenuItem;
import com.ebay.app.common.push.BadgeFormatter;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuAdapter extends BaseAdapter {
    private List<DrawerMenuItem> menuItems;

    private Activity activity;

    public DrawerMenuAdapter(Activity activity, List<DrawerMenuItem> items) {
        this.activity = activity;
        // Disabled items are dropped here, so positions, getCount and lookups all refer to the
        // filtered list, not the caller's.
        this.menuItems = filterEnabled(items);
    }

    public void setItems(List<DrawerMenuItem> items) {
        // The list is replaced with a new filtered copy, then the view is told to rebuild its
        // rows.
        this.menuItems = filterEnabled(items);
        notifyDataSetChanged();
    }

    private List<DrawerMenuItem> filterEnabled(List<DrawerMenuItem> items) {
        List<DrawerMenuItem> drawerMenuItems = new ArrayList<>();
        for (DrawerMenuItem item : items) {
            if (item.isEnabled()) {
                drawerMenuItems.add(item);
            }
        }
        return drawerMenuItems;
    }

    @Override
    public int getCount() {
        // filterEnabled always returns a list, so the zero branch only matters if menuItems is
        // null.
        return menuItems != null ? menuItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    /**
     * Matches the argument against each item's title value and returns the first hit, or null if
     * no item matches.
     */
    public DrawerMenuItem findItemByTitle(int menu_item_id) {
        for (DrawerMenuItem item : menuItems) {
            if (menu_item_id == item.mTitle) {
                return item;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuItem menuItem = menuItems.get(position);
        if (convertView == null) {
            // Rows are inflated only when ListView has none to recycle, and the holder is cached
            // in the tag so later binds skip findViewById.
            convertView = getInflater().inflate(R.layout.drawer_item, parent, false);
            convertView.setTag(new DrawerItemViewHolder(convertView));
        }

        DrawerItemViewHolder holder = (DrawerItemViewHolder) convertView.getTag();
        holder.bind(menuItem);

        return convertView;
    }

    private int getColor(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private LayoutInflater getInflater() {
        return activity.getLayoutInflater();
    }

    /**
     * Items with style NONE are skipped even when their count is positive; for counts 3 (NUMERIC),
     * 2 (ICON) and 5 (NONE) the result is 5.
     */
    public int getTotalBadgeCount() {
        int count = 0;
        for (DrawerMenuItem item : menuItems) {
            if (item.mBadgeStyle != DrawerMenuItem.BadgeType.NONE) {
                count += item.mCount;
            }
        }
        return count;
    }

    /**
     * Non-static, so it can use the adapter's activity and getColor.
     */
    private class DrawerItemViewHolder {
        private View rootView;
        private TextView titleView;
        private ImageView iconView;
        private TextView numericBadgeView;
        private ImageView iconBadgeView;

        public DrawerItemViewHolder(View view) {
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.title);
            iconView = (ImageView) view.findViewById(R.id.icon);
            numericBadgeView = (TextView) view.findViewById(R.id.drawer_numeric_badge);
            iconBadgeView = (ImageView) view.findViewById(R.id.drawer_icon_badge);
        }

        public void bind(DrawerMenuItem item) {
            titleView.setText(item.mTitle);

            // A positive mDrawable is used as a drawable resource; otherwise the icon is made
            // INVISIBLE, which keeps its space so titles stay aligned, and its image is cleared so
            // a recycled row does not show the previous item's icon.
            if (item.mDrawable > 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(item.mDrawable);
            } else {
                iconView.setVisibility(View.INVISIBLE);
                iconView.setImageDrawable(null);
            }

            // Both branches set the title color, icon tint and background, because a recycled row
            // may still carry the highlight from another item.
            if (isItemForCurrentActivity(item)) {
                int colorHighlight = getColor(R.color.primaryDark);
                titleView.setTextColor(colorHighlight);
                iconView.setColorFilter(colorHighlight);
                rootView.setBackgroundColor(getColor(R.color.windowBackground));
            } else {
                titleView.setTextColor(getColor(R.color.textSecondaryLightBackground));
                iconView.setColorFilter(getColor(R.color.iconEnabledLightBackground));
                rootView.setBackgroundColor(getColor(android.R.color.transparent));
            }

            switch (getBadgeType(item)) {
                case NUMERIC:
                    numericBadgeView.setText(BadgeFormatter.formatBadgeCount(item.mCount));
                    numericBadgeView.setVisibility(View.VISIBLE);
                    iconBadgeView.setVisibility(View.GONE);
                    break;
                case ICON:
                    numericBadgeView.setVisibility(View.GONE);
                    iconBadgeView.setVisibility(View.VISIBLE);
                    break;
                default:
                    numericBadgeView.setVisibility(View.GONE);
                    iconBadgeView.setVisibility(View.GONE);
            }
        }

        private DrawerMenuItem.BadgeType getBadgeType(DrawerMenuItem item) {
            // A count of zero or less forces NONE, so neither badge view is shown for an empty
            // count.
            return item.mCount > 0 ? item.mBadgeStyle : DrawerMenuItem.BadgeType.NONE;
        }

        private boolean isItemForCurrentActivity(DrawerMenuItem item) {
            // A substring test on fully qualified names, so an item class named com.x.Home also
            // matches an activity named com.x.HomeActivity.
            return activity.getClass().getName().contains(item.getItemClass().getName());
        }
    }
}

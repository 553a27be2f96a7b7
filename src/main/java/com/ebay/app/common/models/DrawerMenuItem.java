package com.ebay.app.common.models;

/**
 * An entry of the navigation drawer: the screen it opens, its title and icon, a badge, and the
 * analytics sent when it is tapped.
 */
public class DrawerMenuItem {

    /**
     * How the badge of an entry shows: a number, a dot icon, or not at all.
     */
    public enum BadgeType {
        NONE,
        NUMERIC,
        ICON
    }

    private final Class<?> mItemClass;
    public final int mTitle;
    public final int mDrawable;
    public final BadgeType mBadgeStyle;
    public int mCount;

    protected String mAnalyticsLabel;
    protected String mAnalyticsLabelWhenNotLoggedIn;
    protected String mAnalyticsClickEvent;
    protected String mAnalyticsClickEventWhenNotLoggedIn;
    protected String mAnalyticsCategory;

    public DrawerMenuItem(Class<?> itemClass, int title, int drawable, BadgeType badgeStyle, int count) {
        mItemClass = itemClass;
        mTitle = title;
        mDrawable = drawable;
        mBadgeStyle = badgeStyle;
        mCount = count;
    }

    public Class<?> getItemClass() {
        return mItemClass;
    }

    /**
     * Entries are shown unless a subclass turns them off.
     */
    public boolean isEnabled() {
        return true;
    }

    public String getAnalyticsLabel() {
        return mAnalyticsLabel;
    }

    public String getAnalyticsLabelWhenNotLoggedIn() {
        return mAnalyticsLabelWhenNotLoggedIn;
    }

    public String getAnalyticsClickEvent() {
        return mAnalyticsClickEvent;
    }

    public String getAnalyticsClickEventWhenNotLoggedIn() {
        return mAnalyticsClickEventWhenNotLoggedIn;
    }

    public String getAnalyticsCategory() {
        return mAnalyticsCategory;
    }
}

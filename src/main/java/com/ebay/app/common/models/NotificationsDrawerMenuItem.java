/*
 * Builds the notification-centre drawer entry and sets the inherited analytics label and category.
 * Unlike the other drawer entries in these files, it asks for a NUMERIC badge.
 */
package com.ebay.app.common.models;

import com.ebay.app.R;
import com.ebay.app.notificationCenter.activities.NotificationCenterActivity;

/**
 * The drawer entry that opens NotificationCenterActivity.
 */
public class NotificationsDrawerMenuItem extends DrawerMenuItem {
    public NotificationsDrawerMenuItem() {
        super(NotificationCenterActivity.class, R.string.Notifications, R.drawable.ic_notifications, BadgeType.NUMERIC, 0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "NotificationCenter";
    }
}

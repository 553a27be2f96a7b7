package com.ebay.app.common.push;

/** BadgeFormatter formats unread counts into badge text. */
public class BadgeFormatter {
    /**
     * Returns the badge text for the given count: empty below 1, the number below 100, otherwise "...".
     *
     * @param unreadCount The count of unread notifications.
     * @return The formatted badge text.
     */
    public static String formatBadgeCount(int unreadCount) {
        String count;
        // 0 or negative gives "", 7 gives "7", 99 gives "99", and 100 or more gives "...".
        if (unreadCount < 1) {
            count = "";
        } else if (unreadCount < 100) {
            count = Integer.toString(unreadCount);
        } else {
            count = "...";
        }

        return count;
    }
}

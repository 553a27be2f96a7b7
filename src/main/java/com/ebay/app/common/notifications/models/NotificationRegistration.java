/*
 * Groups registration ids with their notifications. Notification keeps Object's equals, so the set
 * only drops the same instance added twice, not two notifications with matching fields.
 */
package com.ebay.app.common.notifications.models;

import java.util.HashSet;
import java.util.Set;

public class NotificationRegistration {
    public String deviceId;
    public String userId;
    public String uuid;
    public String pushService;
    public Set<Notification> notifications = new HashSet<>();

    public NotificationRegistration() {
        // Set initialized above
    }

    public NotificationRegistration(Set<Notification> notifications) {
        for (Notification notification : notifications) {
            if (userId != null) {
                notification.userId = userId;
            }

            this.notifications.add(notification);
        }
    }
}

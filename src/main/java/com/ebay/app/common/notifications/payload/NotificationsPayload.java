package com.ebay.app.common.notifications.payload;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.c;
import org.simpleframework.xml.e;
import org.simpleframework.xml.j;
import org.simpleframework.xml.n;

@n(a = "notifications", b = false)
@j(a = "http://schemas.example/schema/notifications/v1")
public class NotificationsPayload {
    @c(a = "uuid")
    public String uuid;

    @c(a = "deviceid")
    public String deviceId;

    @c(a = "push-service", c = false)
    public String pushService;

    /**
     * Starts as an empty list, not null, so items can be added and iterated without a null check.
     */
    @e(b = "notification", e = false, f = true)
    public List<NotificationItemPayload> notificationData = new ArrayList<>();
}

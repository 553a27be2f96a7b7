/*
 * Defines the namespaced notifications root element: required uuid and deviceid elements, an
 * optional push-service element, and the items as inline notification children with no wrapping
 * list element.
 */
package com.ebay.app.common.notifications.payload;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "notifications", strict = false)
@Namespace(reference = "http://schemas.example/schema/notifications/v1")
public class NotificationsPayload {
    @Element(name = "uuid")
    public String uuid;

    @Element(name = "deviceid")
    public String deviceId;

    @Element(name = "push-service", required = false)
    public String pushService;

    @ElementList(entry = "notification", required = false, inline = true)
    public List<NotificationItemPayload> notificationData = new ArrayList<>();
}

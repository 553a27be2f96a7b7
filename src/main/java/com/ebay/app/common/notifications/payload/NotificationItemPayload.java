/*
 * Maps one XML notification entry with Simple XML. The id is an optional attribute and user-id a
 * required element. Each type field is a PayloadValue that holds its text in a nested value
 * element, and notificationType defaults to PUSH.
 */
package com.ebay.app.common.notifications.payload;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NotificationItemPayload {
    @org.simpleframework.xml.Attribute(name = "id", required = false)
    public String id;

    @Element(name = "user-id")
    public String userId;

    @Element(name = "notificationType")
    public PayloadValue notificationType = new PayloadValue("PUSH");

    @Element(name = "notificationFeatureType")
    public PayloadValue notificationFeatureType;

    @Root(strict = false)
    public static class PayloadValue {
        @Element(name = "value")
        public String value;

        public PayloadValue() {
        }

        public PayloadValue(String value) {
            this.value = value;
        }
    }
}

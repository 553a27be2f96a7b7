package com.ebay.app.common.notifications.payload;

import org.simpleframework.xml.c;
import org.simpleframework.xml.n;

@n(b = false)
public class NotificationItemPayload {
    @org.simpleframework.xml.a_2(a = "id", c = false)
    public String id;

    @c(a = "user-id")
    public String userId;

    /**
     * Defaults to PUSH; outgoing items built by the mapper never overwrite it.
     */
    @c(a = "notificationType")
    public PayloadValue notificationType = new PayloadValue("PUSH");

    @c(a = "notificationFeatureType")
    public PayloadValue notificationFeatureType;

    @n(b = false)
    public static class PayloadValue {
        @c(a = "value")
        public String value;

        public PayloadValue() {
        }

        public PayloadValue(String value) {
            this.value = value;
        }
    }
}

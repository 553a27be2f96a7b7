/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, in play-services-analytics-impl,
 * which no registry serves here). A plain stand-in for an analytics service: hits are built as the
 * app asks and then dropped; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    /** Fields set on the tracker, which real hits would carry along. */
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** The hit is dropped: nothing is sent. */
    public void send(Map<String, String> params) {
    }
}

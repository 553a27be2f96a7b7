package com.ebay.app.common.models.ad.raw;

/**
 * The counters kept for an ad, named as the API names them.
 */
public enum AdCounterType {
    vip,
    vip_click,
    map,
    phone,
    reply,
    VIP_CLICK_OUT,
    FEATURED_URL_CLICK;

    /**
     * The counter with the given name, ignoring case, or null.
     */
    public static AdCounterType fromValue(String value) {
        for (AdCounterType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}

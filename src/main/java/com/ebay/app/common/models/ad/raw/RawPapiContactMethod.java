package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * A way of contacting the poster (phone, sms, chat, email) and whether the poster allows it.
 */
public class RawPapiContactMethod {

    @SerializedName("name")
    private String name;
    @SerializedName("enabled")
    private Boolean enabled;

    public static RawPapiContactMethod getInstance(String name, Boolean enabled) {
        RawPapiContactMethod contactMethod = new RawPapiContactMethod();
        contactMethod.name = name;
        contactMethod.enabled = enabled;
        return contactMethod;
    }

    public String getName() {
        return name;
    }

    public Boolean isEnabled() {
        return enabled;
    }
}

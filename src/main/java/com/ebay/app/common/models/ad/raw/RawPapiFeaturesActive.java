package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * A paid feature that is active on an ad, with the listing type it belongs to.
 */
public class RawPapiFeaturesActive {

    @SerializedName("name")
    private String name;
    @SerializedName("group")
    private String group;

    public static RawPapiFeaturesActive getInstance(String name) {
        RawPapiFeaturesActive feature = new RawPapiFeaturesActive();
        feature.name = name;
        return feature;
    }

    public RawPapiFeaturesActive withGroup(String group) {
        this.group = group;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }
}

package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * An ad slot as the JSON API sends it: partner listings in search results, a custom tab or an
 * inline slot in the ad's details. Each part is optional.
 */
public class RawPapiAdSlot {

    @SerializedName("srpTreebay")
    private RawSrpTreebay srpTreebay;

    @SerializedName("vipCustomTab")
    private RawVipCustomTab vipCustomTab;

    @SerializedName("vipInline")
    private RawVipInline vipInline;

    public RawSrpTreebay getSrpTreebay() {
        return srpTreebay;
    }

    public RawVipCustomTab getVipCustomTab() {
        return vipCustomTab;
    }

    public RawVipInline getVipInline() {
        return vipInline;
    }

    public static class RawSrpTreebay {
        @SerializedName("searchUrl")
        public String searchUrl;

        @SerializedName("itemUrl")
        public String itemUrl;
    }

    public static class RawVipCustomTab {
        @SerializedName("id")
        public String id;

        @SerializedName("labelIcon")
        public String labelIcon;

        @SerializedName("labelText")
        public String labelText;
    }

    public static class RawVipInline {
        @SerializedName("position")
        public String position;
    }
}

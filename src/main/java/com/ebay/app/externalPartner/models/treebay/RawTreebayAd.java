/*
 * Gson binding of one partner listing. The fields are private with no setters, so Gson fills them
 * through their serialized names. Any key missing from the JSON leaves its field null, so callers
 * have to check each getter. The price, location and pictures are nested objects of their own
 * types.
 */
package com.ebay.app.externalPartner.models.treebay;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A partner listing, as the search lists it or, with its description and extra pictures, as its
 * own page gives it.
 */
public class RawTreebayAd {
    @SerializedName("itemId")
    private String itemId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("itemAffiliateWebUrl")
    private String itemAffiliateWebUrl;

    @SerializedName("price")
    private RawTreebayPrice price;

    @SerializedName("itemLocation")
    private RawTreebayItemLocation itemLocation;

    /**
     * The listing's main picture, held apart from the extra pictures in additionalImages.
     */
    @SerializedName("image")
    private RawTreebayImage image;

    /**
     * Null when the key is missing, not an empty list, and the list is handed back as it is.
     */
    @SerializedName("additionalImages")
    private List<RawTreebayImage> additionalImages;

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getItemAffiliateWebUrl() {
        return itemAffiliateWebUrl;
    }

    public RawTreebayPrice getPrice() {
        return price;
    }

    public RawTreebayItemLocation getItemLocation() {
        return itemLocation;
    }

    public RawTreebayImage getImage() {
        return image;
    }

    public List<RawTreebayImage> getAdditionalImages() {
        return additionalImages;
    }
}

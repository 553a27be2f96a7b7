package com.ebay.app.featurePurchase.models;

/**
 * A paid feature this app knows how to offer, as the app config lists it: matched by name to the
 * features the server sells, with the texts and pictures that present it. Resource ids of -1 mean
 * the feature has no such text or picture.
 */
public class SupportedFeature {

    /**
     * STANDARD features are bought on their own, CONTEXTUAL ones come with posting an ad and
     * HYBRID ones can be either.
     */
    public enum FeatureType {
        STANDARD, CONTEXTUAL, HYBRID
    }

    public final String name;
    public final int id;
    public final int duration;
    public final int price;
    public final int days;
    public final String description;
    public final String longDescription;
    public final boolean available;
    public final boolean fee;
    public final int sortOrder;
    public final boolean mandatory;
    public final FeatureType type;
    public final FeatureType featureType;

    public int nameResId = -1;
    public int displayTextResId = -1;
    public int labelResId = -1;
    public int tooltipTextResId = -1;
    public int infoTextResId = -1;
    public int imageResId = -1;
    public int descriptionResId = -1;
    public int detailText = -1;
    public int actionText = -1;
    public boolean alwaysToggleable = false;
    public boolean ignoreDisplay = false;
    public String featureKey;
    private String infoText;
    private String displayText;

    public SupportedFeature(String name, int id, int duration, int price, int days, String description,
                            String longDescription, boolean available, boolean fee, int sortOrder,
                            boolean mandatory, FeatureType type) {
        this.name = name;
        this.id = id;
        this.duration = duration;
        this.price = price;
        this.days = days;
        this.description = description;
        this.longDescription = longDescription;
        this.available = available;
        this.fee = fee;
        this.sortOrder = sortOrder;
        this.mandatory = mandatory;
        this.type = type;
        this.featureType = type;
    }

    public void setFeatureKey(String featureKey) {
        this.featureKey = featureKey;
    }

    /**
     * The info text given as text rather than as a resource, or null.
     */
    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    /**
     * The display text given as text rather than as a resource, or null.
     */
    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
}

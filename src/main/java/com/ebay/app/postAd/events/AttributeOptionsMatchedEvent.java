package com.ebay.app.postAd.events;

/**
 * The chosen category's attributes were matched to the options the ad already has: the category's
 * position, and the indexes of the website type attribute, its value and the Facebook permission
 * attribute.
 */
public class AttributeOptionsMatchedEvent {

    private final int categoryPosition;
    private final int websiteTypeIndex;
    private final int websiteValueIndex;
    private final int facebookPermissionIndex;

    public AttributeOptionsMatchedEvent(int categoryPosition, int websiteTypeIndex, int websiteValueIndex, int facebookPermissionIndex) {
        this.categoryPosition = categoryPosition;
        this.websiteTypeIndex = websiteTypeIndex;
        this.websiteValueIndex = websiteValueIndex;
        this.facebookPermissionIndex = facebookPermissionIndex;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    public int getWebsiteTypeIndex() {
        return websiteTypeIndex;
    }

    public int getWebsiteValueIndex() {
        return websiteValueIndex;
    }

    public int getFacebookPermissionIndex() {
        return facebookPermissionIndex;
    }
}

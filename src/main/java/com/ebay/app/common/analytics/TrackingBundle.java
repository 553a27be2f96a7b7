package com.ebay.app.common.analytics;

/**
 * What analytics needs to know of an ad that is being shared.
 */
public class TrackingBundle {

    private String categoryId;
    private String locationId;
    private String trackingId;
    /** Where on the screen the share started (e.g. "TopVIP"); sent as the event label. */
    private String label;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getLabel() {
        return label;
    }

    public void setPlacement(String placement) {
        this.label = placement;
    }
}

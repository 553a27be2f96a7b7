/*
 * Describes a feature to order by numeric id, title, description and optional subtitle. The title
 * and subtitle getters turn null into an empty string so callers can show them directly. The
 * description is returned exactly as stored.
 */
package com.ebay.app.featurePurchase.events;

public class OrderFeatureEvent {

    private int featureId;
    private String description;
    private String title;
    private String subtitle;

    /**
     * This three-argument form leaves the subtitle null, so getSubtitle returns "".
     */
    public OrderFeatureEvent(int featureId, String title, String description) {
        this(featureId, title, description, null);
    }

    public OrderFeatureEvent(int featureId, String title, String description, String subtitle) {
        this.featureId = featureId;
        this.title = title;
        this.description = description;
        this.subtitle = subtitle;
    }

    public int getFeatureId() {
        return featureId;
    }

    public String getSubtitle() {
        if (null == subtitle) return "";
        return subtitle;
    }

    public String getTitle() {
        if (null == title) return "";
        return title;
    }

    public String getDescription() {
        return description;
    }

}

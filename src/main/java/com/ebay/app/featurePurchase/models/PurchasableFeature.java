/*
 * An item that can be chosen with an ad, adding a feature key and selected and enabled flags to
 * the base item. New instances start enabled and unselected. Its parcel is the base item's fields
 * followed by the key and the two flags as bytes, read back in that order.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;

import com.ebay.app.common.config.AppConfig;

public class PurchasableFeature extends PurchasableItem {
    private String featureKey;
    private boolean selected;
    private boolean enabled;

    public void setFeatureKey(String key) {
        this.featureKey = key;
    }

    public String getFeatureKey() {
        return this.featureKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCurrentFeature() {
        // Compares the title, not the code, with the listing fee code from the app configuration;
        // the match is exact and case-sensitive.
        return getTitle().equals(AppConfig.instanceOf().getListingFeeCode());
    }

    /**
     * A feature that is not optional must be bought with the ad.
     */
    public boolean isRequired() {
        return !isOptional();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /*Implement for Parcelable*/

    public PurchasableFeature() {
        super();
        // Overrides the false default, so a freshly built feature stays enabled until
        // setEnabled(false) is called.
        enabled = true;
    }

    public static final Creator<PurchasableFeature> CREATOR = new Creator<PurchasableFeature>() {
        public PurchasableFeature createFromParcel(Parcel source) { return new PurchasableFeature(source); }
        public PurchasableFeature[] newArray(int size) { return new PurchasableFeature[size]; }
    };

    public int describeContents() {
        return super.describeContents();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.featureKey);
        // Written after the base fields, so the Parcel constructor must call super(in) before
        // reading these three.
        dest.writeByte((selected) ? (byte) 1 : (byte) 0);
        dest.writeByte((enabled) ? (byte) 1 : (byte) 0);
    }

    protected PurchasableFeature(Parcel in) {
        super(in);
        this.featureKey = in.readString();
        this.selected = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }
}

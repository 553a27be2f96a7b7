/*
 * Describes a listing type an ad can be bought with, extending PurchasableItem with an enabled
 * flag, tags, a label, a purchase-order flag and long descriptions, and carries them through
 * Android parcels. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them, after the superclass part. The tag and long-description setters store a copy, or a
 * new empty list for null.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PurchasableListingType extends PurchasableItem implements PurchasableItemInterface {

    public static final Parcelable.Creator<PurchasableListingType> CREATOR
            = new Parcelable.Creator<PurchasableListingType>() {
        public PurchasableListingType createFromParcel(Parcel source) {
            return new PurchasableListingType(source);
        }

        public PurchasableListingType[] newArray(int size) {
            return new PurchasableListingType[size];
        }
    };


    private Boolean enabled;

    private List<String> tags = new ArrayList<>();

    private String label;

    private Boolean needsPurchaseOrder;

    private List<String> longDescriptions = new ArrayList<>();

    public PurchasableListingType() {

    }

    /**
     * Reads in writeToParcel's order; readValue restores a null Boolean as null, so an unset
     * enabled or needsPurchaseOrder survives the round trip.
     */
    protected PurchasableListingType(Parcel in) {
        super(in);
        this.name = in.readString();
        this.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.tags = in.createStringArrayList();
        this.label = in.readString();
        this.needsPurchaseOrder = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.longDescriptions = in.createStringArrayList();
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        if (tags != null) {
            // Copies the list, so later changes to the caller's list don't reach this object;
            // getTags still returns the stored list itself.
            this.tags = new ArrayList<>(tags);
        } else {
            this.tags = new ArrayList<>();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Always false, so in an order's hasNoListings any listing type that is set counts as a
     * listing.
     */
    public boolean isCancellable() {
        return false;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Enabled unless it was set to false.
     */
    public boolean isEnabled() {
        return enabled == null || enabled;
    }

    /**
     * The listing type's name as shown to the user.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getNeedsPurchaseOrder() {
        return needsPurchaseOrder;
    }

    public void setNeedsPurchaseOrder(Boolean needsPurchaseOrder) {
        this.needsPurchaseOrder = needsPurchaseOrder;
    }

    public List<String> getLongDescriptions() {
        return longDescriptions;
    }

    public void setLongDescription(List<String> longDescriptions) {
        // Stores a copy, or an empty list for null, matching setTags.
        this.longDescriptions = longDescriptions != null ? new ArrayList<>(longDescriptions) : new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeValue(this.enabled);
        dest.writeStringList(this.tags);
        dest.writeString(this.label);
        dest.writeValue(this.needsPurchaseOrder);
        dest.writeStringList(this.longDescriptions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PurchasableListingType that = (PurchasableListingType) o;

        // Compares the stored Boolean, so null and TRUE differ here although isEnabled reports
        // true for both; label, needsPurchaseOrder and long descriptions are not compared.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) return false;
        return tags.equals(that.tags);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal listing types hash alike.
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (enabled != null ? enabled.hashCode() : 0);
        result = 31 * result + tags.hashCode();
        return result;
    }
}

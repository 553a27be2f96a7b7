/*
 * Describes one item that can be bought, as a set of text fields, BigDecimal money amounts and
 * boolean flags, each with a plain getter and setter. Identity rests on four fields only: equals
 * and hashCode use title, code, period and groupId, so price, fees and flags do not affect it. The
 * whole object moves through a Parcel, where writeToParcel and the protected constructor keep one
 * field order that subclasses extend by appending their own fields.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

public class PurchasableItem implements Parcelable {
    protected String title;
    protected String name;
    protected String subtitle;
    protected String description;
    /**
     * Code, with title, period and groupId, decides equality and the hash, so changing any of them
     * after the item is placed in a hash-based set or map leaves it under its old hash.
     */
    protected String code;
    protected String period;
    protected String unit;
    protected String type;
    /**
     * Price and the other BigDecimal amounts can be null; nothing here gives them a default.
     */
    protected BigDecimal price;
    protected boolean active;
    protected boolean optional;
    /**
     * Setup fee, monthly fee and discount are stored apart from price; no method here combines
     * them.
     */
    protected BigDecimal setupFee;
    protected BigDecimal monthlyFee;
    protected String couponCode;
    protected BigDecimal discount;
    protected String groupId;
    protected String sku;
    protected String url;
    /**
     * The only field with a non-default starting value; the Parcel constructor overwrites it with
     * the parcelled flag.
     */
    protected boolean available = true;
    protected boolean fee;
    protected String longDescription;
    protected String groupType;

    public PurchasableItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Whether the item can be bought now; true unless the server says otherwise.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Whether the item is a fee the ad must pay, rather than an optional extra.
     */
    public boolean isFee() {
        return fee;
    }

    public void setFee(boolean fee) {
        this.fee = fee;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getSetupFee() {
        return setupFee;
    }

    public void setSetupFee(BigDecimal setupFee) {
        this.setupFee = setupFee;
    }

    public BigDecimal getMonthlyFee() {
        return monthlyFee;
    }

    public void setMonthlyFee(BigDecimal monthlyFee) {
        this.monthlyFee = monthlyFee;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Compares exact classes, so a PurchasableFeature never equals a plain PurchasableItem
        // with the same four fields.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        PurchasableItem rhs = (PurchasableItem) obj;

        // TextUtils.equals treats two nulls as equal, so items whose four fields are all null
        // equal each other.
        return TextUtils.equals(title, rhs.title) &&
                TextUtils.equals(code, rhs.code) &&
                TextUtils.equals(period, rhs.period) &&
                TextUtils.equals(groupId, rhs.groupId);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals, with null counting as 0, so equal items hash
        // alike: all four null gives 31, 961, 29791, then 923521.
        int hash = 31 + ((title == null) ? 0 : title.hashCode());
        hash = (31 * hash) + ((code == null) ? 0 : code.hashCode());
        hash = (31 * hash) + ((period == null) ? 0 : period.hashCode());
        hash = (31 * hash) + ((groupId == null) ? 0 : groupId.hashCode());
        return hash;
    }

    /*Implement for Parcelable*/

    public static final Creator<PurchasableItem> CREATOR = new Creator<PurchasableItem>() {
        public PurchasableItem createFromParcel(Parcel source) { return new PurchasableItem(source); }
        public PurchasableItem[] newArray(int size) { return new PurchasableItem[size]; }
    };

    /**
     * No parcel field holds a file descriptor, so the contents flags are 0; PurchasableFeature
     * returns this same value through super.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Order here is the parcel contract read by the protected constructor and by subclasses, which
     * append after the fields written last here. BigDecimal values go in as Serializable, so null amounts are allowed.
     * Booleans go in as single bytes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeString(this.code);
        dest.writeString(this.period);
        dest.writeString(this.unit);
        dest.writeString(this.type);
        dest.writeSerializable(this.price);
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeByte(optional ? (byte) 1 : (byte) 0);
        dest.writeSerializable(setupFee);
        dest.writeSerializable(monthlyFee);
        dest.writeString(this.couponCode);
        dest.writeSerializable(discount);
        dest.writeString(this.groupId);
        dest.writeString(this.sku);
        dest.writeString(this.url);
        dest.writeByte(available ? (byte) 1 : (byte) 0);
        dest.writeByte(fee ? (byte) 1 : (byte) 0);
        dest.writeString(this.longDescription);
        // groupType is the last base field; subclass fields such as the feature key follow right
        // after it in the parcel.
        dest.writeString(this.groupType);

    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; a subclass constructor calls
     * this first, leaving the parcel positioned at its own appended fields.
     */
    protected PurchasableItem(Parcel in) {
        this.title = in.readString();
        this.name = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.code = in.readString();
        this.period = in.readString();
        this.unit = in.readString();
        this.type = in.readString();
        // If this order drifted from writeToParcel, the cast would throw ClassCastException or the
        // later fields would shift.
        this.price = (BigDecimal) in.readSerializable();
        // Any byte other than 0 reads as true, matching the 1 and 0 written for true and false.
        this.active = in.readByte() != 0;
        this.optional = in.readByte() != 0;
        this.setupFee = (BigDecimal) in.readSerializable();
        this.monthlyFee = (BigDecimal) in.readSerializable();
        this.couponCode = in.readString();
        this.discount = (BigDecimal) in.readSerializable();
        this.groupId = in.readString();
        this.sku = in.readString();
        this.url = in.readString();
        this.available = in.readByte() != 0;
        this.fee = in.readByte() != 0;
        this.longDescription = in.readString();
        this.groupType = in.readString();
    }
}

/*
 * Holds a billing address as six strings fixed at construction and passes it between Android
 * components as a Parcel. writeToParcel writes the fields in one order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. equals and hashCode
 * use the same six fields, so a parcelled copy equals its source.
 */
package com.ebay.app.userAccount.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The address a paid feature is billed to.
 */
public class BillingAddress implements Parcelable {
    private final String street;
    private final String additionalDeliveryInfo;
    private final String city;
    private final String state;
    private final String zipCode;
    private final String country;

    public BillingAddress(String street, String additionalDeliveryInfo, String city, String state,
                          String zipCode, String country) {
        this.street = street;
        this.additionalDeliveryInfo = additionalDeliveryInfo;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.country = country;
    }

    /**
     * Java evaluates arguments left to right, so the six reads fill street,
     * additionalDeliveryInfo, city, state, zipCode and country, the order writeToParcel writes;
     * reordering either side shifts every value into the wrong field.
     */
    protected BillingAddress(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getStreet() {
        return street;
    }

    public String getAdditionalDeliveryInfo() {
        return additionalDeliveryInfo;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so an instance of a subclass whose six fields
        // match also compares equal.
        if (!(o instanceof BillingAddress)) return false;
        BillingAddress that = (BillingAddress) o;
        // Objects.equals treats two nulls as equal, so addresses missing the same parts still
        // match.
        return Objects.equals(street, that.street) && Objects.equals(additionalDeliveryInfo, that.additionalDeliveryInfo)
                && Objects.equals(city, that.city) && Objects.equals(state, that.state)
                && Objects.equals(zipCode, that.zipCode) && Objects.equals(country, that.country);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal addresses always give equal hash
        // codes.
        return Objects.hash(street, additionalDeliveryInfo, city, state, zipCode, country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the read order of the Parcel constructor; a new field has to go at the
        // same position in both.
        dest.writeString(street);
        dest.writeString(additionalDeliveryInfo);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
    }

    /**
     * Android finds this field by name to rebuild parcelled addresses; newArray returns an array
     * of nulls of the requested size.
     */
    public static final Creator<BillingAddress> CREATOR = new Creator<BillingAddress>() {
        @Override
        public BillingAddress createFromParcel(Parcel in) {
            return new BillingAddress(in);
        }

        @Override
        public BillingAddress[] newArray(int size) {
            return new BillingAddress[size];
        }
    };
}

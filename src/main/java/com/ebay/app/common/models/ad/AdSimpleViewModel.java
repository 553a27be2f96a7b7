/*
 * Copies five fields out of an Ad into an immutable Parcelable so they can be passed between
 * screens. writeToParcel and the Parcel constructor must keep the same field order, or fields are
 * read into the wrong places.
 */
package com.ebay.app.common.models.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.AdPrice;

/**
 * The few things about an ad that a payment or message screen shows: id, title, picture, price
 * and location. Small enough to travel in an intent.
 */
public class AdSimpleViewModel implements Parcelable {

    private final String adId;
    private final String adTitle;
    private final String adImageUrl;
    private final AdPrice adPrice;
    private final String locationId;

    /**
     * Reads the ad once, so later changes to that ad are not seen here. The image is whatever
     * getFirstListUrl returns for the ad's pictures.
     */
    public AdSimpleViewModel(Ad ad) {
        adId = ad.getId();
        adTitle = ad.getTitle();
        adImageUrl = ad.getPictures().getFirstListUrl();
        adPrice = ad.getPrice();
        locationId = ad.getLocationId();
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, title, image URL, price, location id.
     * Swapping any two reads would put values into the wrong fields.
     */
    protected AdSimpleViewModel(Parcel in) {
        adId = in.readString();
        adTitle = in.readString();
        adImageUrl = in.readString();
        // The AdPrice class loader is passed so the nested Parcelable can be instantiated when the
        // parcel is read.
        adPrice = in.readParcelable(AdPrice.class.getClassLoader());
        locationId = in.readString();
    }

    public String getAdId() {
        return adId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public AdPrice getAdPrice() {
        return adPrice;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Required by Parcelable so Android can rebuild single instances and arrays from a parcel.
     */
    public static final Creator<AdSimpleViewModel> CREATOR = new Creator<AdSimpleViewModel>() {
        @Override
        public AdSimpleViewModel createFromParcel(Parcel in) {
            return new AdSimpleViewModel(in);
        }

        @Override
        public AdSimpleViewModel[] newArray(int size) {
            return new AdSimpleViewModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeString(adTitle);
        dest.writeString(adImageUrl);
        dest.writeParcelable(adPrice, flags);
        dest.writeString(locationId);
    }
}

/*
 * Holds the three strings needed to send the user from a partner's ad out to the partner's page,
 * and carries them across screens as a Parcelable. The fields are final and set once, either by
 * the public constructor or from a parcel.
 */
package com.ebay.app.common.models.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a partner's listing is opened from its ad: the text of the button that leaves the app, a
 * line shown with it, and the partner's page for the listing.
 */
public class EbayPartnerListing implements Parcelable {

    private final String clickOutButtonText;
    private final String clickOutDescription;
    private final String externalUrl;

    public EbayPartnerListing(String clickOutButtonText, String clickOutDescription, String externalUrl) {
        this.clickOutButtonText = clickOutButtonText;
        this.clickOutDescription = clickOutDescription;
        this.externalUrl = externalUrl;
    }

    public String getClickOutButtonText() {
        return clickOutButtonText;
    }

    public String getClickOutDescription() {
        return clickOutDescription;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    /**
     * Reads the strings in the order writeToParcel writes them: button text, description, URL.
     * Changing one side without the other mixes up the fields.
     */
    protected EbayPartnerListing(Parcel in) {
        clickOutButtonText = in.readString();
        clickOutDescription = in.readString();
        externalUrl = in.readString();
    }

    /**
     * Lets Android rebuild this listing, or an array of them, from a parcel.
     */
    public static final Creator<EbayPartnerListing> CREATOR = new Creator<EbayPartnerListing>() {
        @Override
        public EbayPartnerListing createFromParcel(Parcel in) {
            return new EbayPartnerListing(in);
        }

        @Override
        public EbayPartnerListing[] newArray(int size) {
            return new EbayPartnerListing[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, since Parcel writes and reads a null string as
        // null.
        dest.writeString(clickOutButtonText);
        dest.writeString(clickOutDescription);
        dest.writeString(externalUrl);
    }
}

/*
 * Models a partner listing as an Ad with a partner id, a partner URL and an optional listing
 * object. Many state queries return fixed answers: never expired, archived or deleted, and a
 * category and location id of "0". writeToParcel appends its own fields after the parent's, and
 * the Parcel constructor reads them back in the same order after super(in). getMapIntent builds a
 * geo query from the location name and the partner fields.
 */
package com.ebay.app.externalPartner.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.R;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.EbayPartnerListing;
import com.ebay.app.common.utils.AppInstance;

public class TreebayAd extends Ad {

    private String partnerId;
    private String partnerUrl;
    private EbayPartnerListing listing;

    public String getTagUrl() {
        // Read from a string resource through the app-wide instance, so every ad returns the same
        // URL.
        return AppInstance.getInstance().getString(R.string.TreebayTagUrl);
    }

    public void setPartnerId(String id) {
        partnerId = id;
    }

    public void setPartnerUrl(String url) {
        partnerUrl = url;
    }

    @Override
    public AdInterface.AdProvider getAdProvider() {
        return AdInterface.AdProvider.TREEBAY_AD;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerUrl() {
        return partnerUrl;
    }

    @Override
    public String getAddressString() {
        return getLocationName();
    }

    public EbayPartnerListing getListing() {
        return listing;
    }

    public void setListing(EbayPartnerListing listing) {
        this.listing = listing;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields come first, because the Parcel constructor calls super(in) before
        // reading these.
        super.writeToParcel(dest, flags);
        // The write order here must match the reads in the Parcel constructor, or values land in
        // the wrong fields.
        dest.writeString(getTitle());
        dest.writeString(getId());
        dest.writeString(getDescription());
        dest.writeString(getLocationName());
        dest.writeString(getPriceValue());
        dest.writeString(getPartnerUrl());
        dest.writeString(getPartnerId());
        // writeParcelable also accepts a null listing and writes a null marker for it.
        dest.writeParcelable(listing, flags);
    }

    public static final Parcelable.Creator<TreebayAd> CREATOR = new Parcelable.Creator<TreebayAd>() {
        @Override
        public TreebayAd createFromParcel(Parcel in) {
            return new TreebayAd(in);
        }

        @Override
        public TreebayAd[] newArray(int size) {
            return new TreebayAd[size];
        }
    };

    public TreebayAd() {
    }

    protected TreebayAd(Parcel in) {
        super(in);
        setTitle(in.readString());
        setId(in.readString());
        setDescription(in.readString());
        setLocationName(in.readString());
        setPriceValue(in.readString());
        setPartnerUrl(in.readString());
        setPartnerId(in.readString());
        // The class loader lets the parcel find EbayPartnerListing's CREATOR.
        listing = in.readParcelable(EbayPartnerListing.class.getClassLoader());
    }

    @Override
    public Intent getMapIntent() {
        // Null parts become empty text before being joined with ", " and URL-encoded. Example:
        // location "Berlin", a null URL and id "7" give the query "Berlin, , 7".
        String geo = "geo:0,0?q=" + Uri.encode(String.format("%s, %s, %s", getLocationName() == null ? "" : getLocationName(),
                getPartnerUrl() == null ? "" : getPartnerUrl(),
                getPartnerId() == null ? "" : getPartnerId()));

        // The 0,0 coordinates make the map app search by the query text.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
    }

    public int getLogoResId() {
        return R.drawable.ebay_logo;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public String getCategoryId() {
        return "0";
    }

    @Override
    public String getLocationId() {
        return "0";
    }

    public int getTagResId() {
        return R.string.partnerTag;
    }

    @Override
    public boolean isTreebayAd() {
        return true;
    }

    @Override
    public boolean isArchived() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}

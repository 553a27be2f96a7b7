package com.ebay.app.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.adTabs.TreebayAdSlot;
import com.ebay.app.search.models.ExtendedSearchQuerySpec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One page of ads as a search or a user's ad list returns it, with the total number of ads found
 * and what came with the page: the histogram of ad counts per category, ad slots, the link to the
 * search on the public website, an extended search and the search options the server applied.
 */
public class AdList implements Parcelable {

    private List<Ad> mAdList = new ArrayList<>();
    private int mTotalAds;
    private String mSelfPublicWebsite;
    private String mCorrelationId;
    private List<TreebayAdSlot> mAdSlots;
    private Hashtable<String, String> mHistogram;
    private transient ExtendedSearchQuerySpec mExtendedSearchQuerySpec;
    private transient AdSearchOptions mAdSearchOptions;

    public AdList() {
    }

    public AdList(int totalAds, List<Ad> ads) {
        mTotalAds = totalAds;
        setAdList(ads);
    }

    public List<Ad> getAdList() {
        return mAdList;
    }

    public void setAdList(List<Ad> adList) {
        mAdList = adList != null ? adList : new ArrayList<Ad>();
    }

    public int getTotalAds() {
        return mTotalAds;
    }

    public void setTotalAds(int totalAds) {
        mTotalAds = totalAds;
    }

    public String getSelfPublicWebsite() {
        return mSelfPublicWebsite;
    }

    public void setSelfPublicWebsite(String selfPublicWebsite) {
        mSelfPublicWebsite = selfPublicWebsite;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    /**
     * Sets the search correlation id of the page and of each of its ads.
     */
    public void setCorrelationIdOnSelfAndAllAds(String correlationId) {
        mCorrelationId = correlationId;
        for (Ad ad : mAdList) {
            ad.setSearchCorrelationId(correlationId);
        }
    }

    public void setRecommendationIdOnAllAds(String recommendationId) {
        for (Ad ad : mAdList) {
            ad.setRecommendationId(recommendationId);
        }
    }

    public List<TreebayAdSlot> getAdSlots() {
        return mAdSlots;
    }

    public void setAdSlots(List<TreebayAdSlot> adSlots) {
        mAdSlots = adSlots;
    }

    public Hashtable<String, String> getHistogram() {
        return mHistogram;
    }

    public void setHistogram(Hashtable<String, String> histogram) {
        mHistogram = histogram;
    }

    public ExtendedSearchQuerySpec getExtendedSearchQuerySpec() {
        return mExtendedSearchQuerySpec;
    }

    public void setExtendedSearchQuerySpec(ExtendedSearchQuerySpec extendedSearchQuerySpec) {
        mExtendedSearchQuerySpec = extendedSearchQuerySpec;
    }

    public AdSearchOptions getAdSearchOptions() {
        return mAdSearchOptions;
    }

    public void setAdSearchOptions(AdSearchOptions adSearchOptions) {
        mAdSearchOptions = adSearchOptions;
    }

    /**
     * A copy with its own list of the same ads; the rest is shared.
     */
    public AdList copy() {
        AdList copy = new AdList(mTotalAds, new ArrayList<>(mAdList));
        copy.mSelfPublicWebsite = mSelfPublicWebsite;
        copy.mCorrelationId = mCorrelationId;
        copy.mAdSlots = mAdSlots;
        copy.mHistogram = mHistogram;
        copy.mExtendedSearchQuerySpec = mExtendedSearchQuerySpec;
        copy.mAdSearchOptions = mAdSearchOptions;
        return copy;
    }

    /**
     * The ids of the ads, as a list: "[12, 15, 20]". The ad statistics request sends this text as
     * its list of ad ids.
     */
    @Override
    public String toString() {
        List<String> ids = new ArrayList<>();
        for (Ad ad : mAdList) {
            ids.add(ad.getId());
        }
        return ids.toString();
    }

    @SuppressWarnings("unchecked")
    protected AdList(Parcel in) {
        mAdList = in.createTypedArrayList(Ad.CREATOR);
        mTotalAds = in.readInt();
        mSelfPublicWebsite = in.readString();
        mCorrelationId = in.readString();
        mHistogram = (Hashtable<String, String>) in.readSerializable();
    }

    public static final Creator<AdList> CREATOR = new Creator<AdList>() {
        @Override
        public AdList createFromParcel(Parcel in) {
            return new AdList(in);
        }

        @Override
        public AdList[] newArray(int size) {
            return new AdList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mAdList);
        dest.writeInt(mTotalAds);
        dest.writeString(mSelfPublicWebsite);
        dest.writeString(mCorrelationId);
        dest.writeSerializable(mHistogram);
    }
}

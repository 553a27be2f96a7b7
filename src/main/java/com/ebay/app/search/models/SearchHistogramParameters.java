/*
 * Holds one set of search filters (query, locations, distance, price, ad type and whether pictures
 * are required) and turns it into the string map of request parameters through toRequestMap.
 * Instances are made by the nested Builder, which starts either from a root location setup or from
 * an existing instance, takes filter changes and passes itself to the public constructor. That
 * constructor copies every list, and the getters hand out copies too, so a built instance cannot
 * be changed from outside. Instances also travel through Android Parcels, where the reading
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.ebay.app.search.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ebay.app.common.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SearchHistogramParameters implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; it hands the Parcel to the protected
     * Parcel constructor.
     */
    public static final Creator<SearchHistogramParameters> CREATOR = new Creator<SearchHistogramParameters>() {
        @Override
        public SearchHistogramParameters createFromParcel(Parcel in) {
            return new SearchHistogramParameters(in);
        }

        @Override
        public SearchHistogramParameters[] newArray(int size) {
            return new SearchHistogramParameters[size];
        }
    };
    /**
     * Used as the locationId when no locations are chosen, and compared against a single chosen
     * location to decide whether the search is at root.
     */
    private final String mLocationRootNodeId;
    /**
     * Returned by getLocationIds(false) when no locations are chosen.
     */
    private final List<String> mLocationRootNodeIdList;
    /**
     * When true, toRequestMap sends an empty locationId for a root or empty location selection
     * instead of the root id.
     */
    private final boolean mShouldOmitLocationWhenRoot;
    private final String mQuery;
    private final List<String> mLocationIds;
    private final List<String> mLocationNames;
    private final String mMaxDistance;
    private final String mPriceType;
    /**
     * -1 means no bound; only values above -1 reach the request map.
     */
    private final int mMinPrice;
    private final int mMaxPrice;
    private final String mAdType;
    private final boolean mRequireImages;

    /**
     * Defaults to root id "0", an empty root list and no omission, with every other field at the
     * Builder defaults.
     */
    private SearchHistogramParameters() {
        this(new Builder("0", new ArrayList<>(), false));
    }

    /**
     * Each of the builder's four lists must be non-null, because the ArrayList copy constructor
     * rejects null. The copies keep later changes to the builder's lists from reaching this
     * instance.
     */
    public SearchHistogramParameters(Builder builder) {
        mLocationRootNodeId = builder.mLocationRootNodeId;
        mLocationRootNodeIdList = new ArrayList<>(builder.mLocationRootNodeIdList);
        mShouldOmitLocationWhenRoot = builder.mShouldOmitLocationWhenRoot;
        mQuery = builder.mQuery;
        mLocationIds = new ArrayList<>(builder.mLocationIds);
        mLocationNames = new ArrayList<>(builder.mLocationNames);
        mMaxDistance = builder.mMaxDistance;
        mPriceType = builder.mPriceType;
        mMinPrice = builder.mMinPrice;
        mMaxPrice = builder.mMaxPrice;
        mAdType = builder.mAdType;
        mRequireImages = builder.mRequireImages;
    }

    /**
     * Must read in the same order writeToParcel writes; booleans come back from single bytes,
     * where any non-zero byte is true.
     */
    protected SearchHistogramParameters(Parcel in) {
        mLocationRootNodeId = in.readString();
        mLocationRootNodeIdList = in.createStringArrayList();
        mShouldOmitLocationWhenRoot = in.readByte() != 0;
        mQuery = in.readString();
        mLocationIds = in.createStringArrayList();
        mLocationNames = in.createStringArrayList();
        mMaxDistance = in.readString();
        mPriceType = in.readString();
        mMinPrice = in.readInt();
        mMaxPrice = in.readInt();
        mAdType = in.readString();
        mRequireImages = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLocationRootNodeId);
        dest.writeStringList(mLocationRootNodeIdList);
        dest.writeByte((byte) (mShouldOmitLocationWhenRoot ? 1 : 0));
        dest.writeString(mQuery);
        dest.writeStringList(mLocationIds);
        dest.writeStringList(mLocationNames);
        dest.writeString(mMaxDistance);
        dest.writeString(mPriceType);
        dest.writeInt(mMinPrice);
        dest.writeInt(mMaxPrice);
        dest.writeString(mAdType);
        dest.writeByte((byte) (mRequireImages ? 1 : 0));
    }

    /**
     * Example: ids ["5","7"], root "0", omission off, price type "ALL" and both prices -1 give
     * locationId "5,7" and pictureRequired "false", with no distance, price or adType keys.
     */
    public Map<String, String> toRequestMap() {
        Map<String, String> output = new HashMap<>();

        if (mQuery != null) {
            output.put("q", mQuery);
        }

        // With omission on and no chosen ids, or only the root id, locationId is sent as an empty
        // string; otherwise it is the comma-joined ids or the root id.
        if (mShouldOmitLocationWhenRoot && isRootLocationOrEmpty()) {
            output.put("locationId", "");
        } else {
            output.put("locationId", getLocationIdListOrRootLocation());
        }

        // When enabled, distance is sent as an ID name instead of a numerical value
        if (AppConfig.instanceOf().getAboutUrl() && output.containsKey("distance")) {
            output.put("distance", convertToID(output.get("distance")));
        }

        // Need to include distance if it is set to one of the options
        // And if its a different location to root
        if (!"0".equals(mMaxDistance)
                && !TextUtils.isEmpty(mMaxDistance)
                && (mLocationIds != null && mLocationIds.size() == 1
                && !mLocationIds.get(0).equals(mLocationRootNodeId))) {
            // Example: distance "10", ids ["42"], root "0" sends "10", or "TEN" when the
            // getAboutUrl flag is true, since 10 falls below 12.5. Several locations, or only the
            // root, send no distance.
            output.put("distance", AppConfig.instanceOf().getAboutUrl() ? convertToID(mMaxDistance) : mMaxDistance);
        }

        // A null ad type or "ALL" adds no adType key.
        if ((mAdType != null) && !"ALL".equals(mAdType)) {
            output.put("adType", mAdType);
        }

        String priceType = null;

        // A null price type passes this check, but the null test below still leaves it out;
        // "PRICE_RANGE" is also left out, so range searches send only minPrice and maxPrice.
        if (!"ALL".equals(mPriceType) && !"PRICE_RANGE".equals(mPriceType)) {
            priceType = mPriceType;
        }

        if (priceType != null) {
            output.put("priceType", priceType);
        }

        // Zero counts as a real bound; only the -1 default is left out.
        if (mMinPrice > -1) {
            output.put("minPrice", Integer.toString(mMinPrice));
        }

        if (mMaxPrice > -1) {
            output.put("maxPrice", Integer.toString(mMaxPrice));
        }

        // Always present, as "true" or "false".
        output.put("pictureRequired", String.valueOf(mRequireImages));

        return output;
    }

    /**
     * Convert a numerical distance to its ID value; non-numerical values are returned unchanged
     */
    private String convertToID(String value) {
        // Each band's upper limit is exclusive: 0.3 is "HALF", 1.9 is "ONE", 2 is "THREE", and
        // anything from 375 up is "FIVE_HUNDRED".
        try {
            float floatValue = Float.parseFloat(value);
            if (floatValue < 0.30) {
                return "QUARTER";
            } else if (floatValue < 0.75) {
                return "HALF";
            } else if (floatValue < 2) {
                return "ONE";
            } else if (floatValue < 4) {
                return "THREE";
            } else if (floatValue < 7.5) {
                return "FIVE";
            } else if (floatValue < 12.5) {
                return "TEN";
            } else if (floatValue < 22.5) {
                return "FIFTEEN";
            } else if (floatValue < 40) {
                return "THIRTY";
            } else if (floatValue < 62.5) {
                return "FIFTY";
            } else if (floatValue < 87.5) {
                return "SEVENTY_FIVE";
            } else if (floatValue < 125) {
                return "HUNDRED";
            } else if (floatValue < 200) {
                return "HUNDRED_FIFTY";
            } else if (floatValue < 375) {
                return "TWO_HUNDRED_FIFTY";
            } else {
                return "FIVE_HUNDRED";
            }
        } catch (NumberFormatException e) {
            // Text that does not parse as a number, such as a distance that is already a name,
            // passes through unchanged.
            return value;
        }
    }

    private boolean isLocationAvailable() {
        return mLocationIds != null && !mLocationIds.isEmpty();
    }

    /**
     * True for null, empty, or a single id equal to the root id; ["0","7"] with root "0" is not
     * root.
     */
    private boolean isRootLocationOrEmpty() {
        return mLocationIds == null || mLocationIds.isEmpty()
                || (mLocationIds.size() == 1 && mLocationIds.get(0).equals(mLocationRootNodeId));
    }

    /**
     * Ids are joined with "," and no spaces; the root id is used only when the list is null or
     * empty.
     */
    private String getLocationIdListOrRootLocation() {
        return (mLocationIds != null && !mLocationIds.isEmpty()) ?
                TextUtils.join(",", mLocationIds) :
                mLocationRootNodeId;
    }

    /**
     * Compares by equals, so every field, including the root location setup, must agree.
     */
    public boolean matchesSearchParameters(SearchParameters searchParameters) {
        SearchHistogramParameters searchHistogramParameters = searchParameters.getSearchHistogramParameters();
        return this.equals(searchHistogramParameters);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchHistogramParameters that = (SearchHistogramParameters) o;

        // Compares every field, including the omission flag, using null-tolerant comparisons for
        // objects; lists match only with the same elements in the same order.
        if (mMinPrice != that.mMinPrice) {
            return false;
        }
        if (mMaxPrice != that.mMaxPrice) {
            return false;
        }
        if (mRequireImages != that.mRequireImages) {
            return false;
        }
        if (mShouldOmitLocationWhenRoot != that.mShouldOmitLocationWhenRoot) {
            return false;
        }
        if (isNotEqual(mQuery, that.mQuery)) {
            return false;
        }

        if (isNotEqual(mLocationIds, that.mLocationIds)) {
            return false;
        }

        if (isNotEqual(mLocationNames, that.mLocationNames)) {
            return false;
        }

        if (isNotEqual(mMaxDistance, that.mMaxDistance)) {
            return false;
        }
        if (isNotEqual(mPriceType, that.mPriceType)) {
            return false;
        }
        if (isNotEqual(mAdType, that.mAdType)) {
            return false;
        }
        if (isNotEqual(mLocationRootNodeId, that.mLocationRootNodeId)) {
            return false;
        }
        return !isNotEqual(mLocationRootNodeIdList, that.mLocationRootNodeIdList);
    }

    /**
     * Two nulls count as equal; a null and a non-null value do not.
     */
    private <T> boolean isNotEqual(T first, T second) {
        return first != null ? !first.equals(second) : second != null;
    }

    @Override
    public int hashCode() {
        // Leaves out mShouldOmitLocationWhenRoot, which keeps the equals contract because
        // instances that are equal still get equal hashes.
        int result = mQuery != null ? mQuery.hashCode() : 0;
        result = 31 * result + (mLocationIds != null ? mLocationIds.hashCode() : 0);
        result = 31 * result + (mLocationNames != null ? mLocationNames.hashCode() : 0);
        result = 31 * result + (mLocationRootNodeId != null ? mLocationRootNodeId.hashCode() : 0);
        result = 31 * result + (mLocationRootNodeIdList != null ? mLocationRootNodeIdList.hashCode() : 0);
        result = 31 * result + (mMaxDistance != null ? mMaxDistance.hashCode() : 0);
        result = 31 * result + (mPriceType != null ? mPriceType.hashCode() : 0);
        result = 31 * result + mMinPrice;
        result = 31 * result + mMaxPrice;
        result = 31 * result + (mAdType != null ? mAdType.hashCode() : 0);
        result = 31 * result + (mRequireImages ? 1 : 0);
        return result;
    }

    public String getPriceType() {
        return mPriceType;
    }

    public int getMaxPrice() {
        return mMaxPrice;
    }

    public int getMinPrice() {
        return mMinPrice;
    }

    String getFormattedLocationNames() {
        // Joins names with ", ", for example "Leeds, York"; a null list gives "".
        return TextUtils.join(", ", mLocationNames != null ? getLocationNames() : new ArrayList<>());
    }

    /**
     * Chosen ids win; with none, returns an empty list when asked, or else a copy of the root id
     * list.
     */
    public List<String> getLocationIds(boolean provideEmptyListIfRootLocation) {
        if (isLocationAvailable()) {
            return getLocationIds();
        } else if (provideEmptyListIfRootLocation) {
            return new ArrayList<>();
        }
        return getLocationRootNodeIdList();
    }

    String getFormattedLocationIds(boolean provideEmptyIfRootLocation) {
        return TextUtils.join(",", getLocationIds(provideEmptyIfRootLocation));
    }

    public String getQuery() {
        return mQuery;
    }

    /**
     * Copies so callers cannot change this instance's root list.
     */
    private List<String> getLocationRootNodeIdList() {
        return new ArrayList<>(mLocationRootNodeIdList);
    }

    public List<String> getLocationIds() {
        return new ArrayList<>(mLocationIds);
    }

    List<String> getLocationNames() {
        return new ArrayList<>(mLocationNames);
    }

    public String getMaxDistance() {
        return mMaxDistance;
    }

    public String getAdType() {
        return mAdType;
    }

    public boolean isRequireImages() {
        return mRequireImages;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Setters replace fields and return the same builder for chaining; the price setters also
     * adjust each other, so call order matters.
     */
    public static class Builder {

        private String mQuery = "";
        private List<String> mLocationIds = new ArrayList<>();
        private List<String> mLocationNames = new ArrayList<>();
        private String mMaxDistance = "0";
        private String mPriceType = "ALL";
        private int mMinPrice = -1;
        private int mMaxPrice = -1;
        private String mAdType = "ALL";
        private boolean mRequireImages = false;
        private final String mLocationRootNodeId;
        private final List<String> mLocationRootNodeIdList;
        private final boolean mShouldOmitLocationWhenRoot;

        /**
         * Shares the lists of params rather than copying them; the setters replace lists instead
         * of changing them, and build copies them.
         */
        public Builder(SearchHistogramParameters params) {
            this.mLocationRootNodeId = params.mLocationRootNodeId;
            this.mLocationRootNodeIdList = params.mLocationRootNodeIdList;
            this.mShouldOmitLocationWhenRoot = params.mShouldOmitLocationWhenRoot;
            this.mQuery = params.mQuery;
            this.mLocationIds = params.mLocationIds;
            this.mLocationNames = params.mLocationNames;
            this.mMaxDistance = params.mMaxDistance;
            this.mPriceType = params.mPriceType;
            this.mMinPrice = params.mMinPrice;
            this.mMaxPrice = params.mMaxPrice;
            this.mAdType = params.mAdType;
            this.mRequireImages = params.mRequireImages;
        }

        /**
         * The root id, root list and omission flag are fixed for this builder; the other filters
         * start at their defaults: empty query, empty lists, distance "0", type "ALL", prices -1.
         */
        public Builder(String locationId, List<String> locationTree, boolean shouldOmitLocationWhenRoot) {
            this.mLocationRootNodeId = locationId;
            this.mLocationRootNodeIdList = locationTree;
            this.mShouldOmitLocationWhenRoot = shouldOmitLocationWhenRoot;
        }

        public Builder setQuery(String query) {
            mQuery = query;
            return this;
        }

        public Builder setLocationIds(List<String> locationIds) {
            mLocationIds = locationIds;
            return this;
        }

        public Builder setLocationNames(List<String> locationNames) {
            mLocationNames = locationNames;
            return this;
        }

        public Builder setMaxDistance(String maxDistance) {
            mMaxDistance = maxDistance;
            return this;
        }

        /**
         * Setting "ALL" clears both bounds, so setMinPrice(100) followed by setPriceType("ALL")
         * ends with no bounds.
         */
        public Builder setPriceType(String priceType) {
            mPriceType = priceType;
            if ("ALL".equals(mPriceType)) {
                mMinPrice = -1;
                mMaxPrice = -1;
            }
            return this;
        }

        /**
         * Any bound of 0 or more forces the type to "PRICE_RANGE", overriding an earlier
         * setPriceType; -1 leaves the type alone.
         */
        public Builder setMinPrice(int minPrice) {
            mMinPrice = minPrice;
            if (mMinPrice > -1) {
                mPriceType = "PRICE_RANGE";
            }
            return this;
        }

        public Builder setMaxPrice(int maxPrice) {
            mMaxPrice = maxPrice;
            if (mMaxPrice > -1) {
                mPriceType = "PRICE_RANGE";
            }
            return this;
        }

        public Builder setAdType(String adType) {
            mAdType = adType;
            return this;
        }

        public Builder setRequireImages(boolean requireImages) {
            mRequireImages = requireImages;
            return this;
        }

        /**
         * Each call makes a separate instance with its own copies of the lists.
         */
        public SearchHistogramParameters build() {
            return new SearchHistogramParameters(this);
        }

    }

}

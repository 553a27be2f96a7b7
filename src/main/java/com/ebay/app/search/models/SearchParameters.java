/*
 * Holds one search's inputs: histogram parameters, category, sort, user, redirect flags, origin
 * and three string maps. It turns them into a parameter map for the ad listings endpoint, a Bundle
 * of the raw search params, or a save-search URL. The three maps are copied when the object is
 * built and again when a getter returns them. As a Parcelable, it writes and reads its fields in
 * one fixed order, so writeToParcel and the Parcel constructor must change together.
 */
package com.ebay.app.search.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.networking.EndpointUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * This class is used to store search parameters that cause results to change.
 * There is a field for user id and hashmaps of attributes, extra params and search params.
 * The parcelable allows for saving params to rotation and other saved instance states.
 */
public final class SearchParameters implements Parcelable {

    // Search histogram parameters
    private final SearchHistogramParameters mSearchHistogramParameters;

    // Search parameters
    private final String mCategoryId;

    private final String mSortType;

    /**
     * When non-null, getMapForRequest switches to a per-user request keyed "userIds", and the
     * origin then decides whether search params are added.
     */
    private final String mUserId;

    private final boolean mAllowSearchRedirect;

    private final boolean mRedirectedSearch;

    /**
     * Only its ordinal is parceled, so reordering SearchOrigin constants changes what an existing
     * parcel restores to.
     */
    private final SearchOrigin mSearchOrigin;

    private final HashMap<String, String> mAttributes;

    private final HashMap<String, String> mExtraParams;

    /**
     * Entries are copied verbatim into request maps and the Bundle, so their keys are the request
     * parameter names.
     */
    private final HashMap<String, String> mSearchParams;

    private SearchParameters() {
        // The empty instance uses category "0", null sort and user, origin SRP and empty maps, so
        // getMapForRequest on it yields only ad-status=ACTIVE.
        this(new SearchHistogramParameters.Builder("0", new ArrayList<String>(), false).build(),
                "0",
                null,
                null,
                false,
                false,
                SearchOrigin.SRP,
                new HashMap<String, String>(),
                new HashMap<String, String>(),
                new HashMap<String, String>());
    }

    // Parcelable methods
    private SearchParameters(Parcel parcel) {
        // Reads fields in exactly the order writeToParcel writes them, and a new field must sit at
        // the same position in both.
        mSearchHistogramParameters = parcel.readParcelable(SearchHistogramParameters.class.getClassLoader());
        mCategoryId = parcel.readString();
        mSortType = parcel.readString();
        mUserId = parcel.readString();
        mAllowSearchRedirect = (parcel.readByte() != 0);
        mRedirectedSearch = (parcel.readByte() != 0);
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        mSearchOrigin = SearchOrigin.values()[parcel.readInt()];
        // The unchecked casts rely on writeToParcel having written HashMap instances in this
        // order.
        mAttributes = (HashMap<String, String>) parcel.readSerializable();
        mExtraParams = (HashMap<String, String>) parcel.readSerializable();
        mSearchParams = (HashMap<String, String>) parcel.readSerializable();
    }

    // To get a empty instance of searchParams
    static SearchParameters getEmptySearchParams() {
        return new SearchParameters();
    }

    /**
     * Each map is copied, so later edits to the caller's maps don't reach this instance, and a
     * null map throws NullPointerException from the HashMap copy constructor.
     */
    SearchParameters(SearchHistogramParameters searchHistogramParameters, String categoryId, String sortType, String userId, boolean allowSearchRedirect, boolean redirectedSearch, SearchOrigin searchOrigin,
                     HashMap<String, String> attributes, HashMap<String, String> extraParams, HashMap<String, String> searchParams) {
        // Search params
        mSearchHistogramParameters = searchHistogramParameters;
        mCategoryId = categoryId;
        mSortType = sortType;
        mUserId = userId;
        mAllowSearchRedirect = allowSearchRedirect;
        mRedirectedSearch= redirectedSearch;
        mSearchOrigin = searchOrigin;
        mAttributes = new HashMap<>(attributes);
        mExtraParams = new HashMap<>(extraParams);
        mSearchParams = new HashMap<>(searchParams);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSearchHistogramParameters, 0);
        dest.writeString(mCategoryId);
        dest.writeString(mSortType);
        dest.writeString(mUserId);
        dest.writeByte((byte) (mAllowSearchRedirect ? 1 : 0));
        dest.writeByte((byte) (mRedirectedSearch ? 1 : 0));
        // Requires a non-null origin; a null one throws NullPointerException here, though the
        // constructor accepts it.
        dest.writeInt(mSearchOrigin.ordinal());

        dest.writeSerializable(mAttributes);
        dest.writeSerializable(mExtraParams);
        dest.writeSerializable(mSearchParams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the save search url on the "ads" path of the base url, with every non-empty
     * request parameter except the ad status as a query parameter, for example
     *
     * https://api.example/ads?categories=10&max-distance=10&query=abc%20universe
     */
    public String getSaveSearchUrl() {
        // Starts from the base URL given by EndpointUrlBuilder and appends the "ads" segment.
        HttpUrl.Builder builder = new EndpointUrlBuilder().buildBaseUrl().newBuilder();
        builder.addEncodedPathSegment("ads");

        Map<String, String> parameters = getMapForRequest();
        for (String key : parameters.keySet()) {
            // Example: with no user and search params {query:"abc", categories:""}, the map is
            // {ad-status:ACTIVE, query:abc, categories:""}, and only query=abc is added. The
            // parameter order follows HashMap iteration, so it is not stable.
            if (!key.equals(AD_STATUS_KEY) && !TextUtils.isEmpty(parameters.get(key))) {
                builder.addQueryParameter(key, parameters.get(key));
            }
        }
        return builder.build().toString();
    }

    public boolean hasLatLng() {
        // Only checks that both keys are present; their values may still be empty or null.
        return mExtraParams.containsKey("latitude") && mExtraParams.containsKey("longitude");
    }

    /**
     * Builds the request parameters for the ad listings endpoint.
     */
    public Map<String, String> getMapForRequest() {
        // Example: user "42" with origin SELLER_CAROUSEL gives {userIds:42, ad-status:ACTIVE, plus
        // search params}, while origin SRP gives only {userIds:42}.
        Map<String, String> params = new HashMap<>();
        if (mUserId == null) {
            putAdStatusAndMapSearchParams(params);
        } else {
            params.put("userIds", mUserId);
            mapSearchParamsBasedOnSearchOrigin(params);
        }
        return params;
    }

    private void mapSearchParamsBasedOnSearchOrigin(Map<String, String> params) {
        // A null origin, or any origin not listed below, leaves the map holding only userIds.
        if (mSearchOrigin != null) {
            switch (mSearchOrigin) {
                case SELLER_CAROUSEL:
                case POA_ADMARKT:
                case POA_ORGANIC:
                    putAdStatusAndMapSearchParams(params);
                    break;
                default:
                    // don't add ad status for other SearchOrigins.
                    break;

            }
        }
    }

    public Bundle getBundleForSearchRequest() {
        Bundle bundle = new Bundle();
        // The Bundle holds the raw search params only; ad-status and userIds are never added here.
        for (String key : mSearchParams.keySet()) {
            bundle.putString(key, mSearchParams.get(key));
        }
        return bundle;
    }

    private void putAdStatusAndMapSearchParams(Map<String, String> params) {
        params.put(AD_STATUS_KEY, "ACTIVE");
        // putAll runs after the put, so a search param keyed "ad-status" replaces ACTIVE, and one
        // keyed "userIds" replaces the user id.
        params.putAll(mSearchParams);
    }

    private static final String AD_STATUS_KEY = "ad-status";

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof SearchParameters)) {
            return false;
        }

        SearchParameters that = (SearchParameters) o;
        // Compares every field through the null-safe isNotEqual, and the booleans are autoboxed to
        // do so.
        if (isNotEqual(mSearchHistogramParameters, that.mSearchHistogramParameters))
            return false;

        if (isNotEqual(mCategoryId, that.mCategoryId))
            return false;

        if (isNotEqual(mSortType, that.mSortType))
            return false;

        if (isNotEqual(mUserId, that.mUserId))
            return false;

        if (isNotEqual(mAttributes, that.mAttributes))
            return false;

        if (isNotEqual(mExtraParams, that.mExtraParams))
            return false;

        if (isNotEqual(mSearchParams, that.mSearchParams))
            return false;

        if (isNotEqual(mAllowSearchRedirect, that.mAllowSearchRedirect))
            return false;

        if (isNotEqual(mRedirectedSearch, that.mRedirectedSearch))
            return false;

        if (isNotEqual(mSearchOrigin, that.mSearchOrigin))
            return false;

        return true;
    }

    private <T> boolean isNotEqual(T first, T second) {
        // Null equals only null; otherwise first.equals decides.
        return first != null ? !first.equals(second) : second != null;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Requires non-null category id and histogram parameters, which are hashed without a null
        // check. The origin is left out of the hash, which still keeps equal objects at equal
        // hashes.
        result = 31 * result + mCategoryId.hashCode();
        result = 31 * result + mSearchHistogramParameters.hashCode();
        result = 31 * result +
                (mSortType != null ? mSortType.hashCode() : 0);
        result = 31 * result +
                (mUserId != null ? mUserId.hashCode() : 0);
        result = 31 * result +
                (mAttributes != null ? mAttributes.hashCode() : 0);
        result = 31 * result +
                (mExtraParams != null ? mExtraParams.hashCode() : 0);
        result = 31 * result +
                (mSearchParams != null ? mSearchParams.hashCode() : 0);

        result = 31 * result + (mAllowSearchRedirect ? 1 : 0);
        result = 31 * result + (mRedirectedSearch ? 1 : 0);
        return result;
    }

    // Accessor's for params
    public String getCategoryId() {
        return mCategoryId;
    }

    public SearchHistogramParameters getSearchHistogramParameters() {
        // Returned as the same object, unlike the maps below, which are copied.
        return mSearchHistogramParameters;
    }

    public String getSortType() {
        return mSortType;
    }

    public String getUserId() {
        return mUserId;
    }

    public HashMap<String, String> getAttributes() {
        // Returns a copy, so caller edits don't change this instance's equality or requests.
        return new HashMap<>(mAttributes);
    }

    public HashMap<String, String> getExtraParams() {
        return new HashMap<>(mExtraParams);
    }

    HashMap<String, String> getSearchParams() {
        return new HashMap<>(mSearchParams);
    }

    public boolean isAllowSearchRedirect() {
        return mAllowSearchRedirect;
    }

    public boolean isRedirectedSearch() {
        return mRedirectedSearch;
    }

    public SearchOrigin getSearchOrigin() {
        return mSearchOrigin;
    }
    public String getLatitude() {
        // Returns null when no latitude is stored.
        return mExtraParams.get("latitude");
    }

    public String getLongitude() {
        return mExtraParams.get("longitude");
    }

    /**
     * Nothing happens when the list is null.
     */
    public void updateAttributeDataSelections(List<AttributeData> attributeData) {
        if (attributeData == null || mAttributes == null) {
            return;
        }
        for (int i = 0; i < attributeData.size(); i++) {
            AttributeData data = attributeData.get(i);
            // Restores the stored selection for each attribute whose name is a key in the
            // attributes map.
            if (mAttributes.containsKey(data.getName())) {
                data.setSelectedOption(mAttributes.get(data.getName()));
            }
            // A dependent attribute takes the item just before it as its parent, so the list order
            // must put each parent directly ahead of its child. The first item never gets a
            // parent.
            if (data.hasDependentParent() && i > 0) {
                final int parentPosition = i - 1;
                AttributeData parent = attributeData.get(parentPosition);
                if (mAttributes.containsKey(parent.getName())) {
                    // The parent was already processed at i-1, so it carries its restored
                    // selection. Example: with [make, model] and {make:"x"}, make is set to "x",
                    // then model gets make as its parent value.
                    data.setParentValue(attributeData.get(parentPosition));
                }
            }
        }
    }

    // Delegated methods to search histogram parameter object

    public String getMaxDistance() {
        return mSearchHistogramParameters.getMaxDistance();
    }

    public boolean isRequireImages() {
        return mSearchHistogramParameters.isRequireImages();
    }

    public String getAdType() {
        return mSearchHistogramParameters.getAdType();
    }

    public String getPriceType() {
        return mSearchHistogramParameters.getPriceType();
    }

    public int getMinPrice() {
        return mSearchHistogramParameters.getMinPrice();
    }

    public int getMaxPrice() {
        return mSearchHistogramParameters.getMaxPrice();
    }

    public String getKeyword() {
        // A null query becomes "", so callers never get null here.
        return mSearchHistogramParameters.getQuery() == null ? "" : mSearchHistogramParameters.getQuery();
    }

    public List<String> getLocationIdsOrEmpty() {
        // Always passes true, whereas getLocationIds passes whether both coordinates are present.
        return mSearchHistogramParameters.getLocationIds(true);
    }

    public List<String> getLocationIds() {
        return mSearchHistogramParameters.getLocationIds(hasLatLng());
    }

    public String getFirstLocationIdOrEmpty() {
        // Returns the first id from the no-argument getLocationIds, or "" when that list is empty.
        return mSearchHistogramParameters.getLocationIds().size() > 0 ? mSearchHistogramParameters.getLocationIds().get(0) : "";
    }

    public List<String> getLocationNames() {
        return mSearchHistogramParameters.getLocationNames();
    }

    public String getFormattedLocationNames() {
        return mSearchHistogramParameters.getFormattedLocationNames();
    }

    public String getFormattedLocationIds() {
        // Like getLocationIds, passes hasLatLng() to SearchHistogramParameters.
        return mSearchHistogramParameters.getFormattedLocationIds(hasLatLng());
    }

    /**
     * Android uses this through the Parcelable contract to rebuild instances by way of the private
     * Parcel constructor.
     */
    public static final Creator<SearchParameters> CREATOR = new Creator<SearchParameters>() {
        @Override
        public SearchParameters createFromParcel(Parcel in) {
            return new SearchParameters(in);
        }

        @Override
        public SearchParameters[] newArray(int size) {
            return new SearchParameters[size];
        }
    };
}

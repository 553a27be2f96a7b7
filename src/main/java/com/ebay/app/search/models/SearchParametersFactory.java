/*
 * Makes SearchParameters, whether empty, from an ad's category and location, or by parsing a
 * search url's query, and each non-empty path goes through Builder. The Builder holds the fields
 * until build() runs. build() fills an empty category and an empty location list from
 * CategoryManager and LocationManager. It then packs keyword, locations, distance, prices, ad type
 * and image flag into SearchHistogramParameters. Last, it merges that object's request map with
 * category, sort type, attributes and extra params into the map of request parameters. One shared
 * factory is handed out by getInstance; it holds no state of its own.
 */
package com.ebay.app.search.models;

import android.text.TextUtils;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes SearchParameters: empty ones, ones read back from a search url (the form that
 * SearchParameters.getSaveSearchUrl writes), and through the Builder, ones set field by field.
 * The Builder also makes the request parameters that SearchParameters sends.
 */
public class SearchParametersFactory {

    /**
     * These names are what url parsing matches on; KEY_CATEGORY and KEY_SORT_TYPE are also the
     * keys build() writes, and KEY_LATITUDE and KEY_LONGITUDE the extra params clearLatLong
     * removes.
     */
    static final String KEY_CATEGORY = "categoryId";
    static final String KEY_SORT_TYPE = "sortType";
    static final String KEY_USER_IDS = "userIds";
    static final String KEY_QUERY = "q";
    static final String KEY_LOCATION = "locationId";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_AD_TYPE = "adType";
    static final String KEY_PRICE_TYPE = "priceType";
    static final String KEY_MIN_PRICE = "minPrice";
    static final String KEY_MAX_PRICE = "maxPrice";
    static final String KEY_PICTURE_REQUIRED = "pictureRequired";
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";
    /**
     * Matched only so it is dropped while parsing instead of falling through into the attributes.
     */
    static final String KEY_AD_STATUS = "ad-status";

    private static SearchParametersFactory instance;

    /**
     * Lazy creation; synchronized so two threads calling it first at the same time cannot make two
     * instances.
     */
    public static synchronized SearchParametersFactory getInstance() {
        if (instance == null) {
            instance = new SearchParametersFactory();
        }
        return instance;
    }

    public SearchParameters getEmptySearchParameters() {
        return SearchParameters.getEmptySearchParams();
    }

    /**
     * The search for ads like the given one: its category, in its location.
     */
    public SearchParameters createSearchParameters(Ad ad) {
        // The category is always taken from the ad, but the location only when it has one;
        // otherwise build() falls back to the selected locations.
        Builder builder = new Builder().setCategoryId(ad.getCategoryId());
        if (!TextUtils.isEmpty(ad.getLocationId())) {
            builder.setLocationIdCsv(ad.getLocationId());
        }
        return builder.build();
    }

    /**
     * Reads the query of a search url (or a bare query string) back into parameters. Keys that are
     * not search fields are taken as attributes.
     */
    public SearchParameters createSearchParameters(String searchUrl) {
        Builder builder = new Builder();
        // A null or empty url gives exactly the defaults of an empty Builder.
        if (TextUtils.isEmpty(searchUrl)) {
            return builder.build();
        }
        String query = searchUrl;
        // Text after '?' is the query; with no '?', the string counts as a bare query only if it
        // has an '=', so "cars" gives defaults while "q=cars" sets the keyword.
        int start = searchUrl.indexOf('?');
        if (start >= 0) {
            query = searchUrl.substring(start + 1);
        } else if (!searchUrl.contains("=")) {
            return builder.build();
        }
        // The fragment is cut off so that "q=bike#top" gives the keyword "bike" rather than
        // "bike#top".
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        HashMap<String, String> attributes = new HashMap<>();
        // Empty pairs from "&&" or a trailing '&' are skipped; a key repeated later overwrites the
        // earlier value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Key and value are decoded only after splitting, so an encoded '&' or '=' (%26, %3D)
            // inside a value cannot break the pair; a pair without '=' gets the value "".
            String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            switch (key) {
                case KEY_CATEGORY:
                    builder.setCategoryId(value);
                    break;
                case KEY_SORT_TYPE:
                    builder.setSortType(value);
                    break;
                case KEY_USER_IDS:
                    builder.setUserId(value);
                    break;
                case KEY_QUERY:
                    builder.setKeyword(value);
                    break;
                case KEY_LOCATION:
                    builder.setLocationIdCsv(value);
                    break;
                case KEY_DISTANCE:
                    builder.setMaxDistance(value);
                    break;
                case KEY_AD_TYPE:
                    builder.setAdType(value);
                    break;
                case KEY_PRICE_TYPE:
                    builder.setPriceType(value);
                    break;
                // Key order matters for prices: "priceType=ALL&minPrice=10" ends as PRICE_RANGE
                // with min 10, while "minPrice=10&priceType=ALL" ends as ALL with both prices -1;
                // a non-numeric price becomes -1 and leaves the type as it is.
                case KEY_MIN_PRICE:
                    builder.setMinPrice(parseInt(value));
                    break;
                case KEY_MAX_PRICE:
                    builder.setMaxPrice(parseInt(value));
                    break;
                case KEY_PICTURE_REQUIRED:
                    builder.setRequireImages(Boolean.parseBoolean(value));
                    break;
                // The point of a near-me search travels as extra params, so it is sent as-is and
                // can be dropped with clearLatLong.
                case KEY_LATITUDE:
                case KEY_LONGITUDE:
                    builder.addExtraParam(key, value);
                    break;
                case KEY_AD_STATUS:
                    break;
                // Any other key is taken as an attribute filter, e.g. "make=ford" becomes the
                // attribute make with value ford.
                default:
                    attributes.put(key, value);
                    break;
            }
        }
        // Attributes are applied once at the end, replacing the builder's map with a copy of the
        // collected one.
        return builder.setAttributes(attributes).build();
    }

    /**
     * URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed escape
     * such as a lone '%'; the raw text is kept in that case.
     */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * -1 is the builder's "no price" value, so unreadable prices count as unset.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The defaults describe an unfiltered search: empty keyword, no locations, distance "0", price
     * and ad type "ALL", prices -1 for unset, origin SRP, and redirects allowed.
     */
    public static class Builder {
        private String categoryId;
        private String sortType;
        private String userId;
        private boolean allowSearchRedirect = true;
        private boolean redirectedSearch;
        private SearchOrigin searchOrigin = SearchOrigin.SRP;
        private HashMap<String, String> attributes = new HashMap<>();
        private HashMap<String, String> extraParams = new HashMap<>();

        /**
         * The fields from here on go into SearchHistogramParameters in build(); the ones above
         * pass to SearchParameters directly.
         */
        private String keyword = "";
        private List<String> locationIds = new ArrayList<>();
        private String maxDistance = "0";
        private String priceType = "ALL";
        private int minPrice = -1;
        private int maxPrice = -1;
        private String adType = "ALL";
        private boolean requireImages;

        public Builder() {
        }

        /**
         * Starts from a copy of the given parameters.
         */
        public Builder(SearchParameters parameters) {
            // A null source leaves every field at the defaults of the no-argument constructor.
            if (parameters == null) {
                return;
            }
            categoryId = parameters.getCategoryId();
            sortType = parameters.getSortType();
            userId = parameters.getUserId();
            allowSearchRedirect = parameters.isAllowSearchRedirect();
            redirectedSearch = parameters.isRedirectedSearch();
            searchOrigin = parameters.getSearchOrigin();
            // The attribute and extra param maps are taken as the getters return them, with no
            // copy made here, unlike the location ids below.
            attributes = parameters.getAttributes();
            extraParams = parameters.getExtraParams();
            SearchHistogramParameters histogram = parameters.getSearchHistogramParameters();
            // Without histogram parameters, keyword, locations, distance, prices, ad type and
            // image flag keep their defaults.
            if (histogram != null) {
                keyword = histogram.getQuery();
                locationIds = new ArrayList<>(histogram.getLocationIds());
                maxDistance = histogram.getMaxDistance();
                priceType = histogram.getPriceType();
                minPrice = histogram.getMinPrice();
                maxPrice = histogram.getMaxPrice();
                adType = histogram.getAdType();
                requireImages = histogram.isRequireImages();
            }
        }

        public Builder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setSortType(String sortType) {
            this.sortType = sortType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAllowSearchRedirect(boolean allowSearchRedirect) {
            this.allowSearchRedirect = allowSearchRedirect;
            return this;
        }

        public Builder setRedirectedSearch(boolean redirectedSearch) {
            this.redirectedSearch = redirectedSearch;
            return this;
        }

        public Builder setSearchOrigin(SearchOrigin searchOrigin) {
            this.searchOrigin = searchOrigin;
            return this;
        }

        public Builder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Builder setLocationIds(List<String> locationIds) {
            // The list is copied so later changes to the caller's list do not reach the builder;
            // null becomes an empty list, which build() replaces with the selected locations.
            this.locationIds = locationIds == null ? new ArrayList<String>() : new ArrayList<>(locationIds);
            return this;
        }

        /**
         * Ids joined by commas, e.g. "12,34".
         */
        public Builder setLocationIdCsv(String locationIdCsv) {
            // Pieces are trimmed and blank ones dropped, e.g. " 12, ,34" gives ["12", "34"]; null
            // or empty input gives an empty list.
            List<String> ids = new ArrayList<>();
            if (!TextUtils.isEmpty(locationIdCsv)) {
                for (String id : Arrays.asList(locationIdCsv.split(","))) {
                    if (!TextUtils.isEmpty(id.trim())) {
                        ids.add(id.trim());
                    }
                }
            }
            return setLocationIds(ids);
        }

        public Builder setMaxDistance(String maxDistance) {
            this.maxDistance = maxDistance;
            return this;
        }

        /**
         * "ALL" clears both prices; a later price of 0 or more makes the type "PRICE_RANGE".
         */
        public Builder setPriceType(String priceType) {
            this.priceType = priceType;
            // The constant comes first so that a null type does not throw; a null type keeps the
            // current prices.
            if ("ALL".equals(priceType)) {
                minPrice = -1;
                maxPrice = -1;
            }
            return this;
        }

        public Builder setMinPrice(int minPrice) {
            this.minPrice = minPrice;
            // Any value from 0 up counts as a price, so setMinPrice(0) switches the type to
            // PRICE_RANGE, while -1 stores "unset" without changing the type.
            if (minPrice > -1) {
                priceType = "PRICE_RANGE";
            }
            return this;
        }

        public Builder setMaxPrice(int maxPrice) {
            this.maxPrice = maxPrice;
            if (maxPrice > -1) {
                priceType = "PRICE_RANGE";
            }
            return this;
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder setRequireImages(boolean requireImages) {
            this.requireImages = requireImages;
            return this;
        }

        /**
         * Replaces the attributes with a copy of the given name-to-value map.
         */
        public Builder setAttributes(Map<String, String> attributes) {
            this.attributes = attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes);
            return this;
        }

        /**
         * Replaces the attributes with the selected option of each attribute that has one.
         */
        public Builder setAttributes(List<AttributeData> attributeDataList) {
            // Old attributes are dropped even when the list is null.
            attributes = new HashMap<>();
            if (attributeDataList != null) {
                for (AttributeData data : attributeDataList) {
                    updateAttribute(data);
                }
            }
            return this;
        }

        public Builder addAttribute(String name, String value) {
            // An empty or null value removes the attribute, so an unselected option drops its
            // filter instead of sending an empty value.
            if (TextUtils.isEmpty(value)) {
                attributes.remove(name);
            } else {
                attributes.put(name, value);
            }
            return this;
        }

        /**
         * Sets the attribute to its selected option, or removes it when nothing is selected.
         */
        public Builder updateAttribute(AttributeData attributeData) {
            if (attributeData != null) {
                addAttribute(attributeData.getName(), attributeData.getSelectedOption());
            }
            return this;
        }

        public Builder clearAttributes() {
            attributes.clear();
            return this;
        }

        /**
         * Unlike addAttribute, this has no empty check, and it overwrites any value already under
         * the key.
         */
        public Builder addExtraParam(String key, String value) {
            extraParams.put(key, value);
            return this;
        }

        /**
         * Drops the point of a "near me" search.
         */
        public Builder clearLatLong() {
            extraParams.remove(KEY_LATITUDE);
            extraParams.remove(KEY_LONGITUDE);
            return this;
        }

        public SearchParameters build() {
            // The fallback category is read when build() runs, not when the builder was set up.
            String category = TextUtils.isEmpty(categoryId) ? CategoryManager.getCurrentCategoryId() : categoryId;
            // Each id's display name is looked up, and the id itself stands in when it is unknown,
            // e.g. ids ["12", "99"] with only 12 known give [name of 12, "99"].
            List<String> ids = locationIds.isEmpty() ? LocationManager.getOrCreateInstance().getSelectedLocationIds() : locationIds;
            List<String> names = new ArrayList<>();
            for (String id : ids) {
                Location location = LocationManager.getOrCreateInstance().getItem(id);
                names.add(location != null ? location.getName() : id);
            }
            // The histogram parameters carry all the search filters, and their request map is the
            // base of the request parameters built below.
            SearchHistogramParameters histogram = new SearchHistogramParameters.Builder(
                    LocationManager.getCurrentLocationId(), new ArrayList<String>(), false)
                    .setQuery(keyword)
                    .setLocationIds(ids)
                    .setLocationNames(names)
                    .setMaxDistance(maxDistance)
                    .setPriceType(priceType)
                    .setMinPrice(minPrice)
                    .setMaxPrice(maxPrice)
                    .setAdType(adType)
                    .setRequireImages(requireImages)
                    .build();

            // Later puts win on a shared key: histogram map, then category and sort type, then
            // attributes, then extra params, so an attribute or extra param named categoryId would
            // replace the category. An empty sort type is left out.
            HashMap<String, String> searchParams = new HashMap<>(histogram.toRequestMap());
            searchParams.put(KEY_CATEGORY, category);
            if (!TextUtils.isEmpty(sortType)) {
                searchParams.put(KEY_SORT_TYPE, sortType);
            }
            searchParams.putAll(attributes);
            searchParams.putAll(extraParams);

            // Both the separate parts and the merged request map are passed on, so the map
            // reflects the builder's state only as of this call.
            return new SearchParameters(histogram, category, sortType, userId, allowSearchRedirect,
                    redirectedSearch, searchOrigin, attributes, extraParams, searchParams);
        }
    }
}

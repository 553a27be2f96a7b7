package com.ebay.app.indexing;

import android.net.Uri;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper for handling Search parameters parsing and building
 */
public class DeepLinkUriHelper {
    private static final String LOG_TAG = Logger.tagFor(DeepLinkUriHelper.class);
    private static final Character DASH = '-';
    private final ResourceProvider appContext;
    private StateUtils stateUtils;

    /**
     * Create DeepLinkUriHelper for specified app context
     * @param appContext the application context
     */
    public DeepLinkUriHelper(ResourceProvider appContext, StateUtils stateUtils) {
        this.appContext = appContext;
        this.stateUtils = stateUtils;
    }


    public DeepLinkUriHelper() {
        this(AppInstance.getInstance(), new StateUtils());
    }

    /**
     * Parse search parameters from a deep link {@link Uri} with the query parameters
     * categoryid, locationid, keyword and attributes.
     *
     * @param uri The {@link Uri} representing the search parameters
     * @return The {@link SearchParameters} object
     */
    public SearchParameters parseSearchParameters(Uri uri) {
        // Each parameter is accepted in two spellings
        String categoryId   = uri.getQueryParameter("categoryid") != null ? uri.getQueryParameter("categoryid") : uri.getQueryParameter("categoryId");
        String locationIdCsv = uri.getQueryParameter("locationid") != null ? uri.getQueryParameter("locationid") : uri.getQueryParameter("locationId");
        String keyword      = uri.getQueryParameter("keyword") != null ? uri.getQueryParameter("keyword") : uri.getQueryParameter("keywords");
        // attributes has a single spelling; its value is parsed as key:value pairs separated by
        // '|'.
        String attributes   = uri.getQueryParameter("attributes");

        if (TextUtils.isEmpty(locationIdCsv)) {
            // Fall back to the most recently used location
            locationIdCsv = stateUtils.getMostRecentLocationId();
        }
        return new SearchParametersFactory.Builder()
                .setCategoryId(categoryId)
                .setLocationIdCsv(locationIdCsv)
                .setKeyword(keyword)
                .setAttributes(parseAttributes(attributes))
                .build();

    }

    /**
     * Parse search parameters from the last path segment of a {@link Uri}. That segment starts
     * with "k0" or "c", followed by a category id, then optionally 'l' and a location id ending
     * before the first 'a'. For "k0" paths an earlier path segment may hold the search keyword,
     * with '-' in place of spaces.
     *
     * Empty search parameters are returned when the second path segment equals appPath.
     */
    public SearchParameters parsePathParameters(Uri uri, String appPath) {
        // Returned for every input that cannot be parsed; nothing here throws for an unmatched
        // path.
        SearchParameters emptyParameters = new SearchParametersFactory.Builder().build();

        if (uri == null) {
            return emptyParameters;
        }
        List<String> segments = uri.getPathSegments();

        if (segments == null || segments.size() < 2 || segments.get(1).equals(appPath)) {
            return emptyParameters;
        }

        //Grab the last path element
        String param = segments.get(segments.size() - 1);

        // The last segment must start with "k0" or "c", e.g. "k0c123l456" or "c123l456".
        if (StringUtils.isBlank(param) || !(param.startsWith("k0") || param.startsWith("c"))) {
            return emptyParameters;
        }

        return parsePathSegment(param.startsWith("k0") ? "k0" : "c", segments);
    }

    private SearchParameters parsePathSegment(String categoryKey, List<String> segments) {

        // Take just the last segment
        String segment = segments.get(segments.size() - 1);
        // Strips the prefix: "k0c123l456" gives "c123l456", and "c123l456" gives "123l456".
        String params = categoryKey.equals("k0") ? segment.substring(2) : segment.substring(1);

        // Split into components
        String[] elements = params.split("l");

        // split drops trailing empty strings, so a remainder made only of 'l' characters gives an
        // empty array.
        if (elements.length < 1) {
            return new SearchParametersFactory.Builder().build();
        }


        // locationId includes the most-recent-location fallback, so it can be non-empty when the
        // path has no 'l' part.
        String locationId = extractLocationId(elements);
        String categoryId = extractCategoryId(elements);
        // Only "k0" paths look for a keyword: index 0, plus one each for a category and a
        // location, e.g. both present gives segment 2.
        int searchTermIndex = -1;

        if (categoryKey.equals("k0")) {
            searchTermIndex = 0;

            if (!TextUtils.isEmpty(categoryId)) {
                ++searchTermIndex;
            }

            if (!TextUtils.isEmpty(locationId)) {
                ++searchTermIndex;
            }
        }

        String searchTerm = null;
        // Index 0 is never read, so a "k0" path with neither category nor location yields no
        // keyword.
        if (searchTermIndex > 0 && searchTermIndex < segments.size()) {
            // Dashes become spaces: "red-bike" gives "red bike".
            searchTerm= segments.get(searchTermIndex).replace(DASH, ' ');
        }

        return new SearchParametersFactory.Builder()
                .setCategoryId(categoryId)
                .setLocationIdCsv(locationId)
                .setKeyword(searchTerm)
                .build();
    }

    private String extractCategoryId(String[] elements) {
        // Removes one leading 'c' only: "c123" gives "123", and "123" is returned as is.
        return elements[0].replaceFirst(String.format("^%s", "c"), "");
    }

    private String extractLocationId(String[] elements) {

        if (elements.length > 1) {
            // The location id ends before the first 'a'
            return elements[1].split("a")[0];
        }

        // With no 'l' part, the most recently used location id is used.
        return stateUtils.getMostRecentLocationId();
    }

    /**
     * Format "k1:v1|k2:v2". Entries that don't split into exactly two parts are logged and
     * skipped, e.g. "a", "a:" or "a:b:c". A later duplicate key overwrites an earlier one.
     */
    private HashMap<String, String> parseAttributes(String attribString) {

        HashMap<String, String> attributes = new HashMap<>();

        if (TextUtils.isEmpty(attribString)) {
            return attributes;
        }
        // '|' is escaped because split takes a regular expression.
        String[] separated = attribString.split("\\|");

        for (String atString: separated) {
            String[] keyValSep = atString.split(":");

            if (keyValSep.length == 2) {
                attributes.put(keyValSep[0], keyValSep[1]);
            }
            else {
                Logger.logError(LOG_TAG, "Could not parse attribute " +atString+ " from attributes element of Uri, must be of form <key>:<value>");
            }

        }

        return attributes;

    }



    /**
     * Build & populate a {@link Uri} for an app indexing search action.
     * @param params the {@link SearchParameters} to put into the query
     */
    public Uri buildSearchUri(SearchParameters params)
    {
        // Writes the lower-case names that parseSearchParameters reads first: categoryid,
        // locationid, keyword and attributes.
        Uri.Builder builder = buildBaseUri();

        builder.appendPath("search");

        if (!TextUtils.isEmpty(params.getCategoryId())) {
            builder.appendQueryParameter("categoryid", params.getCategoryId());
        }

        if (params.getLocationIdsOrEmpty().size() > 0) {
            builder.appendQueryParameter("locationid", params.getFormattedLocationIds());
        }

        if (!TextUtils.isEmpty(params.getKeyword())) {
            builder.appendQueryParameter("keyword", params.getKeyword());
        }

        Map<String, String> attributes = params.getAttributes();

        if (attributes.size() > 0) {

            String[] paramValuePairs = new String[attributes.size()];

            int i = 0;
            // Pair order follows the map's key iteration order.
            for (String key: attributes.keySet()) {
                paramValuePairs[i++] = key + ":" + attributes.get(key);
            }

            // Joined in the "k:v|k2:v2" form that parseAttributes reads.
            String joinedParams = TextUtils.join("|", paramValuePairs);
            builder.appendQueryParameter("attributes", joinedParams);
        }

        return builder.build();
    }

    /**
     * Build the {@link Uri} for the viewing an ad
     * @param ad the {@link Ad} object
     * @return a {@link Uri} to view the {@link Ad} in app
     */
    public Uri buildAdUri(Ad ad) {
        Uri.Builder builder = buildBaseUri();

        builder.appendPath("viewad");
        // The ad id becomes the last path segment, after "viewad".
        builder.appendPath(ad.getId());

        return builder.build();
    }

    private Uri.Builder buildBaseUri() {
        //scheme is android-app://<package name>/<url scheme>/<action>
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("android-app");
        builder.authority(appContext.getPackageName());
        builder.appendPath(appContext.getString(R.string.url_scheme));
        return builder;
    }

}

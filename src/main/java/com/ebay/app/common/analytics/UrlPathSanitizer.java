package com.ebay.app.common.analytics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * Takes an HttpUrl, and replaces variable path segments with "xxxxx".
 * Only known path segments are kept, other segments are replaced with xxxxx.
 */
class UrlPathSanitizer {

    /**
     * Matching is exact and case-sensitive against the still-encoded segment text; the duplicate
     * counters entry has no effect once the entries are placed in the set.
     */
    private static String[] knownSegments = {
            // Base path
            "api", "papi", "columbus-api", "v1",

            // Function related
            "actions", "myProfile", "statistics", "inc-counts", "counters", "p2pPay",
            "paypal", "linkUrl", "paymentRequests", "paymentRequest", "fundingOptions",

            // Simple values
            "activate", "ad", "adId", "ads", "alertId", "alerts", "attribute", "attributes",
            "automatic_repost_ad", "categories", "categoryId", "conversationId",
            "conversations", "counterType", "counters", "defaults", "delete-reasons",
            "extended-info", "features", "flag", "flags", "forgotpassword", "locations",
            "login", "metadata", "notifications", "orders", "payments", "pictures",
            "posting", "profile", "reasons", "reconcile", "registered", "replies",
            "reply-file", "reply-to-ad", "reply-to-ad-conversation", "repost", "resetpassword",
            "restrictions", "review", "search-metadata", "similar-items", "stats", "status",
            "suggestions", "supports", "tns", "userId", "username", "users", "vin", "vrn", "watchlist",

            // UI specific
            "VIP_CLICK_OUT", "map", "vip", "phone",
    };

    /**
     * A HashSet gives constant-time lookups while sanitizing.
     */
    private static Set<String> knownSegmentSet = new HashSet<String>(Arrays.asList(knownSegments));

    String sanitizeUrl(HttpUrl url) {
        List<String> segments = url.encodedPathSegments();
        StringBuilder builder = new StringBuilder();
        for (String segment : segments) {
            // Empty segments, such as the one left by a trailing slash, are dropped rather than
            // masked, so /api/ads/ gives /api/ads.
            if (segment.isEmpty()) {
                continue;
            }

            if (knownSegmentSet.contains(segment)) {
                builder.append("/").append(segment);
            } else {
                builder.append("/xxxxx");
            }
        }
        // host() carries no port, so a URL on port 8080 loses it in the result.
        return url.scheme() + "://" + url.host() + builder;
    }



}

/*
 * Tracks network latency only for keyword-suggestion requests. A request is sent when it matches
 * describeRequest, the common config flag is on and the parent tracker agrees. Each hit is
 * reported as "KeywordSuggestionLatency", and the sample rate comes from a percent string.
 */
package com.ebay.app.search.analytics;

import com.ebay.app.common.analytics.NetworkLatencyTracker;
import com.ebay.app.common.config.AppConfig;

import okhttp3.Request;

public class SearchAnalytics extends NetworkLatencyTracker {

    private static SearchAnalytics instance;

    public static SearchAnalytics getInstance() {
        if (instance == null) instance = new SearchAnalytics();
        return instance;
    }

    @Override
    protected boolean shouldSend(Request request) {
        return describeRequest(request) && AppConfig.instanceOf().getCommonConfigInstance().isEnabled()
                && super.shouldSend(request);
    }

    private boolean describeRequest(Request request) {
        // && binds tighter than ||, so a request matches if it is a GET whose URL contains
        // "suggestions/ads", or if it has a tag containing "algolia" with any method.
        return request.method().equals("GET") && request.url().url().toString().contains("suggestions/ads")
                || request.tag() != null && request.tag().toString().contains("algolia");
    }

    @Override
    protected float sampleRate() {
        // Converts a percent string to a fraction, so "25" gives 0.25.
        return Float.parseFloat(sampleRatePercent)/100.0f;
    }

    @Override
    protected String hitName() {
        return "KeywordSuggestionLatency";
    }

}

/*
 * Samples network requests and reports their latency as analytics hits. track draws a random
 * number and, for about sampleRatePercent percent of calls, builds an AnalyticsBuilder with the
 * duration, the response code and a method:url label. It passes that builder to the sender's
 * onSecondary. getInstance lazily creates a shared instance with default collaborators; the
 * package-private constructor accepts replacements, and subclasses can override the protected
 * sampling and hit-name methods.
 */
package com.ebay.app.common.analytics;

import com.ebay.core.logging.Logger;

import okhttp3.Request;

public class NetworkLatencyTracker {

    private static final String TAG = Logger.tagFor(NetworkLatencyTracker.class);
    /**
     * Parsed on every sampleRate call. "5" becomes 0.05, so about one request in twenty is
     * reported.
     */
    protected static String sampleRatePercent = "5";

    private AnalyticsEventHandler sender;
    private RandomSource clock;
    private UrlPathSanitizer urlFormatter;

    private static NetworkLatencyTracker instance;

    protected NetworkLatencyTracker() {
        this(new RandomSource(), new DispatcherEventHandler(), new UrlPathSanitizer());
    }

    NetworkLatencyTracker(RandomSource clock, AnalyticsEventHandler sender, UrlPathSanitizer urlFormatter){
        this.clock = clock;
        this.sender = sender;
        this.urlFormatter = urlFormatter;
    }

    public static NetworkLatencyTracker getInstance() {
        if(instance == null) {
            instance = new NetworkLatencyTracker();
        }
        return instance;
    }

    /**
     * Synchronized on the instance, so concurrent requests sample and send one at a time.
     */
    public synchronized void track(Request request, int responseCode, long duration) {
        if (shouldSend(request)) {
            AnalyticsBuilder hit = buildHit(request, responseCode, duration);
            sender.onSecondary(hit);
        }
    }

    private AnalyticsBuilder buildHit(Request request, int responseCode, long duration) {
        String label = describeRequest(request);
        // Duration goes into metric 53 and the response code into dimension 139. The hit is marked
        // suppressed, with the default page name.
        AnalyticsBuilder hit = new AnalyticsBuilder()
                .setMetric(53, duration)
                .setDimension(139, String.valueOf(responseCode))
                .setLabel(label)
                .useDefaultPageName()
                .suppress()
                .setAction(hitName());
        return hit;
    }

    protected boolean shouldSend(Request request) {
        // nextRandom returns a value in [0, 1). With a rate of 0.05, draws below 0.05 are sent.
        return clock.nextRandom() < sampleRate();
    }

    private String describeRequest(Request request) {
        // Example: a GET request gives "GET:" followed by the sanitized URL.
        return request.method() + ":" + urlFormatter.sanitizeUrl(request.url());
    }

    protected float sampleRate() {
        float configured = Float.parseFloat(sampleRatePercent);
        return configured / 100;
    }

    protected String hitName() {
        return "NetworkLatency";
    }

    static class RandomSource {
        public double nextRandom(){
            return Math.random();
        }
    }
}

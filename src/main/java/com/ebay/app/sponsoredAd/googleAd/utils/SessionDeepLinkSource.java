package com.ebay.app.sponsoredAd.googleAd.utils;

/**
 * Where the current session was opened from. A session opened from a search ad link shows no
 * search ads of its own.
 */
public class SessionDeepLinkSource {

    public enum Source {
        NONE, AD_WORDS
    }

    private static SessionDeepLinkSource current = new SessionDeepLinkSource(Source.NONE);

    private final Source source;

    public SessionDeepLinkSource(Source source) {
        this.source = source;
    }

    public static SessionDeepLinkSource getInstance() {
        return current;
    }

    public static void setCurrent(SessionDeepLinkSource source) {
        current = source;
    }

    public boolean isFromAdWords() {
        return source == Source.AD_WORDS;
    }
}

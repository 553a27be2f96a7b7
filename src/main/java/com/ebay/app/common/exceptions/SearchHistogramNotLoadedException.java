package com.ebay.app.common.exceptions;

/**
 * Thrown when an ad count is asked for before the search histogram that holds it has loaded.
 */
public class SearchHistogramNotLoadedException extends Exception {

    public SearchHistogramNotLoadedException() {
        super("The search histogram is not loaded yet");
    }
}

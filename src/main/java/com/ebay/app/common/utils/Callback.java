package com.ebay.app.common.utils;

/**
 * A simple callback without parameters.
 */
public interface Callback {
    /**
     * Carries no result; callers learn only that work finished.
     */
    void onComplete();
}

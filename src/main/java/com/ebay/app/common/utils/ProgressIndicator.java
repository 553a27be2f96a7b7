package com.ebay.app.common.utils;

/**
 * Keeps a non-blocking progress bar apart from a blocking one.
 */
public interface ProgressIndicator {
    public void showProgressBar();
    public void hideProgressBar();
    public void showBlockingProgressBar();
    public void hideBlockingProgressBar();
}

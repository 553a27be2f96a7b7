/*
 * Callback with a single method that reports a new validity state as a boolean.
 */
package com.ebay.app.postAd.fragments;

public interface PostAdFragmentListener {
    void onStateChanged(boolean valid);
}

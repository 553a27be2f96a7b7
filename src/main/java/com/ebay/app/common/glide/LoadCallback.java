package com.ebay.app.common.glide;

/**
 * Callback for passing through the completion status of a Glide image load.
 */
public interface LoadCallback {
    /**
     * Called only after a successful load. The listeners in GlideListeners never call it on
     * failure.
     */
    void onComplete();
}

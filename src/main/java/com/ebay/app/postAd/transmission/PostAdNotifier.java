/*
 * Receives posting status callbacks for progress, error and completion, and hands out the per-post
 * offsets that identify each post's notification.
 */
package com.ebay.app.postAd.transmission;

import android.app.Service;

import com.ebay.app.common.networking.api.errors.ApiError;

/**
 * Notifies users of the status of their ad
 */
public interface PostAdNotifier {

    void updateProgress(PostAdEvent postAdEvent, Service service, int current, int total, boolean completing);

    void updateError(PostAdEvent postAdEvent, ApiError error);

    void updateCompleted(PostAdEvent postAdEvent, Boolean result);

    int nextNotificationOffset();
}

package com.ebay.app.common.events;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;

/**
 * Event object to notify either success with an ad object or an error
 */
public class AdResult {
    private final Ad ad;
    private final ApiError error;

    /**
     * A null ad here gives a result with neither an ad nor an error.
     */
    public AdResult(Ad ad) {
        this.ad = ad;
        this.error = null;
    }

    /**
     * With an error set, getAd always returns null.
     */
    public AdResult(ApiError error) {
        this.ad = null;
        this.error = error;
    }

    public Ad getAd() {
        return ad;
    }

    public boolean hasError() {
        return error != null;
    }
}

package com.ebay.app.common.models.raw;

import android.text.TextUtils;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.raw.AdCounterType;
import com.google.gson.annotations.SerializedName;

/**
 * The body that asks the JSON API to count one event (a view, a call, ...) on an ad.
 */
public class RawPapiAdCountIncrementRequest {

    @SerializedName("userId")
    private String userId;

    @SerializedName("counterType")
    private String counterType;

    public static RawPapiAdCountIncrementRequest getInstance(String userId, AdCounterType counterType, AppConfig appConfig) {
        RawPapiAdCountIncrementRequest request = new RawPapiAdCountIncrementRequest();
        request.userId = userId;
        request.counterType = counterType != null ? counterType.name() : null;
        return request;
    }

    /**
     * A request needs the poster's user id and a known counter.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) && counterType != null;
    }
}

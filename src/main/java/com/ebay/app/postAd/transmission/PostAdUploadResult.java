package com.ebay.app.postAd.transmission;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;

/**
 * This class is the result of a post ad operation. It will either contain a null error or
 * a null post ad. If the error property is null, the server was able to create or update the ad
 * successfully.
 */
public class PostAdUploadResult {
    /**
     * Set only through the (Ad, Boolean) constructor, so it stays null for failures.
     */
    private Boolean isUpdate = null;

    /**
     * A success built with a null ad leaves both ad and error null, so check error to tell the
     * outcome.
     */
    private final Ad ad;

    private final ApiError error;

    /**
     * The constructor for the result.
     */
    PostAdUploadResult(Ad ad) {
        this.ad = ad;
        this.error = null;
    }

    PostAdUploadResult(ApiError error) {
        this.error = error;
        this.ad = null;
    }

    PostAdUploadResult(Ad ad, Boolean isUpdate) {
        this(ad);
        this.isUpdate = isUpdate;
    }

    /**
     * Getter for the Ad object.
     * @return
     *          Null if posting the ad failed.
     */
    public Ad getAd() {
        return ad;
    }

    /**
     * Getter for the ApiError object.
     * @return
     *          Null if the server posted the ad successfully.
     */
    public ApiError getError() {
        return error;
    }

    public Boolean isUpdate() {
       return isUpdate;
    }
}

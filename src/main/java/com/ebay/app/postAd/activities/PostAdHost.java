/*
 * Contract through which fragments reach the hosting post-ad activity: read or replace the ad and
 * its category metadata, reset it, save a draft and read the contextual features.
 */
package com.ebay.app.postAd.activities;

import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PurchasableFeature;

import java.util.ArrayList;

/**
 * Provides access to the post ad activity.
 */
public interface PostAdHost {
    Ad getAd();
    void setAd(Ad ad);

    boolean isEditing();

    void resetAd();
    CategoryPostMetadata getCategoryPostMetadata();

    void setCategoryPostMetadata(CategoryPostMetadata categoryPostMetadata);

    void saveDraft();

    ArrayList<PurchasableFeature> getContextualFeatures();
}

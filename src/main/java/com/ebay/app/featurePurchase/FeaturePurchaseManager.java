package com.ebay.app.featurePurchase;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.repositories.ListingFeeCheckerProxy;
import com.ebay.app.featurePurchase.repositories.PurchasableFeaturesListener;
import com.ebay.app.featurePurchase.repositories.PurchasableItemSearchParameters;

import java.util.List;

/**
 * Singleton that loads features for an ad or item and reports the first available one to the
 * caller.
 */
public class FeaturePurchaseManager {
    /**
     * Callback invoked after features are retrieved from API.
     */
    public interface FeatureSelectionCallback {
        void onFeatureSelected(PurchasableFeature feature);

        void onFailure();
    }

    /**
     * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
     * call.
     */
    private static class PurchaseManagerHolder {
        private static final FeaturePurchaseManager INSTANCE = new FeaturePurchaseManager();
    }

    private ListingFeeCheckerProxy repository;

    private FeaturePurchaseManager() {
        this(ListingFeeCheckerProxy.Companion.getInstance());
    }

    /**
     * Lets a different cache be supplied in place of the shared one.
     */
    protected FeaturePurchaseManager(ListingFeeCheckerProxy repository) {
        this.repository = repository;
    }

    public static FeaturePurchaseManager getInstance() {
        return PurchaseManagerHolder.INSTANCE;
    }

    /**
     * Only a successful load reaches the caller. Failed loads invoke neither onFeatureSelected nor
     * onFailure. A load with no available feature reports failure.
     */
    private PurchasableFeaturesListener createRepositoryCallback(final FeatureSelectionCallback callback) {
        return new PurchasableFeaturesListener() {
            @Override
            public void onLoadSucceeded(PurchasableItemSearchParameters searchParams, PurchasableItemGroup group) {
                PurchasableFeature feature = selectFirstAvailable(group.getFeatures());
                if (feature != null) {
                    notifySuccess(feature, callback);
                } else {
                    notifyFailure(callback);
                }
            }

            @Override
            public void onLoadStarted(PurchasableItemSearchParameters searchParams) {
                /* No use-case for the callback now */
            }

            @Override
            public void onLoadFailed(PurchasableItemSearchParameters searchParams, ApiError error) {
                /* No use-case for the callback now */
            }

            @Override
            public void onLoadFinished(PurchasableItemSearchParameters searchParams) {
                /* No use-case for the callback now */
            }
        };
    }

    /**
     * Helper function to obtain the features for an ad from the API. Returns the supported
     * feature using the callback passed in.
     *
     * @param adId The ID of the ad.
     * @param location The ad attributes.
     * @param callback A callback that will be invoked with the supported feature once returned from the API.
     */
    public void purchaseFeatures(String adId, List<AttributeData> location, final FeatureSelectionCallback callback) {
        // When feature purchase is disabled, fails at once without a network call.
        if (isFeaturePurchaseEnabled()) {
            // Here adId is the third argument and empty strings fill the unused slots.
            // purchaseFeatureForItem passes adId second instead.
            PurchasableItemSearchParameters searchParameters = new PurchasableItemSearchParameters("", "", adId, "", location);
            repository.fetchFeatures(searchParameters, true, createRepositoryCallback(callback));
        } else {
            notifyFailure(callback);
        }
    }

    /**
     * Helper function to obtain the features for an item from the API. Returns the supported
     * feature using the callback passed in.
     *
     * @param adId The ID of the ad.
     * @param priceLocationId Price location Id. Will be used in calculation of the available features.
     * @param emailAddress The email address of the user.
     * @param location The item attributes.
     * @param callback A callback that will be invoked with the supported feature once returned from the API.
     */
    public void purchaseFeatureForItem(String adId, String priceLocationId, String emailAddress, List<AttributeData> location, final FeatureSelectionCallback callback) {
        if (isFeaturePurchaseEnabled()) {
            PurchasableItemSearchParameters searchParameters = new PurchasableItemSearchParameters(priceLocationId, adId, "", emailAddress, location);
            repository.fetchFeatures(searchParameters, true, createRepositoryCallback(callback));
        } else {
            notifyFailure(callback);
        }
    }


    /**
     * A null callback is allowed and simply ignored.
     */
    private void notifySuccess(PurchasableFeature feature, FeatureSelectionCallback callback) {
        if (callback != null) {
            callback.onFeatureSelected(feature);
        }
    }

    private void notifyFailure(FeatureSelectionCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    private PurchasableFeature selectFirstAvailable(List<PurchasableFeature> list) {
        // A new FeatureEligibility is built on each call, so it reads the AppConfig current at
        // that moment.
        FeatureEligibility eligibility = new FeatureEligibility();
        return eligibility.findFirstAvailable(list);
    }

    private boolean isFeaturePurchaseEnabled() {
        // We determine whether or not feature purchase is enabled based on whether the highlight ads feature is enabled
        return AppConfig.instanceOf().isHighlightEnabledFlag();
    }
}

package com.ebay.app.myAds;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;

/**
 * This class is used to provide instances of PurchasableFeature based on the provided Ad.
 */
public abstract class PurchasableFeatureProvider {

    private PurchasableFeatureRepository repository;

    /**
     * Uses the shared repository instance.
     */
    public PurchasableFeatureProvider() {
        this(PurchasableFeatureRepository.getInstance());
    }

    /**
     * Lets a subclass supply its own repository instead of the shared one. Implementations may
     * return null when there is nothing to show.
     */
    protected PurchasableFeatureProvider(PurchasableFeatureRepository repository) {
        this.repository = repository;
    }

    /**
     * Returns the PurchasableFeature to show for the specified Ad, or null if there aren't any to
     * show.
     * @param ad The ad we're retrieving purchasable features for.
     * @return The purchasable feature, or null.
     */
    public abstract PurchasableFeature getPurchasableFeature(Ad ad);

}

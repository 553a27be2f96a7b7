package com.ebay.app.featurePurchase.repositories;

import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;

/**
 * Listens to the feature groups loaded for ads; declares nothing beyond RepositoryListener.
 */
public interface FeatureRepository extends RepositoryListener<PurchasableItemGroup> {

}

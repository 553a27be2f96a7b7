package com.ebay.app.featurePurchase.repositories;

import com.ebay.app.common.profile.RepositoryListener;

/**
 * Declares no members beyond those inherited from RepositoryListener.
 */
public interface FeatureRepository extends RepositoryListener {

}

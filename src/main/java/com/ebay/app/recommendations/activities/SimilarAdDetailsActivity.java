package com.ebay.app.recommendations.activities;

import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepositoryFactory;
import com.ebay.app.recommendations.repositories.SimilarAdRepositoryFactory;

/**
 * Pages through the ads similar to the ad whose id is given in the "ID" argument.
 */
public class SimilarAdDetailsActivity extends BaseRecommendedAdDetailsActivity {

    @Override
    protected BaseRecommendedAdRepositoryFactory getRepositoryFactory() {
        return new SimilarAdRepositoryFactory();
    }
}

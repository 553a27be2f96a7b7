package com.ebay.app.recommendations.repositories;

/**
 * The repositories of ads similar to the ad with the given id.
 */
public class SimilarAdRepositoryFactory extends BaseRecommendedAdRepositoryFactory<SimilarAdRepository> {

    @Override
    protected SimilarAdRepository createRepository(String id) {
        return new SimilarAdRepository(id);
    }
}

/*
 * Fills in the recommended ad list for similar ads. It supplies the repository factory, the
 * details activity that a click opens, and the page name and click event name this list reports.
 */
package com.ebay.app.recommendations.fragments;

import com.ebay.app.recommendations.activities.BaseRecommendedAdDetailsActivity;
import com.ebay.app.recommendations.activities.SimilarAdDetailsActivity;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepositoryFactory;
import com.ebay.app.recommendations.repositories.SimilarAdRepository;
import com.ebay.app.recommendations.repositories.SimilarAdRepositoryFactory;

/**
 * The full list of the ads similar to the ad whose id is given in the "ID" argument.
 */
public class SimilarAdListFragment extends BaseRecommendedAdListFragment<SimilarAdRepository> {

    @Override
    protected BaseRecommendedAdRepositoryFactory<SimilarAdRepository> getBaseRecommendedAdRepositoryFactory() {
        // A new factory is returned on each call; no instance is kept.
        return new SimilarAdRepositoryFactory();
    }

    @Override
    protected Class<? extends BaseRecommendedAdDetailsActivity> getAdDetailsActivity() {
        return SimilarAdDetailsActivity.class;
    }

    @Override
    public String gaPageName() {
        return "SimilarAdsList";
    }

    @Override
    protected String getOnClickEventName() {
        return "RelatedItemClick";
    }
}

package com.ebay.app.recommendations.fragments;

import android.os.Bundle;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.recommendations.activities.BaseRecommendedAdDetailsActivity;
import com.ebay.app.recommendations.adapters.RecommendedRecyclerViewAdapter;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepository;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepositoryFactory;

/**
 * A class to be used to show a list of ads which are recommended to a user by a server. Ads are paged.
 *
 * @param <R> The repository subclass which is specific to the backend that should be used to generate recommendations.
 */
public abstract class BaseRecommendedAdListFragment<R extends BaseRecommendedAdRepository> extends BaseAdListFragment<RecommendedRecyclerViewAdapter> {

    /**
     * The ID recommendations are fetched for; the repository is looked up by it.
     */
    protected String mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Make sure we have an ID to fetch recommendations for.
        mId = getArguments().getString("ID", AppSettingsManager.getInstance().getInstallationId());

        // mId is set before super.onCreate so getRepository has a key if the parent asks for the
        // repository during creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RecommendedRecyclerViewAdapter getAdRepoRecyclerViewAdapter(AdRepository repository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode activationMode) {
        return new RecommendedRecyclerViewAdapter(this, repository, displayType, activationMode);
    }


    @Override
    protected AdRepository getRepository() {
        // The repository is looked up by mId, and its page size is set to 10 on every lookup,
        // replacing any earlier value.
        R repository = getBaseRecommendedAdRepositoryFactory().getRepository(mId);
        repository.setPageSize(10);
        return repository;
    }

    @Override
    protected Bundle getAdDetailsArgs() {
        // Passes the same "ID" on, so the details activity looks up its repository with the same
        // key as this list.
        Bundle bundle = new Bundle();
        bundle.putString("ID", mId);
        return bundle;
    }

    @Override
    protected AnalyticsBuilder makeDimensions() {
        // This list adds no extra analytics dimensions.
        return new AnalyticsBuilder();
    }

    @Override
    protected void onClick(int position) {
        // Positions are reported 1-based
        new AnalyticsBuilder()
                .setLabel("position=" + (position + 1))
                .trackSecondaryAction(getOnClickEventName());
        // The event is sent before the base click handling runs, using a 1-based position:
        // position 0 is sent as "position=1".
        super.onClick(position);
    }

    @Override
    protected boolean shouldHideNoResultsSubText() {
        return true;
    }

    @Override
    protected boolean supportsSavedSearch() {
        return false;
    }

    /**
     * Get the backend-specific implementation of a <code>BaseRecommendedAdRepositoryFactory</code> subclass.
     *
     * @return An instance of a <code>BaseRecommendedAdRepositoryFactory</code> subclass specific to the backend being
     * used.
     */
    protected abstract BaseRecommendedAdRepositoryFactory<R> getBaseRecommendedAdRepositoryFactory();

    /**
     * Tells the system which activity to open when an ad is clicked.
     *
     * @return An activity that subclasses <code>BaseRecommendedAdDetailsActivity</code>
     */
    @Override
    protected abstract Class<? extends BaseRecommendedAdDetailsActivity> getAdDetailsActivity();

    /**
     * Get the analytics event name to send if an ad in the list is clicked.
     *
     * @return The event to send if an ad is clicked.
     */
    protected abstract String getOnClickEventName();

}

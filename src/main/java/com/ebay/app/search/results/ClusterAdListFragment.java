/*
 * Lists the ads of one map cluster as paged cards. onCreate reads the cluster search parameters
 * from the fragment arguments and gets a repository for them from a shared cache. It then builds
 * the paged adapter once, and the base class reaches that adapter through
 * getAdRepoRecyclerViewAdapter and the repository through getRepository. The base class's hooks
 * therefore depend on onCreate having run first. Opening an ad starts the cluster ad-details
 * screen and passes it the same parameters.
 */
package com.ebay.app.search.results;

import android.os.Bundle;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.search.map.activities.MapClusterAdDetailsActivity;
import com.ebay.app.search.map.repositories.ClusterAdListRepository;
import com.ebay.app.search.map.repositories.ClusterAdRepositoryCache;
import com.ebay.app.search.map.repositories.ClusterAdSearchParameters;

public class ClusterAdListFragment extends BaseAdListFragment<PagedAdListAdapter> {

    private ClusterAdSearchParameters clusterSearchParameters;
    private ClusterAdListRepository clusterRepository;

    @Override
    public String gaPageName() {

        return "ResultsMapClusterList";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clusterSearchParameters = getArguments().getParcelable("cluster_ad_search_parameters");
        // getOrCreate goes through the shared cache, so fragments with equal cluster parameters
        // can get the same repository.
        clusterRepository = ClusterAdRepositoryCache.getInstance().getOrCreate(clusterSearchParameters);
        // Built here with card display and no activation mode; getAdRepoRecyclerViewAdapter
        // ignores its arguments and returns this instance.
        mRecyclerAdapter = new PagedAdListAdapter(this, getRepository(), AdListRecyclerViewAdapter.DisplayType.AD_LIST_CARD, BaseRecyclerViewAdapter.ActivationMode.NONE);

    }

    @Override
    public String getActionBarTitle() {
        // Falls back to an empty title when the argument is missing.
        String title = "";

        if (getArguments().getString("com.ebay.app.ACTION_BAR_TITLE") != null) {
            title = getArguments().getString("com.ebay.app.ACTION_BAR_TITLE");
        }
        return title;
    }

    @Override
    protected AnalyticsBuilder makeDimensions() {
        // Returns an empty builder, so no extra analytics dimensions are added for this screen.
        return new AnalyticsBuilder();
    }
    
    @Override
    protected boolean supportsSavedSearch() {
        return false;
    }

    @Override
    protected AdRepository getRepository() {
        return clusterRepository;
    }

    @Override
    protected PagedAdListAdapter getAdRepoRecyclerViewAdapter(AdRepository adRepository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode activationMode) {
        return mRecyclerAdapter;
    }

    @Override
    protected Class getAdDetailsActivity() {
        return MapClusterAdDetailsActivity.class;
    }

    @Override
    protected Bundle getAdDetailsArgs() {
        // Starts from the base class's detail arguments, so only the cluster parameters are added.
        Bundle b = super.getAdDetailsArgs();
        // Pass the cluster search parameters on to the ad details screen
        b.putParcelable("cluster_ad_search_parameters", clusterSearchParameters);
        return b;
    }
}

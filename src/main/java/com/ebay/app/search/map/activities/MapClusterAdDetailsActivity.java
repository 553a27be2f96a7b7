/*
 * Ad details screen reached from a map cluster. On first use it builds its ad repository from the
 * cluster search parameters in its arguments, via ClusterAdRepositoryCache. It reports
 * map-specific names for page and gallery-zoom tracking and enables the home-as-up button.
 */
package com.ebay.app.search.map.activities;

import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.search.map.repositories.ClusterAdListRepository;
import com.ebay.app.search.map.repositories.ClusterAdRepositoryCache;
import com.ebay.app.search.map.repositories.ClusterAdSearchParameters;

public class MapClusterAdDetailsActivity extends VipAdDetailsActivity {
    private ClusterAdSearchParameters clusterAdSearchParameters;
    private ClusterAdListRepository repository;

	@Override
	public AdRepository getRepository() {
        // The repository is resolved once; later calls return the same instance without rereading
        // the arguments or asking the cache again.
        if (repository == null) {
            clusterAdSearchParameters = getArguments().getParcelable("cluster_ad_search_parameters");
            repository = ClusterAdRepositoryCache.getInstance().getOrCreate(clusterAdSearchParameters);
        }
        return repository;
	}
	
	@Override
	protected String getGaEventCategoryForZoomImage() {
		return "MapVIPGallery";
	}

	@Override
	protected boolean isHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	protected String getPageName() {
		return "MapVIP";
	}
}

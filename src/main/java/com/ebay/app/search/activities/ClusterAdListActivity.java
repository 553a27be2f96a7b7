/*
 * Lists the ads grouped under one map marker, reusing the search results screen with most of its
 * search controls turned off. onCreate reads the parent search parameters and the marker from the
 * arguments and combines the category, the marker's area geohash and the keyword into a
 * ClusterAdSearchParameters. getInitialFragment hands that object to a ClusterAdListFragment, and
 * getActivityTitle reads the marker's ad count and the first location id. Both of these depend on
 * the fields set in onCreate.
 */
package com.ebay.app.search.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.map.repositories.ClusterAdSearchParameters;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.results.ClusterAdListFragment;
import com.ebay.app.search.views.SearchEditText;

/**
 * An {@link SearchAdListActivity} subclass that lists the ads of a single map marker.
 *
 */
public class ClusterAdListActivity extends SearchAdListActivity{
    private SearchParameters searchParameters2;
    private MapMarker mapMarker;
    private ClusterAdSearchParameters clusterAdSearchParameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle b = getArguments();
        searchParameters2 = b.getParcelable("search-parameters");
        mapMarker = b.getParcelable("map_marker");
        // The marker contributes only its area geohash; the category and keyword come from the
        // parent search, so the cluster list keeps the same filters as the search that produced
        // the map.
        clusterAdSearchParameters = new ClusterAdSearchParameters(searchParameters2.getCategoryId(), mapMarker.areaGeohash,
                searchParameters2.getKeyword());
        //anything that needs those attributes needs to be defined after them
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseFragment getInitialFragment() {

        ClusterAdListFragment clusterAdListFragment = new ClusterAdListFragment();

        Bundle args = new Bundle();
        args.putParcelable("cluster_ad_search_parameters",
                clusterAdSearchParameters);
        clusterAdListFragment.setArguments(args);
        return clusterAdListFragment;
    }

    @Override
    protected void setupSearchEditText(SearchEditText searchEditText){
        super.setupSearchEditText(searchEditText);
        searchEditText.setEnabled(false);
        searchEditText.setVisibility(View.GONE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showMenuItem = super.onPrepareOptionsMenu(menu);

        // Hides clear, voice, map and list actions, so the cluster list offers no way to edit the
        // search or switch views. Each lookup may return null when the inflated menu lacks that
        // item, hence the checks.
        MenuItem clearSearchMenuItem = menu.findItem(R.id.clear_search);
        MenuItem voiceSearchMenuItem = menu.findItem(R.id.voice_search);
        MenuItem mapViewMenuItem = menu.findItem(R.id.map_view);
        MenuItem listViewMenuItem = menu.findItem(R.id.list_view);

        if (clearSearchMenuItem != null) {
            clearSearchMenuItem.setVisible(false);
            clearSearchMenuItem.setEnabled(false);
        }
        if (voiceSearchMenuItem != null) {
            voiceSearchMenuItem.setVisible(false);
            voiceSearchMenuItem.setEnabled(false);
        }
        if (mapViewMenuItem != null) {
            mapViewMenuItem.setVisible(false);
            mapViewMenuItem.setEnabled(false);
        }

        if (listViewMenuItem != null) {
            listViewMenuItem.setVisible(false);
            listViewMenuItem.setEnabled(false);
        }


        return showMenuItem;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitle() {
        String title = getString(R.string.LocalAdListActivityTitle);
        int count = mapMarker.count;
        // Only the first selected location id is used, so the search parameters must carry at
        // least one location id.
        String locationId = searchParameters2.getLocationIds().get(0);
        LocationManager mLocationManager = LocationManager.getOrCreateInstance();
        // The resource string is formatted with the marker's ad count first and the location's
        // name second.
        title = String.format(title,count,mLocationManager.getLocationById(locationId).getName());

        return title;


    }

    @Override
    protected boolean showChipsToolbar() {
        // Returning false makes the inherited showSaveSearchReminder return early, so this screen
        // never posts the save-search reminder.
        return false;
    }

    /**
     * Because this override does nothing, a sticky MapSearchSelection handled by the inherited
     * onEvent cannot change the cluster's search.
     */
    @Override
    public void onSearchParametersChanged(SearchParameters searchParameters) {
        //for now do nothing
    }


    @Override
    protected boolean isTitledNonSavedSearch(){
        return true;
    }

}

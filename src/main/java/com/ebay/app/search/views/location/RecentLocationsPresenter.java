/*
 * Drives a location picker panel through the RecentLocationsView interface, switching it between a
 * list of search results and a list of recent location choices and toggling its title and
 * empty-state views to match. Picking a recent entry or dismissing the results hides the panel.
 * The outcome reaches other components only through the default EventBus, as a LocationFilter or a
 * LocationResultsHiddenEvent.
 */
package com.ebay.app.search.views.location;

import android.view.View;

import androidx.core.util.Pair;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.search.holders.LocationFilter;
import com.ebay.app.search.holders.LocationResultsHiddenEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecentLocationsPresenter {
    /**
     * Every visibility argument is one of the android.view.View constants, such as VISIBLE or
     * GONE.
     */
    public interface RecentLocationsView {
        void setAdapterItemsForSearchResults(List<Location> results);

        /**
         * Each recent entry pairs a list of locations chosen together with the label shown for
         * that group.
         */
        void setAdapterItemsForRecentLocations(List<Pair<List<Location>, String>> recentLocations);

        void setVisibility(int visibility);

        void setNoResultsViewVisibility(int visibility);

        void setRecentLocationsTitleVisibility(int visibility);
    }

    private RecentLocationsView view;

    public RecentLocationsPresenter(RecentLocationsView view) {
        this.view = view;
    }

    /**
     * The pair's first element becomes the filter's locations and its second element its label.
     * Analytics is sent only when the caller asks for it.
     */
    public void onRecentLocationSelected(Pair<List<Location>, String> locationsItem, boolean shouldLogAnalytics) {
        view.setVisibility(View.GONE);
        List<Location> locations = locationsItem.first;
        String filterLabel = locationsItem.second;

        if (shouldLogAnalytics) {
            trackRecentSearchSelected();
        }

        // announce the selected locations on the event bus
        EventBus.getDefault().post(new LocationFilter(locations, filterLabel));
    }

    private void trackRecentSearchSelected() {
        new AnalyticsBuilder().trackSecondaryAction("RecentSearchLocationSelected");
    }

    /**
     * A null or empty list shows the no-results view, and that same null or empty list is still
     * handed to the adapter. The recent-locations title is always hidden in this mode.
     */
    public void showSearchResults(List<Location> locations) {
        view.setVisibility(View.VISIBLE);
        view.setRecentLocationsTitleVisibility(View.GONE);

        if (locations == null || locations.size() == 0) {
            view.setNoResultsViewVisibility(View.VISIBLE);
        } else {
            view.setNoResultsViewVisibility(View.GONE);
        }

        view.setAdapterItemsForSearchResults(locations);
    }

    /**
     * Unlike showSearchResults, this always hides the no-results view. The title appears only when
     * there is at least one recent entry.
     */
    public void showRecentLocations(List<Pair<List<Location>, String>> recentSearchLocations) {
        view.setVisibility(View.VISIBLE);
        view.setNoResultsViewVisibility(View.GONE);

        if (recentSearchLocations == null || recentSearchLocations.size() == 0) {
            view.setRecentLocationsTitleVisibility(View.GONE);
        } else {
            view.setRecentLocationsTitleVisibility(View.VISIBLE);
        }

        view.setAdapterItemsForRecentLocations(recentSearchLocations);
    }

    /**
     * Only the hidden event is posted here. Unlike a selection, no LocationFilter is posted.
     */
    public void hideResults() {
        view.setVisibility(View.GONE);
        EventBus.getDefault().post(new LocationResultsHiddenEvent());
    }
}

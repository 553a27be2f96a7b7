/*
 * Builds, in code, a vertical stack of a recent-locations title, a no-results text and a list, and
 * lets a RecentLocationsPresenter decide what they show. Callers hand search results or recent
 * locations to the public setters, which pass them on to the presenter. The presenter answers
 * through the RecentLocationsView methods at the bottom, which fill the adapter and toggle the two
 * texts. Row taps come back through onClick, which looks up the tapped item and hands it to the
 * presenter.
 */
package com.ebay.app.search.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.core.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.search.adapters.LocationSearchRecyclerViewAdapter;
import com.ebay.app.search.views.location.RecentLocationsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The list under the location search box: the locations matching what the user typed, or, before
 * anything is typed, the user's recent locations under a title. A tap on a row selects its
 * locations.
 */
public class LocationSearchSuggestionsView extends LinearLayout
        implements RecentLocationsPresenter.RecentLocationsView, LocationClickListener {

    private final TextView recentTitle;
    private final TextView noResults;
    private final RecyclerView list;
    private final LocationSearchRecyclerViewAdapter adapter;
    private final RecentLocationsPresenter presenter;

    public LocationSearchSuggestionsView(Context context) {
        this(context, null);
    }

    public LocationSearchSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both texts start hidden; only the presenter's visibility callbacks show them.
        recentTitle = new TextView(context);
        recentTitle.setText(R.string.RecentLocations);
        recentTitle.setVisibility(GONE);
        noResults = new TextView(context);
        noResults.setText(R.string.NoResults);
        noResults.setVisibility(GONE);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets this view as its row click listener, so taps on rows arrive in onClick.
        adapter = new LocationSearchRecyclerViewAdapter(this);
        list.setAdapter(adapter);
        addView(recentTitle);
        addView(noResults);
        // Added last, so the list sits below the title and the no-results text, spanning the width
        // and wrapping its rows.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Created after the views and the adapter, which its callbacks into this view use.
        presenter = new RecentLocationsPresenter(this);
    }

    public void setSuggestions(List<Location> results) {
        presenter.showSearchResults(results);
    }

    public void setRecentLocations(List<Pair<List<Location>, String>> recentLocations) {
        presenter.showRecentLocations(recentLocations);
    }

    public void clearSuggestions() {
        // The adapter is emptied here directly, not through the presenter, before the presenter
        // hides the results.
        adapter.clearItems();
        presenter.hideResults();
    }

    /**
     * The ids of the locations selected now; their row shows as selected.
     */
    public void setCurrentLocationIds(List<String> locationIds) {
        adapter.setSelectedKeywords(locationIds);
        adapter.notifyDataSetChanged();
    }

    /**
     * The distance selected now; a recent row of that distance shows as selected.
     */
    public void setCurrentMaxDistance(String maxDistance) {
        adapter.setSelectedLocationId(maxDistance);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View row) {
        // A row no longer bound to the list, or one whose position waits on a layout pass, gives
        // NO_POSITION; returning early keeps getItem from being asked for -1.
        int position = list.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Pair<List<Location>, String> item = adapter.getItem(position);
        if (item != null) {
            // isRecentMode tells the presenter whether the tapped item came from the recent list
            // or from the search results.
            presenter.onRecentLocationSelected(item, adapter.isRecentMode());
        }
    }

    @Override
    public void setAdapterItemsForSearchResults(List<Location> results) {
        // A null result list becomes an empty one, so the adapter is always given a list.
        adapter.setLocations(results == null ? new ArrayList<Location>() : results);
    }

    @Override
    public void setAdapterItemsForRecentLocations(List<Pair<List<Location>, String>> recentLocations) {
        adapter.setRecentLocations(recentLocations == null ? new ArrayList<Pair<List<Location>, String>>() : recentLocations);
    }

    @Override
    public void setNoResultsViewVisibility(int visibility) {
        noResults.setVisibility(visibility);
    }

    @Override
    public void setRecentLocationsTitleVisibility(int visibility) {
        recentTitle.setVisibility(visibility);
    }
}

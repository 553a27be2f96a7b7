/*
 * Shows location rows for a location search in one of two modes. setLocations fills completion
 * rows, one location per row, while setRecentLocations fills recent rows that each hold a location
 * chain and a string id. The boolean recentMode, set by whichever of these was called last, picks
 * both the view type and the bind path, so every row in the list has the same layout. Selection
 * marks come from selectedKeywords and selectedLocationId, which callers set separately. The
 * subtitle flags for completion rows come from checkedPositions.
 */
package com.ebay.app.search.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.views.LocationClickListener;
import com.ebay.app.search.views.marker.LocationIndexer;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationSearchRecyclerViewAdapter extends RecyclerView.Adapter {

    private static final String TAG = Logger.tagFor(LocationSearchRecyclerViewAdapter.class);
    private final LocationClickListener clickListener;
    /**
     * Each entry pairs the locations joined into one row title with a string that recent rows read
     * as a distance. Completion rows store an empty string here.
     */
    private List<Pair<List<Location>, String>> items = new ArrayList<>();
    boolean recentMode;

    private List<String> selectedKeywords;
    private String selectedLocationId;
    /**
     * Positions of completion rows that show the parent name as a subtitle. It is rebuilt on each
     * setLocations call.
     */
    private Set<Integer> checkedPositions = new HashSet<>();

    public LocationSearchRecyclerViewAdapter(LocationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LocationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationViewHolder(parent, viewType);
    }

    public LocationViewHolder createLocationViewHolder(ViewGroup parent, int viewType) {

        // The viewType is the ordinal returned by getItemViewType, so the enum order must match
        // the values that method returns. Both layouts get the same clickListener.
        switch (DisplayType.values()[viewType]) {
            case RECENT_LOCATION:
                View recentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_search_recent_row, parent, false);
                recentView.setOnClickListener(clickListener);
                return new RecentLocationViewHolder(recentView);
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_search_completion_row, parent, false);
                defaultView.setOnClickListener(clickListener);
                return new CompletionViewHolder(defaultView);
        }
    }

    public void bindViewHolder(LocationViewHolder holder, int position) {

        // In recent mode the subtitle is always requested. The row is marked as selected only if
        // its list equals selectedKeywords and, when the large-image config flag is on, its id
        // also equals selectedLocationId.
        if(recentMode) {

            List<Location> locations = items.get(position).first;
            String locationId = items.get(position).second;
            holder.bind(locations, true, locations.equals(selectedKeywords) && (!AppConfig.instanceOf().getLargeImageSizeValue() || selectedLocationId.equals(locationId)));

            // The paired string is parsed as a distance. For example "12.7" leads to
            // setDistance(12.7), which shows 12 followed by the kilometre unit. A non-numeric
            // string or null hides the distance.
            if(locationId != null) {
                try {
                    holder.setDistance(Double.valueOf(locationId));
                }
                catch (NumberFormatException e) {
                    holder.hideDistance();
                }
            }
            else {
                holder.hideDistance();
            }
        }
        else {
            List<Location> locations = items.get(position).first;
            holder.hideDistance();
            // Completion rows never show a distance. They show a subtitle only when their position
            // is in checkedPositions.
            holder.bind(locations, checkedPositions.contains(position), locations.equals(selectedKeywords));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (recentMode ? DisplayType.RECENT_LOCATION : DisplayType.LOCATION_SUGGESTION).ordinal();
    }

    public Pair<List<Location>, String> getItem(int position) {

        // A position at or past the end logs an error and returns null instead of throwing.
        if(position < items.size()) {
            return items.get(position);
        }
        else {
            Logger.logError(TAG, "IndexOutOfBounds: you are trying to get the index " + position + " from " + items.size() + " objects");
            return null;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLocations(List<Location> locations) {

        items.clear();
        recentMode = false;

        for(Location location : locations) {
            // Each location is wrapped in a one-element list, so each completion row shows a
            // single location.
            items.add(new Pair<List<Location>, String>(Arrays.asList(location), ""));
        }

        // The subtitle positions are worked out from the full location list and are aligned with
        // the row indexes added just above.
        checkedPositions = new LocationIndexer<>().indexPositions(locations);
        notifyDataSetChanged();
    }

    public void setRecentLocations(List<Pair<List<Location>, String>> locations) {

        items.clear();
        // The pairs are added as they are, so the caller's distance strings reach bindViewHolder
        // unchanged.
        recentMode = true;
        items.addAll(locations);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    public void setSelectedKeywords(List<String> selectedKeywords) {
        this.selectedKeywords = selectedKeywords;
    }

    public void setSelectedLocationId(String selectedLocationId) {
        this.selectedLocationId = selectedLocationId;
    }

    public boolean isRecentMode() {
        return recentMode;
    }

    /**
     * Completion rows have no distance view, so both distance calls do nothing here.
     */
    public class CompletionViewHolder extends LocationViewHolder{

        public CompletionViewHolder(View row) {
            super(row);
        }

        @Override
        public void setDistance(double distance) { }

        @Override
        public void hideDistance() { }
    }

    public class RecentLocationViewHolder extends LocationViewHolder{

        private TextView distanceView;

        public RecentLocationViewHolder(View row) {
            super(row);
            distanceView = (TextView)row.findViewById(R.id.distance);
        }

        @Override
        public void setDistance(double distance) {
            // The distance is shown only when the large-image config flag is on. Otherwise the
            // view keeps its current visibility. The value is cut to a whole number of kilometres.
            if(AppConfig.instanceOf().getLargeImageSizeValue()) {
                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(distanceView.getResources().getString(R.string.RecentLocationDistance, (int) distance,
                        distanceView.getResources().getString(R.string.kilometer_unit)));
            }
        }

        @Override
        public void hideDistance() {
            distanceView.setVisibility(View.GONE);
        }
    }

    public abstract class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView keywordView;
        private TextView subtitleView;
        private ImageView selectedView;

        public LocationViewHolder(View row) {
            super(row);
            keywordView = (TextView)row.findViewById(R.id.keyword);
            subtitleView = (TextView)row.findViewById(com.ebay.vivanuncios.mx.R.id.subtitle);
            selectedView = (ImageView)row.findViewById(R.id.selected_item);
        }

        public abstract void setDistance(double distance);
        public abstract void hideDistance();

        public void bind(List<Location> locations, boolean showSuggestionSubTitle, boolean selected) {

            keywordView.setText(MiscUtils.joinLocationNames(locations));

            //show the parent's name as subtitle when requested and the location has several levels
            if(showSuggestionSubTitle && !locations.isEmpty() && (locations.get(0).getParent() != null)) {
                subtitleView.setText(locations.get(0).getParent().getName());
                subtitleView.setVisibility(View.VISIBLE);
            }
            else {
                subtitleView.setVisibility(View.GONE);
            }

            //show item as selected if this location is selected
            if(selected) {
                selectedView.setVisibility(View.VISIBLE);
            }
            else {
                selectedView.setVisibility(View.GONE);
            }
        }
    }

    public enum DisplayType {
        LOCATION_SUGGESTION, RECENT_LOCATION
    }
}

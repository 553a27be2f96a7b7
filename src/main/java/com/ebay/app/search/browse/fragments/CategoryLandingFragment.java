/*
 * Shows a vertical list of landing widgets configured for the category in the "categoryId"
 * argument, and lets the user change the search location. The adapter is created once per fragment
 * instance and is told of resume, pause and destroy, so its widgets follow the lifecycle. While
 * resumed, the fragment listens for RefreshEvent to open a location picker and for LocationEvent
 * to apply a new selection; picker results with request code 22 are applied the same way. Applying
 * a selection stores it in LocationManager and calls the adapter's onResume to reload.
 */
package com.ebay.app.search.browse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.activities.LocationSuggestionActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.LocationEvent;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.LocationFilterDialog;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.search.browse.events.RefreshEvent;
import com.ebay.app.search.browse.landing.LandingWidgetAdapter;
import com.ebay.app.search.browse.widgets.BaseLandingWidget;
import com.ebay.app.sponsoredAd.markers.SponsoredAdBadge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryLandingFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LandingWidgetAdapter adapter;
    private LocationFilterDialog locationDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.category_landing_screen_list, container, false);

        // Any sticky SponsoredAdBadge event is dropped each time the view is created.
        clearStickyBadge();

        setupRecyclerView(root);

        return root;
    }

    private void clearStickyBadge() {
        EventBus.getDefault().removeStickyEvent(SponsoredAdBadge.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so both event handlers run only
        // while resumed.
        EventBus.getDefault().register(this);

        if(adapter != null) {
            adapter.onResume(getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        if(adapter != null) {
            adapter.onPause(getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(adapter != null) {
            adapter.onDestroy(getContext());
        }
    }

    private void setupRecyclerView(View root) {
        recyclerView = root.findViewById(R.id.categoryLandingRecyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(getAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private LandingWidgetAdapter getAdapter() {
        //initialize null adapter only
        if(adapter == null) {
            // The adapter is never cleared, so a recreated view reuses the same adapter and
            // widgets.
            adapter = new LandingWidgetAdapter(getContext(), getWidgets());
        }

        return adapter;
    }

    private List<BaseLandingWidget> getWidgets() {
        Bundle args = getArguments();

        // A missing or empty id gives an empty widget list, and the screen shows no widgets.
        if(args != null && !TextUtils.isEmpty(args.getString("categoryId", null))) {
            return AppConfig.instanceOf().getSomeConfig().getWidgetsForCategory(args.getString("categoryId"));
        } else {
            //return empty widget list if category id not found
            return new ArrayList<>();
        }
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        if (isAdded()) {
            // Suggestions enabled opens the suggestion activity; otherwise the filter dialog
            // opens, starting from the first selected id.
            if(AppConfig.instanceOf().isLocationSuggestionEnabled()) {
                openLocationSuggestion();
            }
            else {
                showLocationDialog();
            }
        }
    }

    private void openLocationSuggestion() {
        Intent intent = new Intent(getContext(), LocationSuggestionActivity.class);
        intent.putExtra("nearbyLocation", false);
        startActivityForResult(intent, 22);
    }

    private void showLocationDialog() {
        // Present the location dialog
        List<String> locationIds = LocationManager.getOrCreateInstance().getSelectedLocationIds();
        new AnalyticsBuilder()
                .setCategoryName("CategoryLandingPage")
                .setLabel("CategoryLandingLocationButton")
                .trackSecondaryAction("LocationBrowse");
        // Needs at least one selected location id, since the dialog starts at the first.
        locationDialog = LocationFilterDialog.newBuilder()
                .setLocationId(locationIds.get(0))
                .setIncludeAncestors(false)
                .setListenerTag(getClass().getName())
                .build();

        // Shown on the activity's support fragment manager rather than this fragment's.
        locationDialog.show(getActivity(), getActivity().getSupportFragmentManager(), LocationFilterDialog.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 22 && resultCode == Activity.RESULT_OK) {
            String locationId = data.getStringExtra("locationId");
            // The single chosen id becomes the whole selection.
            List<String> locationsList = Arrays.asList(locationId);
            refreshLocations(locationsList);
        }
    }

    @Subscribe
    public void onEvent(LocationEvent event) {
        refreshLocations(event.getLocationIds());
    }

    private void refreshLocations(List<String> locationIds) {
        LocationManager.getOrCreateInstance().setSelectedLocationIds(locationIds);
        // The adapter exists by this point, since onCreateView builds it before any resume or
        // result arrives; its onResume reloads the widgets for the new locations.
        adapter.onResume(getContext());
    }
}

/*
 * Shows the selected locations above the browse list and opens a location picker when the change
 * button is clicked. Location ids arrive from StringList events while started, or from the
 * picker's activity result, and the title is then built from LocationManager. A single location
 * shows its hierarchy name with its id name; several show their joined names with a count suffix.
 * The picker is LocationSuggestionActivity when suggestions are enabled, otherwise the host
 * activity's location search or a LocationFilterDialog.
 */
package com.ebay.app.search.browse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.abTesting.DisabledStickyBannerAbTest;
import com.ebay.app.common.activities.LocationSuggestionActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.LocationFilterDialog;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.browse.activities.BrowseActivity;
import com.ebay.app.search.browse.events.StringList;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowseListHeaderFragment extends BaseFragment {
    /**
     * Holds the button's click subscription; cleared in onDestroyView so it does not outlive the
     * view, while the container stays usable for the next view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private TextView titleView;
    private TextView titleSuffixView;

    // The id of the currently selected locations.
    private List<String> locationIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.browse_list_header_fragment, container, false);
        titleView = (TextView) viewGroup.findViewById(R.id.title);
        titleSuffixView = (TextView) viewGroup.findViewById(R.id.title_suffix);

        Button changeButton = (Button) viewGroup.findViewById(R.id.change_location);
        changeButton.setAllCaps(true);

        if (isAdded()) {
            disposables.add(
                    com.jakewharton.rxbinding2.view.RxView.clicks(changeButton)
                            .throttleFirst(400L, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onChangeLocationClicked));
        }

        return viewGroup;
    }

    private void onChangeLocationClicked(final Object eventObject) {
        // The picker starts from LocationManager's selection, not from the locationIds field.
        openLocationPicker(LocationManager.getOrCreateInstance().getSelectedLocationIds());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringList locationIds) {
        // The field is replaced first because updateHeader and showLocation both read it.
        this.locationIds = locationIds.getValues();
        updateHeader();
    }

    private void updateHeader() {
        final List<Location> selectedLocations = LocationManager.getOrCreateInstance().getSelectedLocationsOrCurrent();

        // Skips the update when no view exists or either list is empty.
        if (titleView != null && locationIds.size() > 0 && selectedLocations.size() > 0) {
            // The hierarchy text comes from the first entry of getSelectedLocationsOrCurrent(), and the id name
            // comes from the first of locationIds.
            String totalHierarchyName = LocationManager.getOrCreateInstance().getSelectedLocationsOrCurrent().get(0).getHierarchyString();
            String totalIdName = LocationManager.getOrCreateInstance()
                    .getItem(locationIds.get(0))
                    .getIdName();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLocation(totalHierarchyName, totalIdName);
                }
            });
        }
    }

    private void showLocation(String totalHierarchyName, String totalIdName) {
        titleView.setSelected(true);
        // One id gives the name and id text with an empty suffix; three ids give the joined names
        // and the suffix "(3)".
        if (locationIds.size() == 1) {
            ViewUtils.setNameIdText(titleView, totalHierarchyName, totalIdName);
            titleSuffixView.setText("");
        } else {
            List<Location> locations = MiscUtils.locationsFromNames(locationIds);
            String textLocation = MiscUtils.joinLocationNames(locations);

            titleView.setText(textLocation);
            titleSuffixView.setText(String.format("(%d)", locationIds.size()));
        }

        titleView.requestLayout();
    }

    private void openLocationPicker(List<String> locationIds) {
        // Suggestions enabled opens LocationSuggestionActivity with request code 22, which
        // onActivityResult matches.
        if (AppConfig.instanceOf().isLocationSuggestionEnabled()) {
            Intent intent = new Intent(getContext(), LocationSuggestionActivity.class);
            intent.putExtra("nearbyLocation", false);
            startActivityForResult(intent, 22);
        } else {
            // With the sticky banner enabled, the host's location search opens instead of the
            // dialog; the host must be a BrowseActivity for this cast.
            if (isAdded() && new DisabledStickyBannerAbTest().isStickyBannerEnabled()) {
                new AnalyticsBuilder().track("LocationBrowse");
                ((BrowseActivity) getActivity()).openLocationSearch();
                return;
            }
            new AnalyticsBuilder().track("LocationBrowse");
            // The dialog starts at the first id, so the list passed in needs at least one entry.
            LocationFilterDialog dialog = LocationFilterDialog.newBuilder()
                    .setLocationId(locationIds.get(0))
                    .setIncludeAncestors(false)
                    .setListenerTag(getClass().getName())
                    .build();

            dialog.show(getActivity(), getFragmentManager(), LocationFilterDialog.class.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            // The one chosen id becomes the whole selection; only this fragment's field is
            // changed, and LocationManager is not updated here.
            String locationId = data.getStringExtra("locationId");
            List<String> locationsList = Arrays.asList(locationId);
            locationIds = locationsList;
            updateHeader();
            trackLocationSelection();
        }
    }

    private void trackLocationSelection() {
        // When search distance is enabled, a new pick resets the stored distance to "FIVE".
        if (AppConfig.instanceOf().isSearchDistanceEnabled()) {
            StateUtils stateUtils = new StateUtils();
            stateUtils.setSearchDistance("FIVE");
        }
    }
}

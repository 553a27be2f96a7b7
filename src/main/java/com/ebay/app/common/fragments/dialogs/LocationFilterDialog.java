/*
 * Lets the user pick one location from the location tree in one of three ways: by browsing the
 * tree, by typing a query that LocationSearchCache answers asynchronously, or by using a GPS fix
 * that is turned into nearby locations on a background thread and then shown on the UI thread. The
 * static builder collects the options and hands them through create and setup to the base
 * hierarchical dialog. A pick goes to a listener fragment found by tag, or else to the hosting
 * activity. It is also posted on the EventBus as a LocationEvent, which carries the coordinates
 * only when the pick came from GPS. Registrations are paired across the lifecycle: search
 * listening in onResume/onPause, and permissions, location callbacks and the event bus in
 * onStart/onStop.
 */
package com.ebay.app.common.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.LocationEvent;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.cache.LocationSearchCache;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.HierarchicalItem;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.LocationService;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.TextWatcherAdapter;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.events.HomeFeedEvent;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.app.search.widgets.QuickFilterEditText;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Dialog for picking a single location, by browsing, text search or GPS.
 */
public class LocationFilterDialog extends HierarchicalFilterDialog<Location> implements LocationSearchCache.SearchCallback, LocationService.LocationCallback, PermissionsChecker.PermissionListener {
    public static final String TAG = Logger.tagFor(LocationFilterDialog.class);

    public interface LocationFilterListener {
        void onDialogDismissed();
        void onLocationPicked(String locId, String enteredText);
    }

    public static LocationFilterBuilder newBuilder() { return new LocationFilterBuilder(); }

    public static class LocationFilterBuilder {
        /**
         * The default is read when the builder is constructed, so a builder made before the
         * current location changes keeps the older id unless setLocationId is called.
         */
        private String locationId = LocationManager.getCurrentLocationId();
        private boolean includeAncestors = false;
        private boolean showRecommendation = false;
        private boolean refineSearch = false;
        private boolean locationFilterHidden = false;
        private String listenerTag;
        private int depth = -1;

        public LocationFilterBuilder setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }

        public LocationFilterBuilder setIncludeAncestors(boolean includeAncestors) {
            this.includeAncestors = includeAncestors;
            return this;
        }

        public LocationFilterBuilder setListenerTag(String listenerTag) {
            this.listenerTag = listenerTag;
            return this;
        }

        public LocationFilterBuilder setShowRecommendation(boolean showRecommendation) {
            this.showRecommendation = showRecommendation;
            return this;
        }

        public LocationFilterBuilder setRefineSearch(boolean refineSearch) {
            this.refineSearch = refineSearch;
            return this;
        }

        public LocationFilterBuilder setLocationFilterHidden(boolean locationFilterHidden) {
            this.locationFilterHidden = locationFilterHidden;
            return this;
        }

        public LocationFilterBuilder setDepth(int depth) {
            this.depth = depth;
            return this;
        }

        /**
         * Each call builds a new dialog. A null or empty locationId is replaced inside create by
         * the current location.
         */
        public LocationFilterDialog build() {
            return LocationFilterDialog.create(
                    locationId,
                    includeAncestors, listenerTag, showRecommendation, refineSearch, locationFilterHidden,
                    depth
            );
        }
    }

    // notify the listener on destroy unless a location has been selected
    private boolean notifyOnDestroy = true;

    // last known GPS location
    private double latitude = 400, longitude;

    private boolean refineSearch;

    // last entered search text
    private String searchText = "";

    // hides the GPS title button
    private boolean locationFilterHidden;

    // shows the location recommendation hint and allows the GPS radio
    private boolean showRecommendation = true;

    // indicates that a location was search-ed using GPS
    private boolean gpsSearchActive = false;

    private LocationService locationHelper;
    private QuickFilterEditText locationSearchField;

    @Override
    protected Location findItem(String id) {
        return getLocation(id);
    }

    /**
     * Creates a dialog for single-select region and location categories
     *
     * @param loc the initially selected location
     */
    private static LocationFilterDialog create(String loc, boolean includeAncestors, String tag, boolean showRecommendation, boolean refineSearch, boolean locationFilterHidden, int depth) {
        // if loc isn't real it uses the default location instead.
        if (loc == null || loc.length() == 0) {
            loc = LocationManager.getCurrentLocationId();
        }

        LocationFilterDialog dialog = new LocationFilterDialog();
        // The id goes through resolveLocationId whether or not the fallback above applied.
        dialog.setup(LocationManager.getOrCreateInstance().resolveLocationId(loc),
                includeAncestors, tag, showRecommendation, refineSearch, locationFilterHidden, depth);
        return dialog;
    }

    private void setup(String loc, boolean includeAncestors, String tag, boolean showRecommendation, boolean refineSearch, boolean locationFilterHidden, int depth) {
        // The fourth argument is always false here. refineSearch, locationFilterHidden and
        // showRecommendation stay on this dialog rather than going to the base class.
        super.setFilterArgumentsWithLimit(loc, includeAncestors, tag, false, depth);

        this.refineSearch = refineSearch;
        this.locationFilterHidden = locationFilterHidden;
        this.showRecommendation = showRecommendation;
    }

    /**
     * this method start to listen to the location updates in the background
     */
    private void startLocationListening() {
        // Answers arrive in onLocation, where a null result triggers one forced
        // requestLocationUpdate before the search gives up. This relies on locationHelper having
        // been set in onCreate.
        locationHelper.requestLocation(getActivity(), this, true, false);
    }

    /**
     * requesting GPS to listen to the updates
     */
    private void requestLocationUpdate() {
        Logger.logDebug(TAG, "LocationFilterDialog - requestLocationUpdate()");
        // This forced request is only made after a null last-known location. The searching toast
        // appears only when the provider reports itself enabled.
        locationHelper.requestLocationForced(getActivity(), this, true, false);
        if (LocationService.getInstance().isProviderEnabled()) {
            ViewUtils.showToast(getString(R.string.GPSSearching), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure location manager initialized if the device has GPS
        PackageManager pm = getActivity().getPackageManager();
        // This is the same condition hasTitleButton uses. When it fails, locationHelper stays
        // null, which is why onDestroy, onStop and onSelectionChanged check it before removing the
        // callback.
        if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION) || AppInstance.getInstance().isInitialized()) {
            locationHelper = LocationService.getInstance();
        }

        // Restores the coordinates written by onSaveInstanceState, so a fix found before a
        // configuration change is searched again in onResume if no location is selected.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("lat");
            longitude = savedInstanceState.getDouble("lng");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // The cast and the calls after it assume the layout provides this view. The search
            // field is shown, and the margin used when there is no search box is hidden.
            locationSearchField = (QuickFilterEditText) view.findViewById(R.id.location_search_edit_text);
            locationSearchField.setHint(getContext().getResources().getText(R.string.SearchByLocationName).toString());
            locationSearchField.setVisibility(View.VISIBLE);
            view.findViewById(R.id.searchless_margin).setVisibility(View.GONE);
        }

        // Each text change either runs a location search or, when the field rejects the query,
        // goes back to the breadcrumb of the current location.
        TextWatcherAdapter textWatcher = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged();
            }
        };

        locationSearchField.addTextWatcher(textWatcher);

        // Runs after the base view is built, because gpsRadio can only be checked once it exists.
        restoreGpsState();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private void restoreGpsState() {
        if (hasGpsRadio() && gpsRadio != null) {
            StateUtils stateUtils = new StateUtils();
            // A stored home-feed preference for GPS checks the radio and sets gpsSearchActive, so
            // a later pick is reported with coordinates.
            if (stateUtils.isUseGpsLocationOnHomeFeed()) {
                gpsRadio.setChecked(true);
                gpsSearchActive = true;
            }
        }
    }

    private void onSearchTextChanged() {
        if (locationSearchField.isValidQuery()) {
            // Results come back through onSearchComplete, which only shows them if the query still
            // matches the field.
            LocationSearchCache.getInstance().search(locationSearchField.getText());
        } else {
            refreshBreadcrumb(currentId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This flag is false once onSelectionChanged has run, so the listener gets either
        // onLocationPicked or onDialogDismissed, never both.
        if (notifyOnDestroy) {
            if (locationHelper != null) {
                locationHelper.removeCallback(LocationFilterDialog.this);
            }

            LocationFilterListener listener = getListener();
            if (listener != null) {
                listener.onDialogDismissed();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title. Android requires window features to be requested before
        // content is set, so this happens right after the base dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match the ones read back in onCreate. The starting value 400 is saved too when
        // no fix has arrived.
        outState.putDouble("lat", latitude);
        outState.putDouble("lng", longitude);
    }

    @Override
    public void onResume() {
        super.onResume();

        // latitude starts at 400, and real latitudes lie within -90..90, so a value below 360
        // means a fix was received. For example, a stored 48.2 with no selected location repeats
        // the nearby search, while the initial 400 skips it.
        if (currentId == null && latitude < 360) {
            searchNear(latitude, longitude);
        }
        // The listener is added here and removed in onPause, so results that arrive while paused
        // are dropped. The current query is run again to make up for them.
        LocationSearchCache.getInstance().addSearchListener(this);
        if (locationSearchField != null && locationSearchField.isValidQuery()) {
            LocationSearchCache.getInstance().search(locationSearchField.getText());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionsChecker.getInstance().addListener(this);
        // Register the subscriber with the event bus
        EventBus eventBus = EventBus.getDefault();

        // EventBus throws if the same subscriber registers twice, hence the guard. onStop
        // unregisters on every stop.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: the permission listener, the location callback and the event bus are
        // all released, so no GPS result or permission answer reaches a stopped dialog.
        PermissionsChecker.getInstance().removeListener(this);
        if (locationHelper != null) {
            locationHelper.removeCallback(LocationFilterDialog.this);
        }

        // Unregister from the event bus
        EventBus bus = EventBus.getDefault();

        bus.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationSearchCache.getInstance().removeListener(this);
    }

    @Override
    protected boolean hasGpsRadio() {
        // The GPS radio needs both the recommendation option and an available title button. For
        // example, setting locationFilterHidden turns it off even when showRecommendation is set.
        return showRecommendation && hasTitleButton();
    }

    @Override
    protected int getFilterTitleResId() {
        return 0;
    }

    @Override
    protected String getChildCountText(String id) {
        return null; // no child count text should be displayed for locations
    }

    @Override
    protected List<Location> loadChildren(final String id) {
        // Retrieve the matching Location object for the clicked item
        return ((Location)LocationManager.getOrCreateInstance().getLocationById(id)).getChildren();
    }

    protected Location getLocation(String id) {
        return (Location)LocationManager.getOrCreateInstance().getLocationById(id);
    }

    @Override
    protected void onSelectionChanged(String id) {
        // A location has been selected, so no dismiss notification on destroy
        notifyOnDestroy = false;

        // Stops GPS callbacks so a late fix cannot start another nearby search after the choice is
        // made.
        if (locationHelper != null) {
            locationHelper.removeCallback(LocationFilterDialog.this);
        }

        // The listener is told first, then the event is posted on the bus.
        LocationFilterListener listener = getListener();
        if (listener != null) {
            listener.onLocationPicked(id, searchText);
        }

        LocationEvent searchEvent;

        // Coordinates are sent as strings, so 45.5 and -73.6 become "45.5" and "-73.6". For a
        // non-GPS pick both are null.
        if (gpsSearchActive) {
            searchEvent = new LocationEvent(MiscUtils.toSingletonList(id), searchText,
                String.valueOf(latitude), String.valueOf(longitude));

        } else {
            searchEvent = new LocationEvent(MiscUtils.toSingletonList(id), searchText, null, null);
        }

        EventBus.getDefault().post(searchEvent);
    }

    @Override
    protected boolean isExpandable(String id) {
            return true;
    }

    @Override
    protected boolean isLeaf(String id) {
        // Retrieve the matching Location object for the clicked item
            return ((Location)LocationManager.getOrCreateInstance().getLocationById(id)).getChildren().size() > 0;
    }

    @Override
    protected String getParentId(String id) {
        Location loc = (Location)LocationManager.getOrCreateInstance().getLocationById(id);
        // Top-level locations have no parent and yield null.
        return loc.getParent() != null ? loc.getParent().getId() : null;
    }

    @Override
    protected boolean isSelectionValid(String id) {
        // A null id isn't a valid selection
        return id != null && super.isSelectionValid(id);
    }

    /**
     * @return the listener fragment or activity, or null if none implements the listener
     */
    private LocationFilterListener getListener() {
        // Looks up a fragment by the listenerTag argument first and falls back to the activity. If
        // neither implements the interface, the result is null and callers skip the notification.
        Fragment fragList = getFragmentManager().findFragmentByTag(getArguments().getString("listenerTag"));
        LocationFilterListener listener = (fragList != null && fragList instanceof LocationFilterListener) ?
                (LocationFilterListener) fragList : null;

        if(listener == null && getActivity() instanceof LocationFilterListener) {
            listener = (LocationFilterListener) getActivity();
        }

        return listener;
    }
    @Override
    protected boolean hasTitleButton() {
        if(locationFilterHidden) {
            return false; // title button is hidden so no location filter
        }

        // Don't show the button if the device genuinely doesn't have GPS
        PackageManager pm = getActivity().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION) || AppInstance.getInstance().isInitialized();
    }

    @Override
    protected void onTitleButtonClicked() {
        // With permission granted, the search is tracked under an event name that depends on
        // refineSearch, and GPS listening starts. Without permission, it is requested only while
        // the dialog is attached, and a grant comes back through onPermissionGranted.
        if(PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)) {
            if(refineSearch) {
                new AnalyticsBuilder().track("RefineLocationUserSearch");
            } else {
                new AnalyticsBuilder().track("LocationUserSearch");
            }
            startLocationListening();
        } else {
            if(isAdded()) {
                PermissionsChecker.getInstance().requestPermission(getActivity(), PermissionsChecker.PermissionType.LOCATION);
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.SelectLocation;
    }

    @Override
    protected int getExtraTitleResId() {
        return 0;
    }

    @Override
    protected boolean showChildCount() {
        return false; // child counts are not shown in this dialog
    }

    /******************* GEOLOCATION CALLBACKS **************************/

    @Override
    public void onDisabled() {
        // Only show feedback while resumed
        if (!isResumed()) {
            return;
        }

        // Only shown while resumed, so callbacks that arrive after the dialog has left the
        // foreground stay silent.
        String geolocationError = String.format(getString(R.string.LocationSettingsEducation));
        ViewUtils.showToast(geolocationError, Toast.LENGTH_LONG);
    }

    @Override
    public void onTooSlow() {
        // Only show feedback while resumed
        if (!isResumed()) {
            return;
        }
        ViewUtils.showToast(R.string.GPSTooSlow, Toast.LENGTH_LONG);
    }

    @Override
    public void onLocation(android.location.Location location) {

        // A non-null fix starts the nearby search. The first null is retried with a forced update.
        // A second null resets locationRequested and reports the request as too slow, so the next
        // attempt again gets one retry.
        if (location != null) {
            Logger.logDebug(TAG, "LocationFilterDialog - geolocationFound()");
            searchNear(location.getLatitude(), location.getLongitude());

        } else {
            if (!locationRequested) {
                Logger.logDebug(TAG, "LocationFilterDialog - last known location was null, so requesting an update!");
                requestLocationUpdate();
                locationRequested = true;

            } else {
                locationRequested = false;
                onTooSlow();
            }
        }
    }

    private void searchNear(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        // currentId is cleared before the visibility check, so if the dialog is not visible now,
        // onResume will redo this search with the stored coordinates.
        currentId = null;

        if (!isVisible()) {
            return;
        }

        Log.d(TAG, "geolocationFound: latitude " + latitude + " longitude " + longitude);

        // getNearbyLocations runs off the UI thread, and its results return through runOnUiThread
        // in loadLocationsNear.
        new Thread(() -> loadLocationsNear(latitude, longitude)).start();
    }

    /**
     * Set after the first null fix and cleared after the second; see onLocation.
     */
    private boolean locationRequested = false;

    @Override
    public void onFailure() {
        // Shown whatever the lifecycle state, unlike onDisabled and onTooSlow.
        String sqlError = getString(R.string.GPSSearchError);
        ViewUtils.showToast(sqlError, Toast.LENGTH_LONG);
    }

    private void loadLocationsNear(double latitude, double longitude) {
        // Find nearby locations
        List<Location> locationsNear = LocationManager.getOrCreateInstance().getNearbyLocations(latitude, longitude);
        // Null or empty results end the search silently, so handleLocations always receives at
        // least one location.
        if (locationsNear == null || locationsNear.isEmpty()) {
            return;
        }

        runOnUiThread(() -> handleLocations(locationsNear));
    }

    private void handleLocations(List<Location> locations) {
        // Set before either branch, so the next pick is reported with the coordinates stored by
        // searchNear.
        gpsSearchActive = true;

        // Check to see if auto-detect has been allowed
        if (!AppConfig.instanceOf().isAutoDetectAllowed() && !showRecommendation) {
            // When auto-detect is disallowed and there is no recommendation, the nearby locations
            // are only listed and nothing is selected. Otherwise the first returned location
            // becomes the breadcrumb.
            ViewUtils.showToast(getString(R.string.GPSLocationFoundMessage), Toast.LENGTH_LONG);
            showItems(locations);
            currentId = null;
            refreshUi(); // location isn't considered selected
            return;
        }

        if (showRecommendation) {
            // Display recommended location (in situations where this feature is activated)
            String message = getString(R.string.LocationRecommendationHint, getString(R.string.brand_name));
            ViewUtils.showToast(message, Toast.LENGTH_LONG);
        }

        // Display selection
        refreshBreadcrumb(locations.get(0).getId());
    }

    /******************* END OF GEOLOCATION CALLBACKS ********************/

    /**
     * Tests if the location is at the deepest level allowed, so no deeper locations can be displayed
     */
    @Override
    protected boolean isLocationLimitExceeded(String locationId) {
        // For example, with locationLimit 3 a location at tree depth 2 counts as the deepest
        // allowed, while one at depth 1 does not.
        Location location = (Location) LocationManager.getOrCreateInstance().getLocationById(locationId);
        return (location.getTreeDepth() == (locationLimit - 1));
    }


    // -------------------------------------------------------------------------------------
    //  Implements SearchCallback
    // -------------------------------------------------------------------------------------

    @Override
    public void onSearchComplete(final String query, final List<Location> results) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            // getContext is cast to Activity to reach runOnUiThread, because results arrive on the
            // cache's thread. The dialog must be attached to an activity at that point.
            @Override
            public void run() {
                // Check that this is for the current search field value (to prevent async issues with state)
                if (query.equals(locationSearchField.getText())) {
                    // Drops answers to older queries; for example, results for "bos" are ignored
                    // once the field reads "bost".
                    showLocations(results);
                }
            }
        });
    }

    private void showLocations(List<Location> locations) {
        // A null result list leaves the displayed list unchanged.
        if(locations == null) {
            return;
        }
        // clear any old header views before populating the list
        clearHeaderViews();
        // Depth filtering applies only when a limit is set; -1 means no limit.
        if(locationLimit != -1)
            locations = filterByDepth(locations);
        showSelectable(locations);
        // Checked after filtering, so a result list whose entries are all deeper than the limit
        // also shows the no-results state.
        if (locations.size() == 0) {
            showNoResults();
        }
    }

    @Override
    public void onRowClicked(View v) {
        // A manual row click cancels GPS mode, so the pick is reported without coordinates.
        clearGpsState();
        super.onRowClicked(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // Rows without a tag are ignored. For a valid query, the text is kept in searchText before
        // the field is cleared, so onSelectionChanged can report what was typed.
        if (view.getTag() != null) {
            if (locationSearchField.isValidQuery()) {
                searchText = locationSearchField.getText();
                locationSearchField.clearText();
                locationSearchField.hideKeyboard();
            }
            clearGpsState();
            super.onItemClick(parent, view, i, id);
        }
    }

    private void clearGpsState() {
        gpsSearchActive = false;
        if (gpsRadio != null) {
            gpsRadio.setChecked(false);
        }
    }

    @Override
    public void onPermissionGranted(final PermissionsChecker.PermissionType permission) {
        // Starts listening right away, without the analytics event that is sent when permission
        // was already present.
        startLocationListening();
    }

    @Override
    public void onPermissionRationale(PermissionsChecker.PermissionType permission) {

    }


    @Override
    public void onPermissionResult(final PermissionsChecker.PermissionType permission, boolean shouldShowRequestPermissionsRationale) {
        // The rationale flag is not used. Any result that arrives while the dialog is attached
        // shows the education toast with the brand name filled in.
        if(isAdded()){
            String geolocationFailedTransient = String.format(getString(R.string.LocationPermissionEducationFilterDialog),
                    getString(R.string.brand_name));
            ViewUtils.showToast(geolocationFailedTransient, Toast.LENGTH_LONG);//pop up an education toast
        }
    }

    @Subscribe
    public void onChangeLocationSettingResult(HomeFeedEvent feedEvent) {
        // When GPS or network location is enabled, this acts like a title button press, including
        // the permission check. Otherwise GPS mode is cleared the same way clearGpsState does.
        android.location.LocationManager locationService = (android.location.LocationManager) (getContext().getSystemService( Context.LOCATION_SERVICE ));
        final boolean isGpsSupport = locationService.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if ((isGpsSupport || locationService.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))) {
            onTitleButtonClicked();
        } else {
            gpsSearchActive = false;
            if (gpsRadio != null) {
                gpsRadio.setChecked(false);
            }
        }
    }
}

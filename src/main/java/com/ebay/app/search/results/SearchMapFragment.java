/*
 * Shows search results as ad markers on a Google map and keeps the map and the shared search
 * parameters in step with each other. The map is set up asynchronously in initMap. Each camera
 * idle cancels work in flight, looks up the nearest location for the new centre on a single-thread
 * executor, and starts a marker search whose results come back as EventBus events. Marker taps
 * either zoom in or, at detail zoom, post ad or cluster events. Location changes go out through
 * SearchParametersBroadcaster, and incoming parameter changes reset markers and move the camera.
 * Listeners are registered in onStart/onResume and removed in onStop/onPause.
 */
package com.ebay.app.search.results;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.PageNameProvider;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.location.LocationHelper;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.common.utils.LocationService;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.app.search.parameters.SearchParametersListener;
import com.ebay.app.search.parameters.SearchParametersBroadcaster;
import com.ebay.app.search.map.MapMarkerManager;
import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.map.models.MapSearchParameters;
import com.ebay.app.search.map.models.MapSelectedAdContext;
import com.ebay.app.search.map.state.GeoHashSetHolder;
import com.ebay.app.search.mapsearch.MapSearchController;
import com.ebay.app.search.mapsearch.events.MapSearchEvent;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.results.holders.BooleanHolder;
import com.ebay.app.search.results.holders.MarkerHolder;
import com.ebay.app.search.results.holders.StringHolder;
import com.ebay.core.logging.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchMapFragment extends BaseFragment implements PageNameProvider,
        LocationService.LocationCallback, PermissionsChecker.PermissionListener,
        SearchParametersListener {

    private static final String TAG = Logger.tagFor(SearchMapFragment.class);

    private static final String FIRST_PASS_KEY = "firstPass";
    private static final String LAST_CAMERA_KEY = "lastCameraPosition";

    /**
     * One row of zoom thresholds per state option, read once from config when the class loads;
     * getZoomLevels picks the row used for geohash precision and marker zooms.
     */
    private static final List<List<Float>> zoomLevelsPerState
            = AppConfig.instanceOf().getMapZoomTable();
    /**
     * Zoom thresholds used only by getZoomIndex to turn a camera zoom into a location lookup
     * level.
     */
    private static final List<Float> defaultZoomLevels = AppConfig.instanceOf().getMapZoomLevels();

    /**
     * True until onResume has gone through the map set-up branch once; saved across recreation so
     * that branch is not repeated without need.
     */
    private boolean firstPass = true;

    private View rootView;
    private Snackbar snackbar;
    private CameraPosition lastCameraPosition;

    /**
     * Set only by the locate button, so a GPS fix from the automatic request in onResume updates
     * currentLocation without moving the map.
     */
    private boolean waitingForLocation = false;

    private GoogleMap googleMap = null;
    private MapMarkerManager mapMarkerManager;
    private TextView debugZoomText;

    /**
     * Handles to the latest background tasks, kept so a new camera idle or parameter change can
     * cancel them.
     */
    private Future locationFuture, searchFuture;
    private ExecutorService locationExecutor, searchExecutor;

    private String locationId;

    private SearchParameters searchParameters;
    private MapSearchParameters mapSearchParameters;
    /**
     * Zero means not yet computed; loadAdsForZoom sets it to the geohash precision of each search,
     * and isDetailZoom compares it with 6.
     */
    private int zoomIndex;
    private String selectedAdId;
    private MapSelectedAdContext selectedAdContext;
    private MapSearchController mapAdsLoader;

    /**
     * Set while the camera animates to a chosen location so onSearchParametersChanged skips its
     * own refresh; the next camera idle clears it and does the refresh.
     */
    private boolean locationSelected = false;

    @Nullable
    private Location currentLocation;

    /**
     * Runs only after initMap attaches it, once the first camera move has settled.
     */
    private class CameraIdleListener implements GoogleMap.OnCameraIdleListener {
        @Override
        @SuppressLint("SetTextI18n")
        public void onCameraIdle() {
            // The camera came to rest from a pan, zoom or location animation, so any pending
            // location choice is now done.
            locationSelected = false;
            cancelPendingRequests();

            updateZoomDebugText();

            // Looks up the nearest location for the new centre in the background; a changed
            // location is then broadcast as new search parameters.
            fetchLocationAt(googleMap.getCameraPosition().target, googleMap.getCameraPosition().zoom);
            refreshMapState();
            // Kept so moveCameraToLocation can restore this view when the map is set up again.
            lastCameraPosition = googleMap.getCameraPosition();
        }
    }

    private GoogleMap.OnCameraIdleListener cameraIdleListener = new CameraIdleListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Search parameters come from the fragment arguments; if none are given,
            // searchParameters stays null and later code that reads its first location id depends
            // on them.
            SearchParameters parameters = getArguments().getParcelable("search-parameters");
            if (parameters != null) searchParameters = parameters;
        }
        if (savedInstanceState != null) {
            // Restoring firstPass and the camera lets onResume and moveCameraToLocation rebuild
            // the map at the old view instead of the search location.
            firstPass = savedInstanceState.getBoolean(FIRST_PASS_KEY);
            lastCameraPosition = savedInstanceState.getParcelable(LAST_CAMERA_KEY);
        }

        // Present when the map opens on a chosen ad; moveCameraToLocation then centres on it and
        // marks the ad as selected.
        selectedAdContext = getArguments().getParcelable("map_selected_ad_id_context");

        // Each executor runs one task at a time, so location lookups and searches never run side
        // by side within their own kind.
        locationExecutor = Executors.newSingleThreadExecutor();
        searchExecutor = Executors.newSingleThreadExecutor();
        mapAdsLoader = new MapSearchController();

        if (searchParameters != null) {
            // Kept apart from searchParameters so onSearchParametersChanged can tell when the
            // location id changed.
            locationId = searchParameters.getLocationIds().get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.refine_map_fragment, container, false);

        debugZoomText = rootView.findViewById(R.id.debug_zoom_overlay);
        // The zoom overlay is shown only in test mode; updateZoomDebugText writes to it only then.
        if (AppSettingsManager.getInstance().isTestMode()) {
            debugZoomText.setVisibility(View.VISIBLE);
        }

        setupMapFragment();

        return rootView;
    }

    private void setupMapFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Looking the map up by tag keeps the one kept by the child fragment manager after
        // recreation instead of adding a second one.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag(SupportMapFragment.class.getName());
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.mapFrame, mapFragment, SupportMapFragment.class.getName());
            transaction.commit();
        }
        // Without Play services the map fragment is hidden, and initMap never asks for the map, so
        // googleMap stays null.
        if (!GooglePlayServicesHelper.getInstance().isAvailable()) {
            fm.beginTransaction().hide(mapFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(mapAdsLoader);

        if (PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)
                && LocationService.getInstance().isProviderEnabled()) {
            // Asks for a fix in the background each resume; the result only fills currentLocation
            // unless the locate button set waitingForLocation.
            LocationService.getInstance().requestLocationForced(getActivity(), this, false, false);
        }

        // After recreation googleMap is null in the new instance, so the else branch runs and sets
        // the map up again even when firstPass was restored as false.
        if (!firstPass && googleMap != null) {

            if (PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)) {
                // Location permission can change while the fragment is paused, so the my-location
                // layer is set again on each resume.
                googleMap.setMyLocationEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
            }

            refreshMapState();
        } else {
            firstPass = false;

            if (!PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)) {
                // Starts the location permission flow on first display when it is not yet granted.
                LocationHelper.INSTANCE.updateLocationPermission(getActivity(), true);
            }

            initMap();
        }

        // Registered last, after the map is set up or refreshed, and removed in onPause so
        // parameter changes are handled only while resumed.
        SearchParametersBroadcaster.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // EventBus subscriptions match the register calls in onResume, so marker events are
        // dropped while paused.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(mapAdsLoader);
        SearchParametersBroadcaster.getInstance().removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionsChecker.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops location lookups and searches, and replaces the search executor with a fresh one.
        cancelPendingRequests();

        PermissionsChecker.getInstance().removeListener(this);

        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocationService.getInstance().removeCallback(this);

        // shutdownNow interrupts running tasks and drops queued ones; the fragment does not submit
        // new work after this.
        locationExecutor.shutdownNow();
        searchExecutor.shutdownNow();

        if (googleMap != null) {
            googleMap.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRST_PASS_KEY, firstPass);

        if (googleMap != null) {
            // Saved only when the map exists; otherwise the position restored in onCreate is not
            // carried forward.
            outState.putParcelable(LAST_CAMERA_KEY, googleMap.getCameraPosition());
        }
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName());
        if (mapFragment != null && GooglePlayServicesHelper.getInstance().isAvailable()) {
            // All map set-up waits for onMapReady; until then googleMap is null and methods that
            // use it must not run.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    SearchMapFragment.this.googleMap = googleMap;
                    // The marker manager draws on this map instance and is rebuilt each time the
                    // map is set up.
                    mapMarkerManager = new MapMarkerManager(getContext(), SearchMapFragment.this.googleMap);

                    SearchMapFragment.this.googleMap.getUiSettings().setRotateGesturesEnabled(false);

                    SearchMapFragment.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {

                            // A tap on empty map drops the current selection and posts a refresh
                            // event through clearSelection.
                            hideProgressBar();

                            clearSelection();
                        }
                    });

                    if (PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION) && SearchMapFragment.this.googleMap != null) {
                        SearchMapFragment.this.googleMap.setMyLocationEnabled(true);
                    }
                    SearchMapFragment.this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Returning true stops the map's own recentre, so the button goes
                            // through the permission, provider and nearby-location path instead.
                            onLocateButtonClicked();
                            return true;
                        }
                    });

                    SearchMapFragment.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            MapMarker mapMarker = mapMarkerManager.getMapMarker(marker);

                            // A marker without an area geohash cannot be handled, so it is logged
                            // and taken off the map rather than selected.
                            if (!TextUtils.isEmpty(mapMarker.areaGeohash)) {
                                return onMarkerSelected(mapMarker);
                            } else {
                                Logger.logDebug(TAG, "Error, Map marker with empty area geohash.");
                                Logger.logDebug(TAG, "G Maps marker: " + marker.toString());
                                Logger.logDebug(TAG, "MapMarker: " + mapMarker.toString());
                                marker.remove();
                                return true;
                            }
                        }
                    });

                    SearchMapFragment.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
                    SearchMapFragment.this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

                    // Posting lets the view finish layout before the camera moves; the idle
                    // listener is added 250 ms after the first move, and refreshMapState loads
                    // markers for the starting view directly.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            moveCameraToLocation();

                            rootView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            lastCameraPosition = SearchMapFragment.this.googleMap.getCameraPosition();
                                            SearchMapFragment.this.googleMap.setOnCameraIdleListener(cameraIdleListener);
                                            refreshMapState();
                                        }
                                    }, 250);
                        }
                    });
                }
            });
        }
    }

    private void clearSelection() {
        selectedAdId = null;
        mapMarkerManager.clearSelection();
        // Posts a refresh event with true on the bus; subscribers outside this class handle it.
        postMapRefreshEvent();
    }

    private void resetMapState() {
        clearSelection();
        // Clears every shape on the map and then the manager's own marker records, so the next
        // search starts from an empty map.
        googleMap.clear();
        mapMarkerManager.clear();
    }

    private void postMapRefreshEvent() {
        EventBus.getDefault().post(new BooleanHolder(true));
    }

    /**
     * Returns true when the tap is handled here, which stops the map's default marker behaviour;
     * false, for a marker with a count below 1 at detail zoom, lets the map handle it.
     */
    private boolean onMarkerSelected(final MapMarker mapMarker) {
        // Below detail zoom a tap only zooms in on the marker: to the single-marker level for one
        // ad, or one step deeper for a cluster.
        if (!isDetailZoom()) {
            float selectedZoom;
            if (mapMarker.count == 1) {
                selectedZoom = getSingleMarkerZoom();
            } else {
                selectedZoom = getClusterZoom();
            }
            animateCameraTo(geohashToLatLng(mapMarker.markerGeohash), selectedZoom);
            return true;
        } else {
            if (mapMarker.count == 1) {
                // Tapping the ad that is already selected does nothing more, so no duplicate
                // selection event or tracking is sent.
                if (selectedAdId != null && mapMarker.adIds != null && !mapMarker.adIds.isEmpty()
                        && selectedAdId.equals(mapMarker.adIds.get(0))) {
                    return true;
                }
                postMapRefreshEvent();
                mapMarkerManager.selectMarker(mapMarker);
                if (mapMarker.adIds != null && !mapMarker.adIds.isEmpty()) {
                    selectedAdId = mapMarker.adIds.get(0);
                    postAdSelectedEvent(selectedAdId);
                    trackMarkerSelect(selectedAdId);
                } else {
                    ViewUtils.showToast("Empty ad id in marker", Toast.LENGTH_LONG);
                }
                return true;
            } else if (mapMarker.count > 1) {
                // At detail zoom a cluster tap clears any single selection and posts the whole
                // marker so its ads can be listed elsewhere.
                clearSelection();
                postClusterSelectedEvent(mapMarker);
                return true;
            }
        }
        return false;
    }

    private void trackMarkerSelect(String adId) {
        new AnalyticsBuilder()
                .setCategoryName(gaPageName())
                .setTrackingId(adId)
                .trackSecondaryAction("SingleMarkerSelect");
    }

    private void postClusterSelectedEvent(MapMarker mapMarker) {
        EventBus.getDefault().post(new MarkerHolder(mapMarker));
    }

    private void postAdSelectedEvent(String adId) {
        EventBus.getDefault().post(new StringHolder(adId));
    }

    private LatLng geohashToLatLng(String geohash) {
        // Uses the point the geohash was built from rather than the centre of its cell.
        WGS84Point point = GeoHash.fromGeohashString(geohash).getOriginatingPoint();
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    private float getClusterZoom() {
        // The index is clamped to the last row entry, and 0.1 is added so the zoom lands just past
        // that threshold; getGeohashPrecision tests zoom < level with a strict compare, so e.g.
        // with level 10 the zoom 10.1 falls into the next bucket.
        return getZoomLevels().get(zoomIndex >= getZoomLevels().size() ? getZoomLevels().size() - 1 : zoomIndex) + 0.1f;
    }

    private float getSingleMarkerZoom() {
        // Takes the entry at index 5 of the active row plus 0.1, so the row must hold at least six
        // entries.
        return getZoomLevels().get(5) + 0.1f;
    }

    private void moveCameraToLocation() {
        // Order of choice: a selected-ad context, then the restored camera, then the first
        // location id of the search.
        if (selectedAdContext != null) {
            selectedAdId = selectedAdContext.getSelectedAdId();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedAdContext.getPosition(), selectedAdContext.getZoom()));
        } else if (lastCameraPosition != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(lastCameraPosition));
        } else {
            LocationManager locationManager = LocationManager.getOrCreateInstance();
            Location location;

            location = locationManager.getLocationById(searchParameters.getLocationIds().get(0));

            // A location at exactly 0,0 is treated as having no coordinates and the configured
            // default centre is used instead.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getDefaultLatLng(), zoomForLocation(location)));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                    zoomForLocation(location)));
            }
        }

        updateZoomDebugText();
    }

    private LatLng getDefaultLatLng() {
        return new LatLng(AppConfig.instanceOf().getLatitudeValue(), AppConfig.instanceOf().getLongitudeValue());
    }

    /**
     * The lookup runs on a new plain thread; currentLocation is set there and read back on the UI
     * thread.
     */
    private void resolveNearbyLocation(final android.location.Location gpsLocation) {
        if (gpsLocation == null) return;

        new Thread(new Runnable() {
            public void run() {
                final List<Location> locations = new ArrayList<>();
                LocationManager locationManager = LocationManager.getOrCreateInstance();
                locations.addAll(locationManager.getNearbyLocations(gpsLocation.getLatitude(), gpsLocation.getLongitude()));

                // Only the first nearby location is used; an empty result is reported as a GPS
                // failure toast.
                if (locations.size() > 0) {
                    currentLocation = locations.get(0);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Moves the map only when the locate button asked for this fix, and
                            // clears the flag so a later fix does not move it again.
                            if (currentLocation != null && waitingForLocation) {
                                waitingForLocation = false;
                                onLocationSelected(currentLocation);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onFailure();
                        }
                    });
                }
            }
        }).start();
    }

    private void moveToLocationId(String locationId) {
        // Set even when the map is not ready, so onSearchParametersChanged skips its refresh until
        // a camera idle clears it.
        locationSelected = true;

        if (googleMap != null) {
            Location location = LocationManager.getOrCreateInstance().getLocationById(locationId);
            LatLng moveTo = new LatLng(location.getLatitude(), location.getLongitude());

            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                animateCameraTo(getDefaultLatLng(), zoomForLocation(location));
            } else {
                animateCameraTo(moveTo, zoomForLocation(location));
            }
        }
    }

    /**
     * Level 1 uses the single configured map zoom; other levels index the active row, clamped to
     * the last entry, minus 0.3. For example level 3 with row entries whose index 3 is 10 gives
     * 9.7, and a level past the row end uses the last entry.
     */
    private float zoomForLocation(Location location) {
        int locationLevel = location.getLocationLevel();
        switch (locationLevel) {
            case 1:
                return AppConfig.instanceOf().getMapZoom();
            default:
                return getZoomLevels().get(
                        locationLevel >= getZoomLevels().size() ?
                                getZoomLevels().size() - 1 : locationLevel)
                        - 0.3f;
        }
    }

    private void showLocationPermissionSnackbar(boolean goToSettings, int duration) {
        String body = getString(R.string.brand_name);
        // The brand name string is put into the education text through String.format.
        String text = String.format(getString(R.string.LocationPermissionEducation), body);
        snackbar = ViewUtils
                .makeSnackbar(rootView, text, duration)
                .setAction(goToSettings ? R.string.Settings : R.string.OK, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The settings variant opens system settings; the other asks for the
                        // permission again through LocationHelper.
                        if (goToSettings) {
                            ((BaseActivity) getActivity()).goToSystemSettings();
                        } else {
                            LocationHelper.INSTANCE.updateLocationPermission(getActivity(), false);
                        }
                    }
                });
        snackbar.show();
    }

    // PermissionsChecker.PermissionListener
    @Override
    public void onPermissionGranted(PermissionsChecker.PermissionType type) {
        if (type == PermissionsChecker.PermissionType.LOCATION) {

            // If the map is already up, only the my-location layer is turned on; otherwise the map
            // set-up runs now that it can use location.
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            } else {
                initMap();
            }
        }
    }

    // PermissionsChecker.PermissionListener
    @Override
    public void onPermissionResult(PermissionsChecker.PermissionType type, boolean deny) {
        if (type == PermissionsChecker.PermissionType.LOCATION) {
            // Uses the settings action, since after a permission result the user is sent to system
            // settings to change it.
            showLocationPermissionSnackbar(true, Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void onDisabled() {

    }

    @Override
    public void onPermissionRationale(PermissionsChecker.PermissionType type) {
        if (type == PermissionsChecker.PermissionType.LOCATION) {
            // Stays on screen until acted on, and its OK action asks for the permission again.
            showLocationPermissionSnackbar(false, Snackbar.LENGTH_INDEFINITE);
        }
    }

    @Override
    public void onTooSlow() {
        onFailure();
    }

    private void onLocationSelected(Location location) {
        // Broadcasts the new location first, then animates the map; the camera idle after the
        // animation does the marker refresh.
        applyLocation(location);

        invalidateOptionsMenu();
        moveToLocationId(location.getId());
    }

    private void onLocationIdChanged(String locationId) {
        // The location came in from outside through new parameters, so it is only stored locally,
        // not broadcast again.
        updateSearchLocation(locationId);

        invalidateOptionsMenu();
        moveToLocationId(locationId);
    }

    private void updateSearchLocation(String newLocationId) {
        locationId = newLocationId;
        // Replaces the search's location list with just this id and keeps locationId in step for
        // later comparisons.
        searchParameters = new SearchParametersFactory.Builder(searchParameters)
                .setLocationIds(Collections.singletonList(newLocationId))
                .build();
    }

    private void onLocateButtonClicked() {
        if (!PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)) {
            LocationHelper.INSTANCE.updateLocationPermission(getActivity(), false);
        } else if (!LocationService.getInstance().isProviderEnabled()) {
            // With the provider off, a settings dialog is shown under the tag that onClick
            // handles.
            LocationHelper.INSTANCE.createLocationSettingsDialog(LocationSearchFragment.class).show(getActivity(), getFragmentManager(), "LOCATION_SETTINGS_DIALOG");
        } else {
            waitingForLocation = true;
            // Only this path sets waitingForLocation, so the fix it returns moves the map through
            // resolveNearbyLocation.
            LocationService.getInstance().requestLocationForced(getActivity(), this, true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapSearchEvent mapSearchEvent) {
        // Results for any parameters other than the latest search are stale and dropped, since
        // searches are cancelled but may still deliver.
        if (!mapSearchEvent.getSearchParameters().equals(mapSearchParameters)) return;

        MapMarker marker = mapSearchEvent.getMarker();
        // A count of zero means the marker cell is now empty, so its marker is removed instead of
        // added.
        if (marker.count == 0) {
            mapMarkerManager.removeMarker(marker.markerGeohash);
        } else {
            mapMarkerManager.addMarker(mapSearchEvent.getMarker(), isDetailZoom(), selectedAdId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GeoHashSetHolder geoHashSetEvent) {
        // Drops every marker whose geohash is not in the set.
        mapMarkerManager.retainMarkers(geoHashSetEvent.getGeoHashes());
    }

    protected boolean isDetailZoom() {
        return zoomIndex >= 6;
    }

    private void setZoomIndex(int newIndex) {
        if (this.zoomIndex != newIndex) {
            // A change of geohash precision makes the old markers invalid, so the map and
            // selection are cleared before new markers arrive.
            resetMapState();
        }
        this.zoomIndex = newIndex;
    }

    private void animateCameraTo(LatLng geoPoint, float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(geoPoint, zoom));
    }

    private void fetchLocationAt(final LatLng latLng, final float zoom) {
        // The zoom is turned into a lookup level now, so the background task does not read the
        // camera.
        final int index = getZoomIndex(zoom);

        Runnable locationFetcher = new Runnable() {
            @Override
            public void run() {
                LocationManager lm = LocationManager.getOrCreateInstance();
                final Location location = lm.getNearestLocation(latLng.latitude, latLng.longitude, index);

                if (location != null && googleMap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only apply the result if the camera has not moved since the lookup started
                            if (googleMap.getCameraPosition().target.equals(latLng)) {
                                locationFuture = null;
                                // Broadcasts only when the nearest location differs from the
                                // current one.
                                if (!searchParameters.getLocationIds().get(0).equals(location.getId())) {
                                    applyLocation(location);
                                }
                            }
                        }
                    });
                }
            }
        };

        locationFuture = locationExecutor.submit(locationFetcher);
    }

    private void loadAdsForZoom(float zoom) {
        // Bounds are read before submitting, so the background search gets fixed values for this
        // view.
        final LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        mapSearchParameters = buildMapSearchParameters(searchParameters, zoom);

        // The precision doubles as the zoom index, so a change clears the map before the new
        // search runs.
        setZoomIndex(mapSearchParameters.markerGeohashPrecision);

        Runnable adsLoader = new Runnable() {
            @Override
            public void run() {
                if (googleMap != null) {
                    mapAdsLoader.search(mapSearchParameters, bounds.northeast, bounds.southwest);
                }
            }
        };
        searchFuture = searchExecutor.submit(adsLoader);
    }

    private MapSearchParameters buildMapSearchParameters(SearchParameters searchParameters, float zoom) {
        MapSearchParameters mapSearchParameters = new MapSearchParameters();
        // parseInt throws NumberFormatException if the category id is not numeric text.
        mapSearchParameters.categoryId = Integer.parseInt(searchParameters.getCategoryId());
        mapSearchParameters.keywords = searchParameters.getKeyword();
        mapSearchParameters.markerGeohashPrecision = getGeohashPrecision(zoom);
        return mapSearchParameters;
    }

    private void applyLocation(Location location) {
        updateSearchLocation(location.getId());
        SearchParametersBroadcaster.getInstance().setAndNotify(this, searchParameters);
    }

    private void refreshMapState() {
        if (zoomIndex == 0) {
            // Only filled when unset; later the index is kept up to date by setZoomIndex in
            // loadAdsForZoom.
            zoomIndex = getZoomIndex(googleMap.getCameraPosition().zoom);
        }

        // Cancels any running search and replaces the executor, so only the search for the current
        // view can add markers.
        cancelSearchAndShutdown();

        loadAdsForZoom(googleMap.getCameraPosition().zoom);
    }

    private void cancelPendingRequests() {
        cancelLocationFuture();
        cancelSearchAndShutdown();
    }

    private void cancelLocationFuture() {
        if (locationFuture != null) {
            locationFuture.cancel(true);
            locationFuture = null;
        }
    }

    private void cancelSearchAndShutdown() {
        if (searchFuture != null) {
            searchFuture.cancel(true);
            searchFuture = null;
        }
        if (searchExecutor != null) {
            // shutdownNow makes the executor refuse new work, so a fresh one is created right away
            // for the next search.
            searchExecutor.shutdownNow();
            searchExecutor = Executors.newSingleThreadExecutor();
        }
        // Also stops the loader itself, which may be running work not tied to the cancelled
        // future.
        mapAdsLoader.cancel();
    }

    @Override
    public void onFailure() {
        // The toast is skipped once the fragment has left its activity, since lookups can report
        // after that.
        if (isAdded()) {
            ViewUtils.showToast(R.string.SearchingForGPSLocationFailed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onLocation(final android.location.Location location) {
        if (location != null) {
            resolveNearbyLocation(location);
        } else {
            onFailure();
        }
    }

    private int getZoomIndex(float zoom) {
        // Returns the first index from 1 whose threshold is above the zoom, or the last index. For
        // example with thresholds 0, 5, 8, 11 a zoom of 9.5 gives 3, and 12 also gives 3.
        for (int i = 1; i < defaultZoomLevels.size(); i++) {
            if (zoom < defaultZoomLevels.get(i))
                return i;
        }

        return defaultZoomLevels.size() - 1;
    }

    private int getGeohashPrecision(float zoom) {
        List<Float> zoomLevels = getZoomLevels();
        for (int i = 1; i < zoomLevels.size(); i++) {
            if (zoom < zoomLevels.get(i)) {
                return i;
            }
        }

        // Unlike getZoomIndex, a zoom past every threshold returns the row size, one past the last
        // index; with four entries, zoom 12 gives 4.
        return zoomLevels.size();
    }

    @Override
    public void onSearchParametersChanged(SearchParameters parameters) {
        // Any in-flight work is for the old parameters and is stopped first.
        cancelPendingRequests();

        if (!locationId.equals(parameters.getLocationIds().get(0))) {
            onLocationIdChanged(parameters.getLocationIds().get(0));
        }

        // Markers from a different search are cleared before the new parameters are stored.
        if (!searchParameters.equals(parameters)) {
            resetMapState();
        }

        searchParameters = parameters;
        // Refreshes only when no location animation is pending and the category check passes; a
        // pending animation refreshes on its own camera idle.
        if (!locationSelected && CategoryManager.getInstance().isDescendantOf(searchParameters.getCategoryId())) {
            refreshMapState();
        }
    }

    private static final String TAG_LOCATION_SETTINGS_DIALOG = "LOCATION_SETTINGS_DIALOG";

    /**
     * Falls back to the configured default centre before the map is ready.
     */
    public LatLng getCurrentLatLng() {
        if (googleMap != null) {
            return googleMap.getCameraPosition().target;
        } else {
            return getDefaultLatLng();
        }
    }

    public float getCurrentZoom() {
        if (googleMap != null) {
            return googleMap.getCameraPosition().zoom;
        } else {
            // Before the map is ready the zoom comes from the location manager's current item,
            // using the same rules as zoomForLocation.
            return zoomForLocation(LocationManager.getOrCreateInstance().getCurrentItem());
        }
    }

    private void updateZoomDebugText() {
        float zoom = googleMap.getCameraPosition().zoom;
        if (AppSettingsManager.getInstance().isTestMode()) {
            debugZoomText.setText("Map zoom: " + zoom + "\nGeohash precision: " + getGeohashPrecision(zoom));
        }
    }

    @Override
    public void onClick(String TAG, int option, Bundle args) {

        if (TAG == null) return;

        // Handles the positive button of the location settings dialog by opening the system
        // location settings.
        switch (TAG) {
            case TAG_LOCATION_SETTINGS_DIALOG:
                switch (option) {
                    case Dialog.BUTTON_POSITIVE:
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        break;
                }
                break;
        }

    }

    private List<Float> getZoomLevels() {
        // The state option picks which row of the zoom table is used, so precision and marker
        // zooms follow it.
        return zoomLevelsPerState.get(new StateUtils().getMapZoomGeohashOption());
    }

    @Override
    public String gaPageName() {
        return "ResultsSearchMap";
    }
}

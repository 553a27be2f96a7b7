/*
 * Lets the user pick a search location and radius through a text search with suggestions, a map
 * whose zoom sets the distance and a GPS button, then hands the pick back to the calling activity.
 * Fragment arguments seed the starting location id and distance, and saved state overrides them
 * after recreation. Typed text goes to LocationSearchCache, whose callback fills the suggestions;
 * EventBus events from suggestions, the distance seek bar and the GPS row update locationId and
 * maxDistance and move the map, while user camera gestures feed back into maxDistance and a
 * background nearby-location lookup. Listeners added in onResume and onStart are removed in
 * onPause and onStop, so callbacks arrive only while the screen is shown.
 */
package com.ebay.app.search.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.cache.LocationSearchCache;
import com.ebay.app.common.location.LocationHelper;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.GeoUtils;
import com.ebay.app.common.utils.LocationService;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.common.utils.TextWatcherAdapter;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.app.permissions.PermissionsChecker.PermissionListener;
import com.ebay.app.permissions.PermissionsChecker.PermissionType;
import com.ebay.app.search.holders.GpsLocationRequestEvent;
import com.ebay.app.search.holders.LocationFilter;
import com.ebay.app.search.views.LocationSearchSuggestionsView;
import com.ebay.app.search.widgets.FullScreenLocationSearchEditText;
import com.ebay.app.search.widgets.LocationSearchMaxDistanceView;
import com.ebay.app.search.widgets.event.FlagState;
import com.ebay.app.search.widgets.event.ValueState;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.snackbar.Snackbar;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen location picker with a map, search suggestions and a distance selector.
 */
public class LocationSearchFragment extends BaseFragment implements LocationSearchCache.SearchCallback,
                                                                    LocationService.LocationCallback,
                                                                    PermissionListener {
    private final static String LOG_TAG = Logger.tagFor(LocationSearchFragment.class);

    private FullScreenLocationSearchEditText searchBar;
    private LocationSearchSuggestionsView suggestionsView;
    /**
     * Single worker thread for the nearby-location lookups started by camera pans; it is shut down
     * in onDestroy.
     */
    private ExecutorService  executor;
    /**
     * Pending lookup from searchSuggestionsAt, cancelled when a newer camera position arrives so
     * only the latest pan is resolved.
     */
    private Future lookupFuture;
    private LocationSearchMaxDistanceView distanceSeekBar;
    private View rootView;
    private ImageView circleMap;
    private View focusThiefView;

    private Ad ad;
    private String locationId;
    /**
     * Search radius in km, kept in step with the seek bar, the suggestions view and the map zoom;
     * buildRadiusBounds turns it into meters.
     */
    private double maxDistance;
    /**
     * Distance and location id exactly as passed in the arguments; onPrepareOptionsMenu compares
     * against them to decide whether Save is enabled.
     */
    private double originalDistance;
    private String originalLocationId;

    private GoogleMap googleMap = null;
    /**
     * Baseline for CameraChangeHandler, which compares each new camera position against it to
     * detect zoom and pan changes.
     */
    private CameraPosition lastCameraPosition;
    
    private Snackbar snackbar;
    /**
     * Set just before each programmatic camera animation so the resulting camera change is not
     * read as a user gesture; cleared after every camera change.
     */
    private boolean ignoreCameraMove;
    private GoogleMap.OnCameraChangeListener cameraChangeListener = new CameraChangeHandler();

    /**
     * Ratio between the search radius and the distance from the map center to a corner, used by
     * buildRadiusBounds and regionRadiusKm; 0.33 until computeMapProportion measures the map
     * frame.
     */
    private double mapProportion = 0.33f;
    /**
     * True until onResume first tracks analytics and starts map setup; saved in the instance state
     * so recreation does not repeat that.
     */
    private boolean firstPass = true;

    private Location nearestLocation;
    /**
     * True only between a user GPS request and the fix that answers it; the forced request in
     * onResume leaves it false, so its fix does not change the selection.
     */
    private boolean awaitingGpsFix = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read first and saved state second, so after recreation the saved id and
        // distance win, while the original values always come from the arguments.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            locationId = getArguments().getString("locationId");
            originalLocationId = getArguments().getString("locationId");

            // Without a "distance" argument both distances stay at 0.0.
            if(getArguments().getString("distance") != null)
            {
                try {
                    maxDistance = Double.parseDouble(getArguments().getString("distance"));
                    originalDistance = (Double.parseDouble(getArguments().getString("distance")));
                }
                catch (NumberFormatException e)
                {
                    // Unparseable text such as "abc" falls back to a zero distance.
                    maxDistance = 0;
                    originalDistance = 0;
                }
            }

            ad = new Ad();
            ad.setId(getArguments().getString("ID"));
            ad.setLocationId(locationId);
            ad.setAdType(getArguments().getString("type"));
            ad.setPriceValue(getArguments().getString("price"));
            ad.setPriceType(getArguments().getString("priceType"));
            ad.setCategoryId(getArguments().getString("categoryId"));
        }
        
        // Restores the user's in-progress choice; originalLocationId is not saved, so it still
        // reflects the arguments.
        if (savedInstanceState != null) {
            locationId = savedInstanceState.getString("mLocationId");
            maxDistance = savedInstanceState.getDouble("mMaxDistance");
            firstPass = savedInstanceState.getBoolean("mFirstPass");
        }

        // Neither arguments nor saved state gave an id, so the current location from
        // LocationManager is used.
        if (locationId == null) {
            // no location is set, fall back to the current one
            locationId = LocationManager.getOrCreateInstance().getCurrentId();
        }

        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.location_search_fragment, container, false);

        searchBar = rootView.findViewById(R.id.location_search_bar);
        searchBar.addTextWatcher(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // An invalid query clears the results and shows recent history instead; a valid
                // one goes to the cache, whose results come back through onSearchComplete.
                if (!searchBar.isValidQuery()) {
                    suggestionsView.clearSuggestions();
                    refreshSuggestions();
                } else {
                    LocationSearchCache.getInstance().search(searchBar.getText());
                }
            }
        });

        distanceSeekBar = rootView.findViewById(R.id.location_search_distance_seek_bar);

        circleMap = rootView.findViewById(R.id.circle_map);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circleMap.getLayoutParams();
        // The overlay circle's diameter is half the screen width, e.g. 1080 px gives 540 px, so
        // its radius is a quarter of the width, the same quarter-width distance
        // computeMapProportion measures on the map frame.
        layoutParams.width = layoutParams.height = (int)(getScreenWidth() * 0.5F);
        circleMap.setLayoutParams(layoutParams);

        // When this config value is false the seek bar is hidden and saveAndFinish leaves the
        // distance out of the result.
        if (!AppConfig.instanceOf().getLargeImageSizeValue()) {
            distanceSeekBar.setVisibility(View.GONE);
        }

        circleMap.setVisibility(View.VISIBLE);
        // Alpha 80 out of 255 keeps the circle translucent over the map.
        circleMap.getDrawable().setAlpha(80);
        suggestionsView = rootView.findViewById(R.id.location_search_suggestions_view);
        if (locationId != null) suggestionsView.setCurrentLocationIds(MiscUtils.toSingletonList(locationId));
        focusThiefView = rootView.findViewById(R.id.focus_thief);
        // Returning false leaves the touch unconsumed, so it still reaches other handlers after
        // the keyboard is hidden.
        focusThiefView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchBar.hideKeyboard();
                return false;
            }
        });

        // Must run after the seek bar and suggestions view are looked up, since setMaxDistance
        // writes to both.
        setMaxDistance(maxDistance);
        // Must come last, because setupMapFragment brings the overlay views found above in front
        // of the map.
        setupMapFragment();

        return rootView;
    }

    private float getScreenWidth()
    {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Creates the google map fragment programmatically and removes it again
     * when Google Play Services are not available.
     */
    private void setupMapFragment() {

        // The map fragment is looked up by its class-name tag, the same tag initMapAsync uses, so
        // a fragment kept across recreation is reused instead of added twice.
        FragmentManager fm = getChildFragmentManager();

        // Check to see if we have retained the fragment which handles asynchronous initialization of the map.
        SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentByTag(SupportMapFragment.class.getName());

        // If not retained (or first time running), we need to create and add it.
        if (fragment == null) {
            fragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.mapFrame, fragment, SupportMapFragment.class.getName());
            ft.commit();
        }

        // If Google Play Services aren't available we do not use the map fragment
        if (!GooglePlayServicesHelper.getInstance().isAvailable()) {
            // remove the map fragment
            fm.beginTransaction().hide(fragment)
                    .commit();
        }

        // Bring the overlay views in front of the map.
        circleMap.bringToFront();
        focusThiefView.bringToFront();
        suggestionsView.bringToFront();
    }

    @Override
    public void onResume() {
        // Each registration here has a matching removal in onPause or onStop; EventBus throws if a
        // subscriber registers twice, so the pairing matters.
        super.onResume();
        LocationSearchCache.getInstance().addSearchListener(this);

        EventBus.getDefault().register(this);
        
        if (PermissionsChecker.getInstance().hasPermission(PermissionType.LOCATION) 
                && LocationService.getInstance().isProviderEnabled() && isAdded()) {
            // A fix from this request ends in resolveNearestLocation, which applies it only if the
            // user has asked for GPS meanwhile.
            LocationService.getInstance().requestLocationForced(getActivity(), this, false, false);
        }

        // On the first pass, or while there is no map yet, set up the map; otherwise only
        // refresh the my-location layer of the existing map.
        if (firstPass || googleMap == null) {
            // Cleared before map setup so later resumes only refresh the my-location layer; the
            // googleMap null check retries setup when the map was not ready yet.
            firstPass = false;
            AnalyticsBuilder trackBuilder = new AnalyticsBuilder();

            trackBuilder.track("FullScreenLocationSearch");

            // Without location permission, ask for it.
            if (!PermissionsChecker.getInstance().hasPermission(PermissionType.LOCATION)) {
                // The outcome arrives through the PermissionListener callbacks registered in
                // onStart.
                LocationHelper.updateLocationPermission(getActivity(), true);
            }

            initMapAsync();
        } else {
            // Permission may have changed while the fragment was paused, so the layer is synced to
            // the current grant.
            if (PermissionsChecker.getInstance().hasPermission(PermissionType.LOCATION)) {
                googleMap.setMyLocationEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops suggestion, distance and GPS events while paused, as they would touch views and
        // the map.
        EventBus.getDefault().unregister(this);
        
        LocationSearchCache.getInstance().removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionsChecker.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PermissionsChecker.getInstance().removeListener(this);
        // Drops this fragment as location callback so a late fix does not reach a stopped screen.
        LocationService.getInstance().removeCallback(this);
        
        if (null != snackbar) {
            // Dismiss the snackbar if it's visible. It will be recreated if it's needed.
            snackbar.dismiss();
            snackbar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running nearby-location lookup and drops queued ones.
        executor.shutdownNow();
        if (googleMap != null) googleMap.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys read back in onCreate.
        savedInstanceState.putString("mLocationId", locationId);
        savedInstanceState.putDouble("mMaxDistance", maxDistance);
        savedInstanceState.putBoolean("mFirstPass", firstPass);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem menuItem = menu.findItem(R.id.done);

        if (menuItem != null) {
            //If we have not chosen a new location, don't enable the menu item
            if (((int)originalDistance)  == ((int)maxDistance) && (TextUtils.equals(originalLocationId,locationId))) {
                menuItem.setEnabled(false);
            } else {
                menuItem.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the "Save" action into the toolbar.
        menuInflater.inflate(R.menu.action_bar_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the "Save" option in the toolbar was tapped, save and finish.
        if (item.getItemId() == R.id.done) {
            saveAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Whether the location search box has the focus.
     */
    public boolean hasSearchFocus() {
        // False before onCreateView has assigned the search bar.
        return searchBar != null && searchBar.hasFocus();
    }

    public void clearSearchFocus() {
        if (searchBar != null) {
            searchBar.clearFocus();
        }
    }

    /**
     * Returns the selected location id and distance to the calling activity and finishes it.
     */
    private void saveAndFinish() {
        // The isAdded guard keeps getActivity non-null for the result and finish calls.
        if (isAdded()) {
            searchBar.clearFocus();

            Intent data = new Intent();
            Bundle bundle = new Bundle();
            // The id goes back as a one-element list under "locationId", while "distance" is the
            // truncated km value, e.g. 12.7 becomes "12".
            bundle.putStringArrayList("locationId", new ArrayList<String>(MiscUtils.toSingletonList(locationId)));

            if (AppConfig.instanceOf().getLargeImageSizeValue()) {
                bundle.putString("distance", String.valueOf((int)maxDistance));
            }
            
            data.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Initializes the map once it is ready, if Google Play Services are available.
     */
    private void initMapAsync() {
        // Does nothing without the tagged fragment or without Play Services; googleMap then stays
        // null and onResume tries again on its next pass.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag(SupportMapFragment.class.getName());
        
        if (mapFragment != null && GooglePlayServicesHelper.getInstance().isAvailable()) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    LocationSearchFragment.this.googleMap = googleMap;

                    // Enable the my-location layer only with location permission.
                    if (PermissionsChecker.getInstance().hasPermission(PermissionType.LOCATION)
                        && LocationSearchFragment.this.googleMap != null) {
                        LocationSearchFragment.this.googleMap.setMyLocationEnabled(true);
                    }

                    LocationSearchFragment.this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            requestGpsLocation();
                            // Returning true consumes the click, so the map's own centering is
                            // skipped and selection runs through requestGpsLocation.
                            return true;
                        }
                    });
                    LocationSearchFragment.this.googleMap.getUiSettings().setMapToolbarEnabled(false);

                    // Initialize the configurations when the view is ready.
                    LocationSearchFragment.this.rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            mapProportion = computeMapProportion();
                            moveToLocation();

                            // Delay setting the camera change listener so the initial move is not tracked.
                            LocationSearchFragment.this.rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lastCameraPosition = LocationSearchFragment.this.googleMap.getCameraPosition();
                                    LocationSearchFragment.this.googleMap.setOnCameraChangeListener(cameraChangeListener);
                                }
                            }, 250);
                        }
                    });
                }
            });
        }
    }

    /**
     * Requires googleMap to be set, which holds because it is only called from the map-ready
     * callback; coordinates 0,0 are treated as missing and the configured default center is used.
     */
    private void moveToLocation() {
        Location location = LocationManager.getOrCreateInstance().getItem(locationId);
        setLocationName(location);

        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            googleMap.moveCamera(buildRadiusBounds(
                    new LatLng(AppConfig.instanceOf().getLatitudeValue(), AppConfig.instanceOf().getLongitudeValue()),
                    maxDistance));
        } else {
            googleMap.moveCamera(buildRadiusBounds(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    maxDistance));
        }
    }

    private void setLocationName(Location location) {
        // Setting the text without triggering listeners keeps the text watcher from starting a
        // search for the location's own name.
        searchBar.setDefaultText(location.getName());
        searchBar.setTextWithoutTriggeringChangeListeners(location.getName());
    }

    /**
     * Nearby locations are fetched on a new thread and the first entry is taken as nearest; on the
     * UI thread it is applied only while awaitingGpsFix is set, which is cleared so a repeated fix
     * does not apply again.
     */
    private void resolveNearestLocation (final android.location.Location location) {
        if (location != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Location> list = new ArrayList<>();

                    list.addAll(LocationManager.getOrCreateInstance().getNearbyLocations(location.getLatitude(), location.getLongitude()));

                    if (list.size() > 0) {
                        nearestLocation = list.get(0);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nearestLocation != null && awaitingGpsFix) {
                                    awaitingGpsFix = false;
                                    applyLocation(nearestLocation);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFailure();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Animated counterpart of moveToLocation; without a map it does nothing, while locationId has
     * already been updated by the caller.
     */
    private void moveMapToSearchLocation() {
        if (googleMap != null) {
            Location location = LocationManager.getOrCreateInstance().getItem(locationId);
            LatLng searchedLocation = new LatLng(location.getLatitude(),
                    location.getLongitude());
            if (location.getLatitude() == 0 && location.getLongitude() == 0)
                moveCameraToRadius(
                        new LatLng(AppConfig.instanceOf().getLatitudeValue(), AppConfig.instanceOf().getLongitudeValue()),
                        this.maxDistance);
            else
                moveCameraToRadius(searchedLocation, this.maxDistance);
        }
    }

    /**
     * With showSettings the action opens system settings, otherwise OK asks for the permission
     * again; the snackbar is stored so onStop can dismiss it.
     */
    private void showPermissionSnackbar(final boolean showSettings, int duration) {
        String sField = String.format(getString(R.string.LocationPermissionEducation),
                getString(R.string.brand_name));
        snackbar = ViewUtils.makeSnackbar(rootView, sField, duration)
                .setAction(showSettings ? R.string.Settings : R.string.OK,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (showSettings) {
                                    ((BaseActivity) getActivity()).goToSystemSettings();
                                } else {
                                    LocationHelper.updateLocationPermission(getActivity(), false);
                                }
                            }
                        });
        snackbar.show();
    }

    @Override
    public void onPermissionGranted(PermissionType type) {
        if (type == PermissionType.LOCATION) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }

            initMapAsync();
        }
    }

    @Override
    public void onPermissionResult(PermissionType type, boolean result) {
        // Any location permission result shows the settings snackbar for a long duration.
        if (type == PermissionType.LOCATION) {
            showPermissionSnackbar(true, Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void onPermissionRationale(PermissionType type) {
        // The rationale case uses an indefinite snackbar whose OK action asks again.
        if (type == PermissionType.LOCATION) {
            showPermissionSnackbar(false, Snackbar.LENGTH_INDEFINITE);
        }
    }

    @Override
    public void onSearchComplete(final String query, final List<Location> results) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(searchBar.getText(), query)) {
                    suggestionsView.setSuggestions(results);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LocationFilter filter) {
        if (filter.getLocations() != null && !filter.getLocations().isEmpty()) {
            searchBar.hideKeyboard();
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    applyDistanceAndLocation(filter.getLocations().get(0), filter.getQuery());
                }
            });
        }
    }

    private void applyDistanceAndLocation(Location location, String distance) {
        // The distance must be numeric text, e.g. "25" gives 25.0 km; it is ignored when the seek
        // bar is hidden or the text is empty.
        if (AppConfig.instanceOf().getLargeImageSizeValue() && !TextUtils.isEmpty(distance)) {
            maxDistance = Double.valueOf(distance);
            setMaxDistance(maxDistance);
        }
        applyLocation(location);
    }

    private void applyLocation(Location location) {
        // The id is set first because moveMapToSearchLocation and the menu check both read
        // locationId.
        applyLocationId(location);
        invalidateOptionsMenu();
        setLocationName(location);
        moveMapToSearchLocation();
    }

    private void applyLocationId(Location location) {
        locationId = location.getId();
        // The id is split on commas here, e.g. "1,2" marks two ids as current, unlike the
        // single-id list used in onCreateView.
        if (suggestionsView != null) suggestionsView.setCurrentLocationIds(MiscUtils.splitCommaList(location.getId()));
    }

    /**
     * Asks for location permission if it is missing, otherwise requests a GPS fix.
     */
    private void requestGpsLocation()
    {
        // awaitingGpsFix is set before the request so that resolveNearestLocation applies the fix
        // that answers it.
        searchBar.hideKeyboard();
        
        if (!PermissionsChecker.getInstance().hasPermission(PermissionType.LOCATION)) {
            LocationHelper.updateLocationPermission(getActivity(), false);

        } else {
            awaitingGpsFix = true;
            ViewUtils.showToast(R.string.SearchingForGPSLocation, Toast.LENGTH_LONG);
            LocationService.getInstance().requestLocationForced(getActivity(), this, true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagState event) {
        if (event.getEnabled()) {
            suggestionsView.setVisibility(View.VISIBLE);
            refreshSuggestions();
        } else {
            suggestionsView.setVisibility(View.GONE);
        }
    }

    private void refreshSuggestions() {
        suggestionsView.setRecentLocations(LocationManager.getOrCreateInstance().getLocationHistory());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GpsLocationRequestEvent event) {
        requestGpsLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueState event) {
        // Seek bar moves resize the map around its current center, not the stored location;
        // moveCameraToRadius marks the animation as programmatic so it does not recompute the
        // distance.
        maxDistance = event.getValue();
        if (suggestionsView != null) suggestionsView.setCurrentMaxDistance(String.valueOf((int)event.getValue()));
        if (googleMap != null) animateToRadius(maxDistance);
    }

    private void animateToRadius(double maxDistance) {
        moveCameraToRadius(googleMap.getCameraPosition().target, maxDistance);
    }

    private void moveCameraToRadius(LatLng latLng, double maxDistance) {
        // The flag must be set before animating, so that the camera change this causes is skipped
        // by CameraChangeHandler.
        ignoreCameraMove = true;
        googleMap.animateCamera(buildRadiusBounds(latLng, maxDistance));
    }

    private CameraUpdate buildRadiusBounds(LatLng center, double maxDistance) {
        // A zero distance is treated as 1 km. The corners lie radius/mapProportion meters from the
        // center, passing 45 and 225 as the direction, e.g. 10 km with proportion 0.33 gives about
        // 30.3 km to each corner, and padding is 0.
        if (maxDistance == 0) maxDistance = 1d;
        double radius = maxDistance * 1000;
        LatLng northEast = GeoUtils.destinationPoint(center, radius / mapProportion, 45);
        LatLng southWest = GeoUtils.destinationPoint(center, radius / mapProportion, 225);
        LatLngBounds bounds = new LatLngBounds(southWest, northEast);
        return CameraUpdateFactory.newLatLngBounds(bounds, 0);
    }

    /**
     * @return a quarter of the map width divided by half of the map diagonal.
     */
    private double computeMapProportion() {
        // With a 1080 x 1600 frame: half width 540, half height 800, quarter width 270, half
        // diagonal about 965.2, so the proportion is about 0.28. Heights and widths are halved in
        // integer arithmetic, so 1081 gives 540.
        View mapFrame = rootView.findViewById(R.id.mapFrame);
        // Falls back to the default when the map frame is absent.
        if (mapFrame == null) return 0.33f;

        double halfHeight = mapFrame.getHeight() / 2;
        double halfWidth = mapFrame.getWidth() / 2;
        double mapToRightDistance = halfWidth / 2;
        double mapToDiagonalDistance = Math.sqrt(Math.pow(halfWidth, 2) + Math.pow(halfHeight, 2));
        double proportion = mapToRightDistance / mapToDiagonalDistance;

        Logger.logDebug(LOG_TAG, "Proportion: " + proportion);

        return mapToRightDistance / mapToDiagonalDistance;
    }

    /**
     * Returns the radius of the visible region in km.
     */
    public double regionRadiusKm(VisibleRegion region) {
        // Inverse of buildRadiusBounds: the distance from the bounds center to the southwest
        // latitude at the far-left longitude, scaled by mapProportion and converted from meters to
        // km.
        double horizontalDistance = GeoUtils.distanceMeters(region.latLngBounds.getCenter(), new LatLng(region.latLngBounds.southwest.latitude, region.farLeft.longitude));
        return (horizontalDistance * mapProportion) / 1000;
    }

    private void searchSuggestionsAt(final LatLng latLng) {
        // Cancelling with interruption stops the older lookup, so at most one runs on the single
        // worker.
        if (lookupFuture != null) {
            lookupFuture.cancel(true);
            lookupFuture = null;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final List<Location> list = LocationManager.getOrCreateInstance().getNearbyLocations(latLng.latitude, latLng.longitude);
                if (list != null && list.size() > 0) {
                    if (googleMap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result applies only while the camera is still at the
                                // searched position, so a lookup overtaken by another pan is
                                // dropped; the name and id are set without moving the map.
                                if (googleMap.getCameraPosition().target.equals(latLng)) {
                                    lookupFuture = null;
                                    setLocationName(list.get(0));
                                    applyLocationId(list.get(0));
                                    invalidateOptionsMenu();
                                }
                            }
                        });
                    }
                }
            }
        };
        lookupFuture = executor.submit(task);
    }
    
    private void setMaxDistance(double maxDistance) {
        // The suggestions view gets the truncated value, e.g. 7.9 shows as "7".
        distanceSeekBar.setSeekBarDistance(maxDistance);
        this.suggestionsView.setCurrentMaxDistance(String.valueOf((int)maxDistance));
    }

    @Override
    public void onClick(String dialogTag, int which, Bundle args) {
        if (dialogTag == null) {
            return;
        }
        switch (dialogTag) {
            case "LOCATION_SETTINGS_DIALOG":
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            break;
            default:
        }
    }

    @Override
    public void onDisabled() {
        ViewUtils.showToast(R.string.location_services_disabled, Toast.LENGTH_LONG);
    }

    @Override
    public void onTooSlow() {
        onFailure();
    }

    @Override
    public void onLocation(android.location.Location location) {
        if (location != null) {
            resolveNearestLocation(location);
        } else {
            onFailure();
        }
    }

    @Override
    public void onFailure() {
        // Location callbacks can arrive after the fragment is detached, so the toast is shown only
        // while added.
        if (isAdded()) {
            ViewUtils.showToast(R.string.SearchingForGPSLocationFailed, Toast.LENGTH_LONG);
        }
    }

    /**
     * Updates the distance and the suggested location when the user moves or zooms the map.
     */
    private class CameraChangeHandler implements GoogleMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition position) {
            if (!ignoreCameraMove) {
                if (lastCameraPosition != null) {
                    // If zoom has changed
                    if (Math.abs(position.zoom - lastCameraPosition.zoom) > 0.001f) {

                        // Force max zoom
                        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
                        double radius = regionRadiusKm(visibleRegion);

                        // The radius is capped at 200 km, e.g. zooming out to 350 km snaps back to
                        // 200 km; that animation sets ignoreCameraMove, so its own camera change
                        // is skipped.
                        if (radius > 200.0) {
                            radius = 200.0;
                            moveCameraToRadius(position.target, radius);
                        }

                        maxDistance = radius;
                        setMaxDistance(maxDistance);
                    }

                    // Search if we are at least one reasonable distance away from last search
                    if (Math.abs(position.target.latitude - lastCameraPosition.target.latitude) > 0.001f
                            || Math.abs(position.target.longitude - lastCameraPosition.target.longitude) > 0.001f) {
                        searchSuggestionsAt(position.target);
                    }
                }
            }

            // The baseline is updated even for skipped moves, so the next gesture is compared with
            // where the programmatic move ended.
            lastCameraPosition = position;
            ignoreCameraMove = false;
            invalidateOptionsMenu();
        }
    }
}

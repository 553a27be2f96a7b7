/*
 * Shows the latitude and longitude from its arguments on an embedded Google map, centred at zoom
 * 15 with a 400 metre circle, and closes its activity when the Done menu item is chosen.
 * onCreateView adds the child SupportMapFragment. onResume on the first pass asks that fragment
 * for the map asynchronously, and onMapReady configures the controls and posts the camera move to
 * the root view. On later resumes with a map, only the my-location layer is switched to match the
 * current location permission. firstPass is kept in the saved instance state.
 */
package com.ebay.app.search.results;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.core.logging.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * A fragment that shows a location on a map.
 */
public class LocationMapFragment extends BaseFragment {
    private static final String TAG = Logger.tagFor(LocationMapFragment.class);

    /**
     * Alpha 77 of 255. ANDed with an opaque primary colour, it keeps the colour's RGB values and
     * gives alpha 77.
     */
    private static final int TRANSLUCENT_WHITE = Color.argb(77, 255, 255, 255);

    private boolean firstPass = true;
    private GoogleMap map = null;
    private View rootView;
    private LatLng location;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getDouble returns 0.0 for a missing key. Without arguments, location stays
            // null, so no camera move or circle happens.
            location = new LatLng(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"));
        }
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            firstPass = savedInstanceState.getBoolean("mFirstPass");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_address_location_fragment, container, false);
        setupMapFragment();
        return rootView;
    }

    private void setupMapFragment() {
        FragmentManager fm = getChildFragmentManager();
        // The map fragment is looked up by its class-name tag first, so one already held by the
        // child manager is reused rather than added again.
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentByTag(SupportMapFragment.class.getName());
        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.mapFrame, supportMapFragment, SupportMapFragment.class.getName());
            ft.commit();
        }
        // Without Play Services, the map fragment is hidden and initMap never requests a map.
        if (!GooglePlayServicesHelper.getInstance().isAvailable()) {
            // Without Play Services the map fragment is not used
            fm.beginTransaction().hide(supportMapFragment).commit();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Update the map's location setting to match the location permission
        if (!firstPass && map != null) {
            if (PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)) {
                map.setMyLocationEnabled(true);
            } else {
                map.setMyLocationEnabled(false);
            }
        } else {
            // On the first pass, or without a map yet, load the map
            firstPass = false;
            // Also reached whenever map is still null, so the map is requested again on each
            // resume until it arrives.
            initMap();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // map is set only from onMapReady, so it is null if the map never loaded.
        if (map != null) {
            // Release the location button listener
            map.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remember whether the first pass has already happened
        outState.putBoolean("mFirstPass", firstPass);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem doneButton = menu.findItem(R.id.done);
        if (doneButton != null) {
            doneButton.setEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_done, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.done) {
            finishIfAdded();
        }
        // Returns the superclass result even for Done.
        return super.onOptionsItemSelected(item);
    }

    private void finishIfAdded() {
        if (isAdded()) {
            getActivity().finish();
        }
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName());
        // Without Play Services, no map is requested, so map stays null and onResume keeps taking
        // the load branch.
        if (mapFragment != null && GooglePlayServicesHelper.getInstance().isAvailable()) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    if (map != null) {
                        // Only with the location permission
                        if (PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)) {
                            if (map != null) {
                                map.setMyLocationEnabled(true);
                            }
                        }

                        map.getUiSettings().setMapToolbarEnabled(false);
                        map.getUiSettings().setRotateGesturesEnabled(false);
                        map.getUiSettings().setCompassEnabled(false);

                        // The post runs the camera move later on the UI thread, after the current
                        // message.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                moveCameraToLocation();
                            }
                        });
                    }
                }
            });
        }
    }

    private void moveCameraToLocation() {
        if (location != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
            drawRadiusCircle();
        }
    }

    private void drawRadiusCircle() {
        if (location != null) {
            // The 1 dp stroke is converted to pixels for the current screen density.
            map.addCircle(new CircleOptions()
                            .strokeWidth((float) ViewUtils.dpToPx(1, getResources())) // In screen pixels
                            .strokeColor(getColor(R.color.primaryDark))
                            .fillColor(getColor(R.color.primary) & TRANSLUCENT_WHITE)
                            .center(location)
                            // Radius in meters
                            .radius(400.0)
            );
        }
    }
}

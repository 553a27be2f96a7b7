/*
 * Looks up the location nearest a device position and may make it the user's search location.
 * loadNearby builds a coordinate cache key and a deferred API call and passes both to the
 * inherited IdentityRepository load, whose result goes through normalize before onLoaded or
 * onError posts a LocationHolder event. normalize chooses between the fetched location and
 * LocationManager's current item, and switches the selection to the nearby location only while the
 * selection is still the default.
 */
package com.ebay.app.common.location;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.location.event.LocationHolder;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.IdentityRepository;
import com.ebay.app.common.utils.MiscUtils;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class NearbyLocationLoader extends IdentityRepository<Location> {
    private static final Object lock = new Object();
    private static NearbyLocationLoader instance;

    private final ApiService api;

    private LocationManager manager;
    private Location lastLocation;

    NearbyLocationLoader(ApiService api, LocationManager manager) {
        super();
        this.api = api;
        this.manager = manager;
        lastLocation = this.manager.getCurrentItem();
    }

    private NearbyLocationLoader() {
        this(ApiRepositoryImpl.getDefault(), LocationManager.getOrCreateInstance());
    }

    public static NearbyLocationLoader getInstance() {
        // The static lock makes creation happen once even with concurrent callers.
        synchronized (lock) {
            if (instance == null) {
                instance = new NearbyLocationLoader();
            }
        }

        return instance;
    }

    public void loadNearby(double latitude, double longitude) {
        // Keys look like "1.5:2.0" for latitude 1.5 and longitude 2.0, so each distinct coordinate
        // pair gets its own cache entry.
        String cacheKey = formatCoordinates(latitude, longitude);
        Callable<Call<Location>> request = createRequest(latitude, longitude);
        load(cacheKey, request);
    }

    @Override
    protected Location normalize(Location data) {
        // resolveSelection accepts null and returns the current item, so calling it before the
        // null check does not fail.
        Location nearbyLocation = resolveSelection(data);

        if (data == null) {
            // An empty result falls back to the current location and leaves the selection
            // untouched.
            return manager.getCurrentItem();
        } else {
            if (shouldUpdateSelection(nearbyLocation)) {
                // update the current selected id.
                manager.setSelectedLocationIds(MiscUtils.splitCommaList(nearbyLocation.getId()));
                lastLocation = nearbyLocation;
            }
        }

        return nearbyLocation;
    }

    @Override
    protected void onLoaded(String cacheKey, Location data) {
        EventBus.getDefault().post(new LocationHolder(data));
    }

    @Override
    protected void onError(String cacheKey, ApiError error) {
        // Errors post a holder with null so subscribers still get an answer.
        EventBus.getDefault().post(new LocationHolder(null));
    }

    private Callable<Call<Location>> createRequest(final double latitude, final double longitude) {
        // The call is wrapped in a Callable so it is created only when load asks for it.
        return new Callable<Call<Location>>() {
            @Override
            public Call<Location> call() {
                return api.findLocationsNear(latitude, longitude, 0);
            }
        };
    }

    private boolean shouldUpdateSelection(Location location) {
        // Requires at least one selected id; the selection changes only when the first selected id
        // still equals the default id and the nearby location differs, so any other selection is
        // kept.
        String currentLocationId = manager.getSelectedLocationIds().get(0);
        return !location.getId().equals(currentLocationId) && currentLocationId.equals(manager.getDefaultLocationId());
    }

    /**
     * Compare the data with current location, if same or first time select current location
     * if different then use data
     *
     * @param data http result of near by location api
     * @return actual location selected
     */
    private Location resolveSelection(Location data) {
        Location currentLocation = manager.getCurrentItem();

        Location result = currentLocation;
        if (data != null) {
            // For example, current "X" and data "X" with children "X" and "Y" gives "Y", while
            // current "X" and data "Z" gives "Z".
            if (!data.getId().equals(currentLocation.getId())) {
                result = data;
            } else {
                // data and current location are same, so take the second child when the first child is the current location
                if (data.getChildren().size() > 1 && (data.getChildren().get(0).getId().equals(
                        currentLocation.getId()))) {
                    result = data.getChildren().get(1);
                }
            }
        }

        return result;
    }

    private String formatCoordinates(double latitude, double longitude) {
        StringBuilder sb = new StringBuilder();
        sb.append(latitude).append(":").append(longitude);

        return sb.toString();
    }
}

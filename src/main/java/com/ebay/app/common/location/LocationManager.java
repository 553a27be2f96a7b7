/*
 * Holds the app's location tree in a HierarchicalRepository, loaded through LocationFetcher,
 * cached on disk by LocationRepository and worked on by a single-thread executor, and tracks which
 * locations the user searches in through StateUtils. A loaded tree is accepted only when its first
 * child has a name and an id; otherwise the ALL_LOCATION placeholder is the default. Selection
 * changes are written to preferences, added to the recent history and posted as a sticky
 * LocationListsHolder event. Geolocation results go to NearbyLocationLoader, which may in turn
 * change the selection here. A shared instance is built lazily and dropped by clear().
 */
package com.ebay.app.common.location;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.cache.LocationSearchCache;
import com.ebay.app.common.location.event.LocationListsHolder;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.profile.HierarchicalRepository;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DbThreadGuard;
import com.ebay.app.common.utils.LocationService;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.core.logging.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class LocationManager extends HierarchicalRepository<Location> {
    /**
     * Placeholder root returned by fetchDefault; its id comes from config.getPaymentDecimal(), the
     * same value getDefaultLocationId returns, its label is the AllLocation string formatted with
     * the app name, and its coordinates are 0, 0.
     */
    public static final Location ALL_LOCATION = new Location(null, AppConfig.instanceOf().getPaymentDecimal(), String.format(AppInstance.getInstance().getString(R.string.AllLocation),
            AppInstance.getInstance().getString(R.string.app_name)), "", 0, 0);

    private static final String logTag = LocationManager.class.getSimpleName();
    private final AppConfig config;

    private LocationService geolocation;
    private final StateUtils locationPrefs;
    private final LocationSearchCache locationCache;

    private static LocationManager instance;

    @Override
    protected boolean accept(Location data) {
        return isValidLocation(data);
    }

    @Override
    protected Location fetchDefault() {
        return getAllLocation();
    }

    /**
     * Package-private so each collaborator can be injected; geolocation may be null and is then
     * looked up on the first geolocation request.
     */
    LocationManager(LocationRepository cache, Executor executor, AppConfig appConfig, LocationService geolocation,
                     StateUtils stateUtils, LocationFetcher fetcher, LocationSearchCache locationCache) {
        super(cache, executor, fetcher);
        this.config = appConfig;
        this.geolocation = geolocation;
        this.locationPrefs = stateUtils;
        this.locationCache = locationCache;
    }

    private LocationManager() {
        // Wires the production collaborators, with a single-thread executor so repository tasks
        // run one after another.
        this(new LocationRepository(), Executors.newSingleThreadExecutor(), AppConfig.instanceOf(), null, new StateUtils(), new LocationFetcher(), LocationSearchCache.getInstance());
    }

    @Override
    protected boolean shouldCopyItems() {
        return config.getLocationLabel();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; getInstance and
     * getCurrentLocationId both delegate here.
     */
    public synchronized static LocationManager getOrCreateInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }

        return instance;
    }

    public static LocationManager getInstance() {
        return getOrCreateInstance();
    }

    public static String getCurrentLocationId() {
        return getOrCreateInstance().getCurrentId();
    }

    protected Location getAllLocation() {
        return ALL_LOCATION;
    }

    protected boolean isValidLocation(Location loc) {
        // Only the first child is checked, so later children with empty names still pass; an empty
        // child list fails.
        return loc.getChildren().size() != 0
                && !TextUtils.isEmpty(loc.getChildren().get(0).getName())
                && !TextUtils.isEmpty(loc.getChildren().get(0).getId());
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    public void clear() {
        super.clear();
        // Dropping the static reference makes the next getOrCreateInstance build a new manager
        // with new collaborators.
        instance = null;
    }

    @Override
    protected void onItemsChanged() {
        locationCache.onLocationManagerChanged(this);
    }

    /** Same as getItem. */
    public Location getLocation(String id) {
        return getItem(id);
    }

    /** Same as getItem. */
    public Location getLocationById(String id) {
        return getItem(id);
    }

    /** Same as getSelectedLocationIds: the ids of the selected locations. */
    public List<String> getLocationIds() {
        return getSelectedLocationIds();
    }

    /** Same as getSelectedLocationIds: the ids of the locations the user searches in. */
    public List<String> getCurrentSearchLocationIds() {
        return getSelectedLocationIds();
    }

    /** Same as resolveId. */
    public String resolveLocationId(String id) {
        return resolveId(id);
    }

    public int getLocationCount() {
        return getItemCount();
    }

    /** Same as getSelectedLocationsOrCurrent: the selected locations. */
    public List<Location> getSelectedLocations() {
        return getSelectedLocationsOrCurrent();
    }

    public List<Location> getNearbyLocations(double latitude, double longitude) {
        DbThreadGuard.checkNotOnMainThread();

        // includeUnconstrained false drops locations whose coordinates are both 0, and a null
        // level admits every level; the nearest-first list is then cut to at most ten entries.
        List<Location> locations = filterAndSortLocations(latitude, longitude, getItemsById().values(), false, null);
        return locations.size() < 10 ? locations : locations.subList(0, 10);
    }

    public Location getNearestLocation(double latitude, double longitude, int locationLevel) {
        DbThreadGuard.checkNotOnMainThread();

        List<Location> locations = filterAndSortLocations(latitude, longitude, getItemsById().values(), false, locationLevel);
        // Returns null when no loaded location passes the filters at the requested level.
        return locations.size() > 0 ? locations.get(0) : null;
    }

    public List<Location> filterAndSortLocations(double latitude, double longitude, Collection<Location> children, boolean includeUnconstrained, Integer locationLevel) {
        DbThreadGuard.checkNotOnMainThread();

        // Each candidate is paired with its squared distance so the sort orders by it without
        // recomputing.
        List<Pair<Double, Location>> sortedLocations = new ArrayList<>();
        for (Location location : children) {
            // When relisting is allowed, every location whose tree depth is not 1 is excluded;
            // otherwise depth plays no part.
            boolean isNotUnlistedAndRelistAllowed = config.isRelistAllowed() && location.getTreeDepth() != 1;
            boolean isCorrectLevel = (locationLevel == null || location.getLocationLevel() == locationLevel);
            // Coordinates of exactly 0, 0 are read as absent, and such locations are kept only
            // when includeUnconstrained is true.
            boolean isLatLongLocation = !(location.getLongitude() == 0 && location.getLatitude() == 0) || includeUnconstrained;

            if ((!isNotUnlistedAndRelistAllowed && isCorrectLevel && isLatLongLocation)) {
                sortedLocations.add(new Pair<>(distanceSquared(location, latitude, longitude), location));
            }
        }

        // Ascending by squared distance, so the closest location comes first; Collections.sort is
        // stable, so equal distances keep their input order.
        Collections.sort(sortedLocations, new Comparator<Pair<Double, Location>>() {
            @Override
            public int compare(Pair<Double, Location> lhs, Pair<Double, Location> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });

        List<Location> result = new ArrayList<>(sortedLocations.size());
        for (int i = 0; i < sortedLocations.size(); i++) {
            result.add(sortedLocations.get(i).second);
        }

        return result;
    }

    /**
     * Ranks by a flat squared difference in degrees, wrapping longitude so the shorter way round
     * is used; a location at latitude 10, longitude 179 against a query at 11, -179 gives a
     * longitude gap of min(358, 2) = 2 and a result of 1 + 4 = 5. The value only orders candidates
     * and is not a distance in kilometres.
     */
    private Double distanceSquared(Location location, double latitude, double longitude) {
        return Math.pow(location.getLatitude() - latitude, 2) +
                Math.pow(Math.min(Math.abs(location.getLongitude() - longitude),
                        Math.abs(360 - Math.abs(location.getLongitude() - longitude))), 2);
    }

    public List<Location> getSelectedLocationsOrCurrent() {
        List<String> childItems = getSelectedLocationIds();

        List<Location> selectedChildren = getItems(childItems);
        // When none of the selected ids resolve to loaded locations, a single entry for the
        // current location id is added instead.
        if (selectedChildren.isEmpty()) {
            selectedChildren.add(getItem(getCurrentLocationId()));
        }

        return selectedChildren;
    }

    public void setSelectedLocationIds(List<String> locationIds) {
        saveSelectedLocations(locationIds, locationPrefs.getSearchDistance());
    }

    public void saveSelectedLocations(List<String> locationIds, String distance) {
        // Compares against the stored search ids, or the repository's current ids when none are
        // stored yet.
        List<String> prevList = locationPrefs.getSearchLocationIds() != null ? locationPrefs.getSearchLocationIds() :
                getOrCreateInstance().getCurrentIds();

        // only update if there is new selection
        if (!prevList.equals(locationIds)) {
            // Preferences are written before the sticky event is posted, so subscribers reading
            // getSelectedLocationIds see the new ids; the event gets the new locations as its
            // first argument and the previous ones as its second.
            locationPrefs.setSearchLocationIds(locationIds);
            locationPrefs.addRecentLocation(locationIds, distance);
            EventBus.getDefault().postSticky(new LocationListsHolder(getItems(locationIds), getItems(prevList)));
        }
    }

    public String getSelectedLocationIdCsv() {
        return TextUtils.join(",", getSelectedLocationIds());
    }

    public List<String> getSelectedLocationIds() {
        List<String> searchIds = locationPrefs.getSearchLocationIds();

        // With no stored ids or an empty stored list, the result is the default id passed through
        // MiscUtils.splitCommaList.
        return searchIds == null || searchIds.isEmpty() ? MiscUtils.splitCommaList(getDefaultLocationId()) : searchIds;
    }

    private List<String> getSelectedNames() {
        // Each selected id must resolve through getItem, since the name is read from the returned
        // location.
        List<String> selectedNames = new ArrayList<>();
        List<String> ids = getSelectedLocationIds();
        // Names follow the order of getSelectedLocationIds().
        for (String id : ids)
            selectedNames.add(getItem(id).getName());

        return selectedNames;
    }

    public String getSelectedNamesCommaSeparated() {
        // Separator is ", " here and a single space in getSelectedNamesSpaceSeparated.
        return TextUtils.join(", ", getSelectedNames());
    }

    public String getSelectedNamesSpaceSeparated() {
        return TextUtils.join(" ", getSelectedNames());
    }

    public void requestGeolocation() {
        if (geolocation == null) {
            geolocation = LocationService.getInstance();
        }

        // Results arrive on locationUpdateListener, which starts a nearby lookup when a position
        // is found.
        geolocation.requestLocation(null, locationUpdateListener, false, false);
    }

    public void requestFallbackGeolocation() {
        if (geolocation == null) {
            geolocation = LocationService.getInstance();
        }

        // The fallback listener only logs, so this request never starts a nearby lookup.
        geolocation.requestLocation(null, fallbackListener, false, false);
    }

    public List<Pair<List<Location>, String>> getLocationHistory() {
        // Each recent entry pairs a list of ids with the string saved beside it by
        // addRecentLocation; the ids are resolved to locations and the string is passed through
        // unchanged.
        List<Pair<List<String>, String>> recentLocations = locationPrefs.getRecentLocations();
        List<Pair<List<Location>, String>> result = new ArrayList<>();

        for (Pair<List<String>, String> recent : recentLocations) {
            result.add(new Pair<>(getItems(recent.first), recent.second));
        }

        return result;
    }

    @Override
    protected void onCurrentChanged() {
        // Applies config's coordinate overrides to each mapped location except the current item;
        // each id in the map must resolve to a loaded location, since the override is called on
        // the result.
        for (Map.Entry<String, LatLng> entry : config.getLatLngMap().entrySet()) {
            Location location = getItem(entry.getKey());
            if (location != getCurrentItem()) {
                location.overrideLatLongForLocation(entry.getValue().latitude, entry.getValue().longitude);
            }
        }

        // Runs after the loop, so the special-offer coordinates from config apply to the current
        // item alone.
        if (config.isSpecialOffer()) {
            getCurrentItem().overrideLatLongForLocation(config.getLatitudeValue(), config.getLongitudeValue());
        }
    }

    public String getDefaultLocationId() {
        return config.getPaymentDecimal();
    }

    /**
     * Base callback that only logs each geolocation outcome; both listener fields below extend it.
     */
    class GeolocationCallback implements LocationService.LocationCallback {
        @Override
        public void onDisabled() {
            Logger.logWarning(logTag, "geolocationDisabled returned from Geolocation.");
        }

        @Override
        public void onTooSlow() {
            Logger.logWarning(logTag, "geolocationTooSlow returned from Geolocation.");
        }

        @Override
        public void onLocation(android.location.Location location) {
            if (location == null) {
                Logger.logWarning(logTag, "No location found, will request before user searches.");
            } else {
                Logger.logWarning(logTag, "Location found.");
            }
        }

        @Override
        public void onFailure() {
            Logger.logError(logTag, "geolocationError returned from Geolocation.");
        }
    }

    /**
     * Adds to the logging callback by handing a found position to NearbyLocationLoader, which
     * resolves the nearby location and may select it.
     */
    private GeolocationCallback locationUpdateListener = new GeolocationCallback() {
        @Override
        public void onLocation(android.location.Location location) {
            super.onLocation(location);
            if (location != null) {
                NearbyLocationLoader.getInstance().loadNearby(location.getLatitude(), location.getLongitude());
            }
        }
    };

    private GeolocationCallback fallbackListener = new GeolocationCallback() {
    };
}

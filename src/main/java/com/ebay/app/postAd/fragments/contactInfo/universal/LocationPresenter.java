/*
 * Drives a universal location picker through a map-state machine and a LocationView. Results flow
 * into a PostAdLocationManager store that is later written to the ad. initializeLocation seeds the
 * store from the ad and picks an initial map state. Typed text enters through onUserEnteredAddress
 * and is sent to the view to geocode. Map drags go through onCameraMoveStartedByUser and
 * onCameraMoveEnded to a reverse geocode. Each Address result goes to onGeocodeResult, which
 * updates the store and view according to the current map state. The location id is resolved
 * afterwards, either from a nearby lookup (onLocationResult) or from locality suggestions.
 * Precision and the ad's category together give a LocationViewState, which decides what
 * isLocationValid and validateLocation require.
 */
package com.ebay.app.postAd.fragments.contactInfo.universal;

import static com.ebay.app.postAd.utils.LocationViewState.FUZZY_WITHOUT_POSTAL;
import static com.ebay.app.postAd.utils.LocationViewState.FUZZY_WITH_POSTAL;
import static com.ebay.app.postAd.utils.LocationViewState.PRECISE_WITHOUT_POSTAL;
import static com.ebay.app.postAd.utils.LocationViewState.PRECISE_WITH_POSTAL;

import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.NearbyLocationLoader;
import com.ebay.app.common.location.LocationSuggestionRepository;
import com.ebay.app.common.location.event.LocationHolder;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.location.models.LocationSuggestion;
import com.ebay.app.common.location.models.LocationSuggestionList;
import com.ebay.app.common.location.models.LocationSuggestionType;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.postAd.events.StringValueEvent;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.transmission.PostAdAnalytics;
import com.ebay.app.postAd.utils.LocationViewState;
import com.ebay.app.postAd.utils.PostAdLocationManager;
import com.ebay.app.postAd.utils.UniversalLocationMapState;
import com.ebay.core.logging.Logger;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class LocationPresenter {

    private static final String TAG = Logger.tagFor(LocationPresenter.class);

    @SuppressWarnings("PMD.SingularField") private LocationView view;
    private Ad ad;
    private PostAdAnalytics adTransmitter;
    private AppConfig appConfig;

    private LocationSuggestionRepository locationManager;
    private CompositeDisposable disposables;
    private UniversalLocationMapState mapState;
    /**
     * The suggestion is read when a geocode result arrives in the SUGGESTED state, and applyLatLng
     * resets it to null. While it is null, isNewKeyword treats every keyword as new.
     */
    private LocationSuggestion selectedSuggestion;
    private boolean isPrecise;
    /**
     * This is a one-shot flag. markPendingSave sets it, and the next user-entered address consumes
     * it to send the manual-entry event once.
     */
    private boolean pendingSave;
    /**
     * markMapMoved sets this flag and every onCameraMoveEnded clears it, so one mark affects only
     * the next move end in the USER_ENTRY or INITIAL_PREFILL state.
     */
    private boolean mapMovePending = false;
    /**
     * The store accumulates the location id, postal code, address string and coordinates until
     * applyLocationToAd copies them into the ad.
     */
    private PostAdLocationManager locationStore;

    protected LocationPresenter(LocationView view, Ad ad, PostAdAnalytics adTransmitter, AppConfig appConfig, LocationSuggestionRepository locationManager) {
        mapState = UniversalLocationMapState.INITIAL_EMPTY;
        disposables = new CompositeDisposable();

        this.view = view;
        this.ad = ad;
        this.adTransmitter = adTransmitter;
        this.appConfig = appConfig;
        this.locationManager = locationManager;

        locationStore = new PostAdLocationManager();
    }

    /**
     * This constructor takes the config and suggestion repository from their shared instances; the
     * other constructor accepts them directly.
     */
    LocationPresenter(LocationView view, Ad ad, PostAdAnalytics adTransmitter) {
        this(view, ad, adTransmitter, AppConfig.instanceOf(), LocationSuggestionRepository.getInstance());
    }

    public void clear() {}

    public void dispose() {
        // clear() disposes the running lookups but leaves the CompositeDisposable usable, so later
        // locality lookups can still be added.
        disposables.clear();
    }

    void setPrecise(boolean isPrecise) {
        this.isPrecise = isPrecise;
        // The view and the store both receive the recomputed state. The state also depends on the
        // ad's category, not only on the isPrecise flag.
        view.setLocationViewState(getLocationViewState());
        locationStore.setViewState(getLocationViewState());
    }

    void setSelectedSuggestion(LocationSuggestion suggestion) {
        this.selectedSuggestion = suggestion;
    }

    void markPendingSave() {
        this.pendingSave = true;
    }

    void saveAd(boolean shouldSend) {

        if (!shouldSend) {
            return;
        }

        // The precision choice is sent as a toggle-on or toggle-off event, and only when
        // shouldSend is true.
        if (this.isPrecise) {
            adTransmitter.sendLocationToggleOn(this.ad);
        } else {
            adTransmitter.sendLocationToggleOff(this.ad);
        }
    }

    private boolean isPostalCategory() {
        PostAdConfig2 config = PostAdConfig2.getInstance();

        // A category counts as postal only when attribute hints are enabled. It must also equal,
        // or descend from, an id returned by getBlockedWords.
        if (!config.isAttributeHintEnabled()) {
            return false;
        }

        // This assumes the ad's category id resolves to a Category.
        final Category category = CategoryManager.getInstance().getById(ad.getCategoryId());
        final String categoryId = category.getId();

        if (categoryId == null) {
            return false;
        }

        for (String blockedCategoryId : config.getBlockedWords()) {
            if (category.hasParent(blockedCategoryId) || categoryId.equals(blockedCategoryId)) {
                return true;
            }
        }

        return false;
    }

    void setLocationAddress(String address) {
        locationStore.setAddressString(address);
    }

    UniversalLocationMapState getMapState() {
        return this.mapState;
    }

    void setPostalCode(String postalCode) {
        locationStore.setPostalCode(postalCode);
    }

    void saveDraft() {
        // Only an analytics event is sent here; neither the store nor the ad is changed.
        adTransmitter.sendLocationSearchFailed(ad);
    }

    void onGeocodeResult(Address address) {

        String addressLine = address.getAddressLine(0);
        // A result with no first address line is dropped completely, and the store and view stay
        // as they were.
        if (addressLine == null) {
            return;
        }

        // In both fuzzy states the line is reduced with normalizeAddress before it is stored or
        // shown.
        if (getLocationViewState().equals(LocationViewState.FUZZY_WITH_POSTAL) || getLocationViewState().equals(LocationViewState.FUZZY_WITHOUT_POSTAL)) {
            addressLine = com.ebay.app.common.utils.AddressValidator.Companion.normalizeAddress(addressLine);
        }

        // The map state at the time the result arrives decides which parts of the result are kept.
        switch (mapState) {
            case SUGGESTED:
                // In the SUGGESTED state the location id and search text come from the chosen
                // suggestion, while the coordinates come from the geocoder. The postal code is
                // taken from the keyword only for a POSTCODE suggestion. This branch needs
                // selectedSuggestion to be non-null.
                locationStore.setLocationId(selectedSuggestion.getLocation().getId());
                locationStore.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                if (selectedSuggestion.getSuggestionType() == LocationSuggestionType.POSTCODE) {
                    locationStore.setPostalCode(selectedSuggestion.getKeyword());
                }
                view.setSearchText(selectedSuggestion.getKeyword());
                view.showPreciseLocation(new LatLng(address.getLatitude(), address.getLongitude()));
                moveMapTo(address.getLatitude(), address.getLongitude());
                break;
            case USER_ENTRY:
                // If the typed text geocodes to an address that is not precise while precise mode
                // is on, the view is asked to toggle the precision switch.
                if (!com.ebay.app.common.utils.AddressValidator.Companion.isPreciseAddress(addressLine) &&
                    (getLocationViewState() == LocationViewState.PRECISE_WITH_POSTAL || getLocationViewState() == LocationViewState.PRECISE_WITHOUT_POSTAL)) {
                    view.togglePrecisionSwitch();
                }
                locationStore.setAddressString(addressLine);
                view.setSearchText(addressLine);
                moveMapTo(address.getLatitude(), address.getLongitude());
                locationStore.setPostalCode(address.getPostalCode());
                locationStore.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));

                // The location id is resolved afterwards, either by a nearby lookup or by the
                // first suggestion matching the result's locality.
                if (isLocationEnabled()) {
                    updateNearbyLocation(address.getLatitude(), address.getLongitude());
                } else {
                    lookupLocationByLocality(address.getLocality());
                }

                break;
            case INITIAL_PREFILL:
                // For a prefill only the camera moves, because initializeLocation has already
                // seeded the store from the ad.
                moveMapTo(address.getLatitude(), address.getLongitude());
                break;
            case USER_MAP_MOVE:
                locationStore.setPostalCode(address.getPostalCode());
                locationStore.setAddressString(addressLine);
                // The coordinates come from the map centre rather than the geocoder, because the
                // user placed the point by dragging. The nearby lookup is not repeated here
                // because applyLatLng has already run it when enabled.
                locationStore.setLatLng(view.getMapCenter());
                view.setSearchText(addressLine);
                if (!isLocationEnabled()) {
                    lookupLocationByLocality(address.getLocality());
                }

                break;
            case GEOLOCATION:
                locationStore.setPostalCode(address.getPostalCode());
                locationStore.setAddressString(addressLine);
                locationStore.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                view.setSearchText(addressLine);

                if (isLocationEnabled()) {
                    updateNearbyLocation(address.getLatitude(), address.getLongitude());
                } else {
                    lookupLocationByLocality(address.getLocality());
                }

                break;
            case INITIAL_EMPTY:
                break;
            default:
                break;
        }
    }

    private boolean isLocationEnabled() {
        // This flag chooses between the nearby-location loader and the locality suggestion lookup
        // for resolving the location id.
        return appConfig.isDescriptionRequiredFlag();
    }

    public void updateMapToCurrent() {
        // Both camera methods do nothing while the map is not ready; the request is not queued.
        if (view.isMapReady()) {
            final double latitude = view.getMapCenter().latitude;
            final double longitude = view.getMapCenter().longitude;

            view.animateCameraTo(latitude, longitude);
        }
    }

    public void moveMapTo(double latitude, double longitude) {
        if (view.isMapReady()) {
            view.animateCameraTo(latitude, longitude);
        }
    }

    void setLocationIdChanged(String newLocationId) {
        // When isDraftSaved is on, the id is replaced by its ancestor at the category's maximum
        // location level before it is stored.
        if (PostAdConfig2.getInstance().isDraftSaved()) {
            Category cat = CategoryManager.getInstance().getById(ad.getCategoryId());
            newLocationId = rollUpLocation(newLocationId, cat.getMaxLocationLevel());
        }

        locationStore.setLocationId(newLocationId);
    }

    private String rollUpLocation(String locationId, int maxDepth) {
        LocationManager locationManager = LocationManager.getInstance();
        return locationManager.getById(locationId).getLocationIdRolledUpToDepth(maxDepth);
    }

    private void updateNearbyLocation(double latitude, double longitude) {
        NearbyLocationLoader loader = NearbyLocationLoader.getInstance();
        // The loader does not return its result here. The nearest id reaches the store later,
        // through handleNearestLocationId.
        loader.loadNearby(latitude, longitude);
    }

    void onLocationResult(LocationHolder holder) {

        // A failed nearest-location lookup is only logged, and the previous location id stays in
        // the store.
        if (holder.getLocation() != null) {
            Log.d(TAG, "Nearest Location Lookup Success: " + holder.getLocation().getId() + ", " + "name:" + holder.getLocation().getName());
            handleNearestLocationId(holder.getLocation().getId());
        } else {
            Log.d(TAG, "Nearest Location Lookup FAILED");
        }
    }

    private void lookupLocationByLocality(String locality) {

        Logger.logDebug(TAG, "Looking up location id by locality: " + locality);

        // A null locality skips the lookup. The subscription is kept in disposables so dispose()
        // can cancel it, and results are delivered on the main thread.
        if (locality != null) {
            disposables.add(
                locationManager.getSuggestions(locality)
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(locations -> onLocalityResults(locations), e -> onGeocodeError(e)));
        }
    }

    private void onLocalityResults(LocationSuggestionList locations) {
        // Only the first suggestion is used; an empty list leaves the stored id unchanged.
        if (locations.size() > 0) {
            setLocationIdChanged(locations.get(0).getLocation().getId());
        }
    }

    void refreshLocation() {
        retryLocationLookup();
    }

    private void retryLocationLookup() {

        // The ad is only overwritten when the store already satisfies the current view state's
        // requirements.
        if (!isLocationValid()) {
            return;
        }

        ad = locationStore.applyLocationToAd(ad);
    }

    public boolean isLocationValid() {

        // The requirements per state are: precise needs an id and an address, with a postal code
        // added for postal categories. Fuzzy postal needs a postal code and an id. Fuzzy without
        // postal, the default, needs only an id.
        switch (getLocationViewState()) {
            case PRECISE_WITHOUT_POSTAL:
                return locationStore.hasValidLocationId() && locationStore.hasAddressString();
            case PRECISE_WITH_POSTAL:
                return locationStore.hasPostalCode() && locationStore.hasValidLocationId() && locationStore.hasAddressString();
            case FUZZY_WITH_POSTAL:
                return locationStore.hasPostalCode() && locationStore.hasValidLocationId();
            default:
                return locationStore.hasValidLocationId();
        }
    }

    public void validateLocation() {
        // Only the first missing piece is reported, in the order address, then postal code, then
        // id. Only the default branch copies the store into the ad when validation passes.
        switch (getLocationViewState()) {
            case PRECISE_WITHOUT_POSTAL:
                if (!locationStore.hasAddressString()) {
                    view.showAddressError(R.string.PostLocationEmptyAddress);
                } else if (!locationStore.hasValidLocationId()) {
                    view.showMissingLocationError();
                }
                break;
            case PRECISE_WITH_POSTAL:
                if (!locationStore.hasAddressString()) {
                    view.showAddressError(R.string.PostLocationEmptyAddress);
                } else if (!locationStore.hasPostalCode()) {
                    view.showPostalCodeError(locationStore.getPostalCode());
                } else if (!locationStore.hasValidLocationId()) {
                    view.showMissingLocationError();
                }
                break;
            case FUZZY_WITH_POSTAL:
                if (!locationStore.hasPostalCode()) {
                    view.showPostalCodeError(locationStore.getPostalCode());
                } else if (!locationStore.hasValidLocationId()) {
                    view.showMissingLocationError();
                }
                break;
            default:
                if (!locationStore.hasValidLocationId()) {
                    view.showMissingLocationError();
                } else {
                    ad = locationStore.applyLocationToAd(ad);
                }
                break;
        }
    }

    void showLocationPrompt() {
        view.showLocationPrompt();
    }

    LocationViewState getLocationViewState() {
        // For example, with isPrecise true and a category under one of the configured ids, the
        // state is PRECISE_WITH_POSTAL. The category check runs again on every call.
        if (isPrecise)
            return isPostalCategory() ? PRECISE_WITH_POSTAL : PRECISE_WITHOUT_POSTAL;
        else
            return isPostalCategory() ? FUZZY_WITH_POSTAL : FUZZY_WITHOUT_POSTAL;
    }

    private void clearLocation() {
        // The id and postal code are set to empty strings; the address string is handled
        // separately by the caller.
        locationStore.setLocationId("");
        locationStore.setPostalCode("");
    }

    private void onUserEntered(StringValueEvent event) {

        String address = event.getValue();

        // Empty input clears the id and postal code before the branches below run.
        if (TextUtils.isEmpty(address)) {
            clearLocation();
        }

        // In the SUGGESTED state the typed text is replaced by the suggestion keyword before
        // geocoding.
        if (mapState == UniversalLocationMapState.SUGGESTED) {
            address = selectedSuggestion.getKeyword();
            geocodeAddress(address);
        } else if (!TextUtils.isEmpty(address)) {
            geocodeAddress(address);
            conditionallyTogglePrecisionSwitch(address);
        } else {
            setLocationAddress("");
        }

        // The address string is stored after the geocode request is made. The result arrives later
        // through onGeocodeResult.
        locationStore.setAddressString(address);

        // The manual-entry event is sent at most once per markPendingSave call.
        if (pendingSave) {
            adTransmitter.sendLocationManualEntered(ad);
            pendingSave = false;
        }
    }

    private void geocodeAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            // Surrounding whitespace is trimmed before the postal-code check and before the
            // country is appended.
            final String fullAddress = buildFullAddress(address.trim());
            view.geocode(fullAddress);
        }
    }

    private String buildFullAddress(String userEnteredLocation) {
        // If the address string is a zip code, expand it
        String fullAddress = com.ebay.app.common.utils.AddressValidator.Companion.isPostalCode(userEnteredLocation) ? com.ebay.app.common.utils.AddressValidator.Companion.normalizePostalCode(userEnteredLocation) : userEnteredLocation;
        // Append country name if not present
        return appendCountryName(fullAddress);
    }

    private void conditionallyTogglePrecisionSwitch(String userEnteredAddress) {
        final LocationViewState state = getLocationViewState();

        // A precise address entered in fuzzy mode toggles the precision switch
        if (com.ebay.app.common.utils.AddressValidator.Companion.isPreciseAddress(userEnteredAddress) && (state == FUZZY_WITH_POSTAL || state == FUZZY_WITHOUT_POSTAL)) {
            Log.d(TAG, "conditionallyTogglePrecisionSwitch: precise address entered in Fuzzy mode");
            view.togglePrecisionSwitch();
            // A zip code entered in precise mode toggles the precision switch
        } else if (com.ebay.app.common.utils.AddressValidator.Companion.isPostalCode(userEnteredAddress) && (state == PRECISE_WITH_POSTAL || state == PRECISE_WITHOUT_POSTAL)) {
            Log.d(TAG, "conditionallyTogglePrecisionSwitch: zip code  entered in Precise mode");
            view.togglePrecisionSwitch();
        }
    }

    private String appendCountryName(String fullAddress) {
        final String countryName = AppInstance.getInstance().getCountryName();
        // The check is a case-insensitive substring match. For example, with the country "Canada",
        // "12 Main St" becomes "12 Main St, Canada", while "12 Main St, canada" is returned
        // unchanged.
        if (!fullAddress.toLowerCase().contains(countryName.toLowerCase())) {
            Log.d(TAG, "Search query doesn't have country. Appending CountryName to search query...");
            fullAddress += ", " + AppInstance.getInstance().getCountryName();
        }

        return fullAddress;
    }

    private String appendPostalCode(String address, String postalCode) {

        // If either value is empty the address is returned as is. Otherwise "10 Main St" with "A1B
        // 2C3" becomes "10 Main St, A1B 2C3", unless the code already appears in the address.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(postalCode)) {
            return address;
        }

        // Add zip code to location
        if (!address.toLowerCase().contains(postalCode.toLowerCase())) {
            address += ", " + postalCode;
        }

        return address;
    }

    /*
    * Initialize location from the ad
    */
    void initializeLocation() {

        final String locationId = ad.getLocationId();
        final String adAddress = ad.getFullAddress();
        final String postalCode = ad.getAddressZipCode();
        final String latitude = ad.getAddressLatitude();
        final String longitude = ad.getAddressLongitude();

        Log.d(TAG, "Initializing location from posting ad with params:"
                + "\nlocationId: " + locationId
                + ", \npostal code: " + postalCode
                + ", \nlat: " + ad.getAddressLatitude()
                + ", lon: " + ad.getAddressLongitude()
                + ", \nfull address: " + adAddress
        );

        // The ad falls into one of three cases: nothing set, which shows the empty hint; stored
        // coordinates, which show a precise marker; or otherwise an approximate marker from the
        // location id, or a reset map when there is no id.
        if (TextUtils.isEmpty(locationId) && TextUtils.isEmpty(adAddress) && TextUtils.isEmpty(postalCode)) {
            setMapState(UniversalLocationMapState.INITIAL_EMPTY);

            view.resetMapPosition();
            view.showEmptyLocationHint();

        } else if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {

            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            view.showPreciseLocation(new LatLng(lat, lng));

            view.showPrefilledLocation();
            setMapState(UniversalLocationMapState.INITIAL_PREFILL);

            // With stored coordinates, a geocode is only requested when a postal code exists. Its
            // result then only moves the camera, because the state is INITIAL_PREFILL.
            if (!TextUtils.isEmpty(postalCode)) {
                final String fullAddress = appendPostalCode(adAddress, postalCode);
                geocodeAddress(fullAddress);
            }

        } else {
            // The Location is only read when locationId is non-empty.
            Location location = LocationManager.getInstance().getById(locationId);

            if (!TextUtils.isEmpty(locationId)) {
                view.showApproximateLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            } else {
                view.resetMapPosition();
            }

            geocodeAddress(adAddress);
            setMapState(UniversalLocationMapState.INITIAL_PREFILL);
        }

        // Missing or non-numeric coordinates are swallowed, leaving the store's coordinates
        // unchanged.
        try {
            locationStore.setLatLng(new LatLng(Double.parseDouble(ad.getAddressLatitude()), Double.parseDouble(ad.getAddressLongitude())));
        } catch (NumberFormatException | NullPointerException e) {
        }

        // In every branch the store is seeded from the ad, so validation reflects the saved ad
        // until the user changes something.
        locationStore.setAddressString(ad.getFullAddress());
        locationStore.setPostalCode(ad.getAddressZipCode());
        locationStore.setLocationId(ad.getLocationId());

        view.setSearchText(ad.getFullAddress());
    }

    private void handleNearestLocationId(String locationId) {
        setLocationIdChanged(locationId);
    }

    void onCameraMoveStartedByUser() {

        Logger.logDebug(TAG, "onCameraMoveStartedByUser");

        // A drag started by the user hides the suggestions and switches to USER_MAP_MOVE from each
        // of the listed states.
        switch (mapState) {
            case SUGGESTED:
            case INITIAL_EMPTY:
            case USER_ENTRY:
            case USER_MAP_MOVE:
            case INITIAL_PREFILL:
            case GEOLOCATION:
                view.hideSuggestions();
                setMapState(UniversalLocationMapState.USER_MAP_MOVE);
                break;
        }
    }

    void setMapState(UniversalLocationMapState mapState) {
        Logger.logDebug(TAG, "                                     NEW MAP STATE: " + mapState.name());
        this.mapState = mapState;
    }

    boolean isNewKeyword(String keyword) {

        // This returns true when no suggestion is selected or the keyword differs from the
        // selected one. The keyword itself must be non-null.
        return selectedSuggestion == null || !keyword.equals(selectedSuggestion.getKeyword());
    }

    void onAppCameraMove() {

        Logger.logDebug(TAG, "onCameraMoveStartedByApp");

        switch (mapState) {
            case SUGGESTED:
            case USER_ENTRY:
            case INITIAL_PREFILL:
            case INITIAL_EMPTY:
            case USER_MAP_MOVE:
                break;
        }
    }

    void onCameraMoveEnded() {
        Logger.logDebug(TAG, "onCameraMoveEnded");

        // In SUGGESTED and INITIAL_EMPTY a move end does nothing. USER_ENTRY and INITIAL_PREFILL
        // reverse-geocode only after markMapMoved. USER_MAP_MOVE and GEOLOCATION store the centre
        // and look it up through applyLatLng.
        switch (mapState) {
            case SUGGESTED:
                break;
            case USER_ENTRY:
            case INITIAL_PREFILL:
                if (mapMovePending) {
                    view.reverseGeocode(toAndroidLocation(view.getMapCenter()));
                }
                break;
            case INITIAL_EMPTY:
                break;
            case USER_MAP_MOVE:
                applyLatLng(view.getMapCenter());
                break;
            case GEOLOCATION:
                applyLatLng(view.getMapCenter());
                break;
        }

        mapMovePending = false;
    }

    /**
     * The centre goes into the store right away, before any lookup, and the address text is filled
     * in later by the reverse geocode. Clearing selectedSuggestion makes any later keyword count
     * as new.
     */
    private void applyLatLng(LatLng center) {
        locationStore.setLatLng(center);
        if (isLocationEnabled()) {
            updateNearbyLocation(center.latitude, center.longitude);
        }

        android.location.Location location = toAndroidLocation(center);
        view.reverseGeocode(location);

        selectedSuggestion = null;
    }

    private android.location.Location toAndroidLocation(LatLng center) {
        android.location.Location location = new android.location.Location("");
        location.setLatitude(center.latitude);
        location.setLongitude(center.longitude);
        return location;
    }

    void onGeolocationStarted() {
        Logger.logDebug(TAG, "Geolocation started (startGeolocationWithPermission)");

        // SUGGESTED is not listed, so a geolocation request made while a suggestion is active
        // changes neither the state nor the view.
        switch (mapState) {
            case INITIAL_EMPTY:
            case USER_ENTRY:
            case INITIAL_PREFILL:
            case USER_MAP_MOVE:
            case GEOLOCATION:
                setMapState(UniversalLocationMapState.GEOLOCATION);
                view.startGeolocation();
                break;
        }
    }

    void setLocationFromSuggestion(String address) {
        // The address is stored first and then geocoded. The result is handled according to
        // whatever map state is current when it arrives.
        setLocationAddress(address);
        geocodeAddress(address);
    }

    void onUserEnteredAddress(StringValueEvent event) {
        Logger.logDebug(TAG, "User entered address: " + event.getValue());

        // From each listed state, typed input hides the suggestions and switches to USER_ENTRY
        // before it is processed.
        switch (mapState) {
            case SUGGESTED:
            case INITIAL_EMPTY:
            case USER_ENTRY:
            case INITIAL_PREFILL:
            case USER_MAP_MOVE:
            case GEOLOCATION:
                view.hideSuggestions();
                setMapState(UniversalLocationMapState.USER_ENTRY);
                onUserEntered(event);
                break;
        }
    }

    void markMapMoved() {
        // Only the next onCameraMoveEnded sees this flag, because that method clears it at the
        // end.
        mapMovePending = true;
    }

    // Lookup errors are ignored
    private static void onGeocodeError(Throwable e) {
    }
}

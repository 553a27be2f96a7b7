/*
 * Decides how an ad's location appears on the details screen. bind stores the ad, hides the whole
 * view for CAS ads, shows an active or disabled map icon depending on whether any installed
 * activity can open the ad's map intent, and writes the address text. The stored ad is shared by
 * the later calls, so bind must run before showOnMap or requestGeocode. showOnMap sends ads with a
 * precise address to an external pin and the rest to an internal circle. requestGeocode registers
 * this presenter with the geocoder, and each geocoder callback unregisters it before touching the
 * pin.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.views.AdDetailsAddress;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AddressValidator;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.cache.LocationGeocoder;

public class AdDetailsAddressPresenter implements LocationGeocoder.LocationListener2 {

    /**
     * Passive view driven entirely by this presenter; the public constructor passes an
     * AdDetailsAddress in as this interface.
     */
    public interface AddressView {

        void showMapIcon();

        void showPinExternally(Ad ad);

        void showPinAt(Ad ad, double lat, double lon);

        void clearPin();

        void showCircleInternally(Ad ad);

        void hideMapIcon();

        void showMapLink(Ad ad);

        void setAddressText(String text);

        void setIconAndTextColor(int colorResId);

        void setVisibility(int visibility);
    }

    private LocationGeocoder geocodingManager;
    private PackageManager packageManager;
    private AddressView view;
    private AppConfig appConfig;
    /**
     * Ad from the latest bind; showOnMap, requestGeocode and the geocoder callbacks dereference
     * it, so they throw NullPointerException if bind has not run.
     */
    private Ad ad;

    public AdDetailsAddressPresenter(AdDetailsAddress adDetailsAddress) {
        this (adDetailsAddress.getContext().getPackageManager(), LocationGeocoder.getInstance(), AppConfig.instanceOf(), adDetailsAddress);
    }

    /**
     * Takes every collaborator explicitly; the public constructor fills them from the view's
     * context and the app-wide singletons.
     */
    AdDetailsAddressPresenter(PackageManager packageManager, LocationGeocoder geocodingManager, AppConfig appConfig, AddressView view) {
        this.packageManager = packageManager;
        this.geocodingManager = geocodingManager;
        this.view = view;
        this.appConfig = appConfig;
    }

    public void bind(Ad ad) {
        this.ad = ad;

        // CAS ads return before any other view call, so the icon, colour and address text keep
        // whatever state they had and only the visibility changes to GONE.
        if (this.ad.isCASAd()) {
            view.setVisibility(View.GONE);
            return;
        }

        // The icon and text colour follow map availability: the callout colour when some app can
        // open the map intent, the disabled colour otherwise.
        if (canDisplayMap(this.ad)) {
            view.showMapIcon();
            view.setIconAndTextColor(R.color.locationCallout);
        } else {
            view.hideMapIcon();
            view.setIconAndTextColor(R.color.textDisabledLightBackground);
        }

        // Display the address
        String addressText = getAddressText();
        // Null or empty address text keeps the empty string and skips the HTML converter;
        // otherwise any HTML markup in the address is turned into plain text.
        String address = "";
        if (!TextUtils.isEmpty(addressText)) {
            address = MiscUtils.fromHtmlCompat(addressText).toString();
        }

        // Extended-area top ads prefix the localized promotion label and a space, so label "L" and
        // address "A" give "L A"; with no address the text is the label plus a trailing space.
        if (ad.isExtendedAreaTopAd()){
            view.setAddressText(AppInstance.getInstance().getResources().getString(R.string.PromoteExtendedAreaTopAdLocation) + " " + address);
        } else {
            view.setAddressText(address);
        }

        view.setVisibility(View.VISIBLE);
    }

    private String getAddressText() {
        // Passes true to getAddressString for every getVisibleOnMap value except exactly "false",
        // so null and empty values also pass true.
        return ad.getAddressString(!"false".equals(ad.getVisibleOnMap()));
    }

    private boolean canDisplayMap(Ad ad) {
        // True when at least one activity resolves the ad's map intent with MATCH_DEFAULT_ONLY,
        // which limits matches to activities that accept implicit intents in the default category.
        boolean hasIntent = packageManager.queryIntentActivities(ad.getMapIntent(),
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        Log.d(getClass().getSimpleName(), "canDisplayMap: hasIntent " + hasIntent);
        return hasIntent;
    }

    public void showOnMap() {
        if (hasPreciseAddress()) {
            Log.d(getClass().getSimpleName(), "adHasPreciseAddress, will show pin externally");
            view.showPinExternally(ad);
        } else {
            Log.d(getClass().getSimpleName(), "adHas NO PreciseAddress, will show circle internally");
            view.showCircleInternally(ad);
        }
    }

    private boolean hasPreciseAddress() {
        // When the ad has any visible-on-map setting, precision depends only on that setting and
        // the coordinates; otherwise the address string goes to AddressValidator. For example
        // "false" with a full street address still counts as imprecise.
        if (hasVisibleOnMapSetting()) {
            return hasPreciseCoordinates();
        } else {
            return isValidAddress();
        }
    }

    private boolean hasVisibleOnMapSetting() {
        return !TextUtils.isEmpty(ad.getVisibleOnMap());
    }

    private boolean hasPreciseCoordinates() {
        // Needs exactly "true" plus non-empty latitude and longitude strings; the coordinates are
        // not parsed here.
        return "true".equals(ad.getVisibleOnMap()) && !TextUtils.isEmpty(ad.getAddressLatitude())
                && !TextUtils.isEmpty(ad.getAddressLongitude());
    }

    private boolean isValidAddress() {
        String addr = ad.getAddressString();
        return AddressValidator.Companion.isPreciseAddress(addr);
    }

    public void onMapClick() {
        // Only listing-based configurations forward the click; otherwise a map click does nothing.
        if (appConfig.isListingBased()) {
            // Forward on the map click
            view.showMapLink(ad);
        }
    }

    public void requestGeocode(Context context) {
        // The listener is added before the lookup starts, so a result delivered before
        // lookupLocation returns still reaches this presenter.
        geocodingManager.addListener(this);
        LocationGeocoder.getInstance().lookupLocation(ad.getAddressString(), context);
    }

    @Override
    public void onLocationFound(String address, double latitude, double longitude) {
        // Removes this listener first, whatever the address; the pin is placed only when the
        // reported address equals the current ad's address string.
        geocodingManager.removeListener(this);
        if (address != null && address.equals(ad.getAddressString())) {
            view.showPinAt(ad, latitude, longitude);
        }
    }

    @Override
    public void onLocationFailed(String address) {
        // Failure clears the pin without comparing the address, unlike onLocationFound.
        geocodingManager.removeListener(this);
        view.clearPin();
    }
}

/*
 * Collects the location inputs of the post-ad screen through setters: address text, postal code,
 * location id, coordinates and a view state. It then writes them onto an Ad in one step.
 * setViewState must be called before applyLocationToAd, because the view state picks which of four
 * apply routines runs. The fuzzy routines set radius "400" and request no map visibility, while
 * the precise routines set radius "0" and request visibility. applyLocationToAd also saves the
 * address, coordinates and, for the postal states, the postal code in LoginPreferences, and
 * records the location id through StateUtils.
 */
package com.ebay.app.postAd.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AddressValidator;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.userAccount.LoginPreferences;
import com.google.android.gms.maps.model.LatLng;

/**
 * A service class to help manage state relating to location and latlon.
 */
public class PostAdLocationManager
{
    /**
     * Stays null until setLatLng is called. The apply routines then clear the coordinates (fuzzy)
     * or take them from the selected location (precise).
     */
    private LatLng latLng = null;
    /**
     * The address text and postal code start as empty strings rather than null, so the string
     * calls in applyFuzzyWithPostal work even before the setters run.
     */
    private String addressString = "";
    private LocationViewState viewState;
    private String postalCode = "";
    private String locationId = null;
    private LoginPreferences locationPrefs = new LoginPreferences();
    private final PostAdConfig2 config;

    /**
     * Package-private constructor that takes the config directly. The public constructor passes
     * PostAdConfig2.getInstance().
     */
    PostAdLocationManager(PostAdConfig2 config)
    {
        this.config = config;
    }

    public PostAdLocationManager()
    {
        this(PostAdConfig2.getInstance());
    }

    public void setViewState(LocationViewState viewState)
    {
        this.viewState = viewState;
    }

    public void setPostalCode(String value)
    {
        Log.d("PostAdUniversalLocation", "UniversalLocation new postalCode: " + value);
        postalCode = value;
    }

    public void setLocationId(String id)
    {
        Log.d("PostAdUniversalLocation", "UniversalLocation new locationId:" + id);
        locationId = id;
    }

    public void setLatLng(LatLng latlng)
    {
        latLng = latlng;
    }

    public void setAddressString(String value)
    {
        Log.d("PostAdUniversalLocation", "UniversalLocation new addressString: " + value);
        addressString = value;
    }

    /**
     * Each apply routine edits and returns the same Ad, so reads of ad afterwards see the new
     * values that are saved to preferences. Any state not listed falls through to
     * PRECISE_WITH_POSTAL.
     */
    public Ad applyLocationToAd(Ad ad)
    {
        Ad updatedAd;
        switch (viewState)
        {
            case FUZZY_WITHOUT_POSTAL:
                updatedAd = applyFuzzyLocation(ad);
                break;
            case FUZZY_WITH_POSTAL:
                updatedAd = applyFuzzyWithPostal(ad);
                // Saved after the apply call, so the stored postal code is the one just written
                // onto the ad.
                locationPrefs.setPostalCode(ad.getAddressZipCode());
                break;
            case PRECISE_WITHOUT_POSTAL:
                updatedAd = applyPreciseWithoutPostal(ad);
                break;
            case PRECISE_WITH_POSTAL:
            default:
                updatedAd = applyPreciseWithPostal(ad);
                locationPrefs.setPostalCode(ad.getAddressZipCode());
                break;
        }
        Log.d("PostAdUniversalLocation", "Saving ad with params:\n"
                + "locationId: " + updatedAd.getLocationId() + ", \n"
                + "postal code: " + updatedAd.getAddressZipCode() + ", \n"
                + "full address: " + updatedAd.getFullAddress() + ", \n"
                + "lat: " + updatedAd.getAddressLatitude() + ", lon: " + updatedAd.getAddressLongitude());
        // Preferences are written for every view state, including the empty coordinates that the
        // fuzzy routines set when no LatLng exists.
        locationPrefs.setAddress(ad.getFullAddress());
        locationPrefs.setLatitude(ad.getAddressLatitude());
        locationPrefs.setLongitude(ad.getAddressLongitude());
        new StateUtils().setPostAdLocationId(locationId);
        return updatedAd;
    }
    
    /**
     * The zip code is set to null so that no earlier postal code remains on the ad.
     */
    private Ad applyFuzzyLocation(Ad ad)
    {
        ad.setFullAddress(addressString);
        ad.setRadius("400");
        ad.setLocationId(locationId);
        ad.setAddressZipCode(null);
        setMapVisibility(ad, false);

        if (latLng != null)
        {
            ad.setAddressLatitude(String.valueOf(latLng.latitude));
            ad.setAddressLongitude(String.valueOf(latLng.longitude));
        }
        else
        {
            ad.setAddressLatitude("");
            ad.setAddressLongitude("");
        }

        return ad;
    }

    private Ad applyFuzzyWithPostal(Ad ad)
    {
        // The case-insensitive check avoids repeating a postal code: "1 Elm Rd, ab1 2cd" with
        // postal "AB1 2CD" is kept as is, while "1 Elm Rd" becomes "1 Elm Rd, AB1 2CD". An empty
        // postal code is always contained, so the address then stays unchanged.
        if (addressString.toLowerCase().contains(postalCode.toLowerCase()))
        {
            ad.setFullAddress(addressString);
        }
        else
        {
            ad.setFullAddress(addressString + ", " + postalCode);
        }
        ad.setAddressZipCode(postalCode);
        ad.setRadius("400");
        ad.setLocationId(locationId);

        setMapVisibility(ad, false);

        if (latLng != null)
        {
            ad.setAddressLatitude(String.valueOf(latLng.latitude));
            ad.setAddressLongitude(String.valueOf(latLng.longitude));
        }
        else
        {
            ad.setAddressLatitude("");
            ad.setAddressLongitude("");
        }

        return ad;
    }

    /**
     * Precise placement without a postal code: radius "0", zip cleared, and map visibility
     * requested.
     */
    private Ad applyPreciseWithoutPostal(Ad ad)
    {
        ad.setLocationId(locationId);
        ad.setRadius("0");
        ad.setFullAddress(addressString);
        ad.setAddressZipCode(null);
        setMapVisibility(ad, true);

        if (latLng != null)
        {
            ad.setAddressLatitude(String.valueOf(latLng.latitude));
            ad.setAddressLongitude(String.valueOf(latLng.longitude));
        }
        else
        {
            // Without a LatLng, the selected location's own latitude and longitude are used,
            // looked up in LocationManager once for each axis.
            ad.setAddressLatitude(String.valueOf(((Location) LocationManager.getInstance()
                    .getItem(locationId)).getLatitude()));
            ad.setAddressLongitude(String.valueOf(((Location) LocationManager.getInstance()
                    .getItem(locationId)).getLongitude()));
        }

        return ad;

    }
    /**
     * Works like applyPreciseWithoutPostal, but keeps postalCode on the ad instead of clearing it.
     */
    private Ad applyPreciseWithPostal(Ad ad)
    {
        ad.setLocationId(locationId);
        ad.setFullAddress(addressString);
        ad.setRadius("0");
        ad.setAddressZipCode(postalCode);
        setMapVisibility(ad, true);

        if (latLng != null)
        {
            ad.setAddressLatitude(String.valueOf(latLng.latitude));
            ad.setAddressLongitude(String.valueOf(latLng.longitude));
        }
        else
        {
            ad.setAddressLatitude(String.valueOf(((Location) LocationManager.getInstance()
                    .getItem(locationId)).getLatitude()));
            ad.setAddressLongitude(String.valueOf(((Location) LocationManager.getInstance()
                    .getItem(locationId)).getLongitude()));
        }

        return ad;
    }

    public boolean hasPostalCode()
    {
        return AddressValidator.Companion.isPostalCode(postalCode);
    }

    /**
     * With isPhotoRequired off, or isDraftSaved on, any non-empty id passes. Otherwise the
     * location must also have no children, so a region with sub-locations is rejected.
     */
    public boolean hasValidLocationId()
    {
        if (!config.isPhotoRequired())
        {
            return !TextUtils.isEmpty(locationId);
        }
        else if (config.isDraftSaved())
        {
            return !TextUtils.isEmpty(locationId);
        }
        else
        {
            return !TextUtils.isEmpty(locationId)
                    && ((Location) LocationManager.getInstance().getItem(locationId)).getChildren().isEmpty();
        }
    }

    /**
     * Writes "true" or "false" when isVisibleOnMapEnabled is on, and null when it is off, whatever
     * value was requested.
     */
    private void setMapVisibility(Ad ad, boolean visibleOnMap)
    {
        if (isVisibleOnMapEnabled() && visibleOnMap)
        {
            ad.setVisibleOnMap("true");
        }
        else if (isVisibleOnMapEnabled() && !visibleOnMap)
        {
            ad.setVisibleOnMap("false");
        }
        else
        {
            ad.setVisibleOnMap(null);
        }
    }

    /**
     * Map visibility follows the isShowPriceHint config flag.
     */
    private boolean isVisibleOnMapEnabled()
    {
        return config.isShowPriceHint();
    }

    /**
     * Unlike isAddressStringEmpty, this asks AddressValidator whether the text is a precise
     * address, so non-empty text can still return false.
     */
    public boolean hasAddressString()
    {
        return AddressValidator.Companion.isPreciseAddress(addressString);
    }

    public boolean isAddressStringEmpty()
    {
        return TextUtils.isEmpty(addressString);
    }

    /**
     * Never returns null: a null passed to setPostalCode comes back as an empty string.
     */
    public String getPostalCode()
    {
        return postalCode != null ? postalCode : "";
    }
}

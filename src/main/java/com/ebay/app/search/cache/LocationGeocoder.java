/*
 * Turns a postal id into coordinates, answering from an in-memory map when the id was resolved
 * before and otherwise running one UnrestrictedGeocodeTask at a time. lookupLocation stores the id
 * in pendingAddress and starts the task. The AddressHandler then calls back onAddressFound or
 * onAddressNotFound, which notify every registered listener and clear the task and the pending id;
 * only a found address is added to the map. While a task is running, further lookups are ignored.
 */
package com.ebay.app.search.cache;

import android.content.Context;
import android.location.Address;

import com.ebay.app.postAd.fragments.contactInfo.AddressHandler;
import com.ebay.app.postAd.fragments.contactInfo.AddressListener;
import com.ebay.app.postAd.fragments.contactInfo.UnrestrictedGeocodeTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

// Geocodes postal ids in the background and caches the resulting coordinates.
public class LocationGeocoder implements AddressListener {

    public interface LocationListener2 {
        void onLocationFound(String postalId, double lat, double lon);
        void onLocationFailed(String postalId);
    }

    private HashMap<String, LatLng> locationCache = new HashMap<>();
    private Set<LocationListener2> listeners = new HashSet<>();
    private UnrestrictedGeocodeTask geocodeTask;
    /**
     * Holds the id of the running lookup; the callbacks attribute their result to it because
     * Address carries no postal id.
     */
    private String pendingAddress = null;
    private static LocationGeocoder instance;
    private AddressHandler geocodeCallback = new AddressHandler(this);

    protected LocationGeocoder() {
    }

    public static LocationGeocoder getInstance() {
        if (instance == null) {
            instance = new LocationGeocoder();
        }
        return instance;
    }

    public void addListener(LocationListener2 listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationListener2 listener) {
        listeners.remove(listener);
    }

    public void lookupLocation(String postalId, Context context) {
        // A lookup started while another is running returns without doing anything, and listeners
        // hear nothing about it.
        if (geocodeTask == null) {
            // This is also set on a cache hit, where no callback clears it; the next lookup
            // overwrites it.
            pendingAddress = postalId;

            if (locationCache.containsKey(postalId)) {
                notifyLocationFound(postalId, locationCache.get(postalId).latitude, locationCache.get(postalId).longitude);
            } else {
                geocodeTask = new UnrestrictedGeocodeTask(postalId, context, geocodeCallback, null);
                geocodeTask.execute();
            }
        }
    }

    @Override
    public void onAddressFound(Address address) {
        double lat = address.getLatitude();
        double lon = address.getLongitude();

        locationCache.put(pendingAddress, new LatLng(lat, lon));
        notifyLocationFound(pendingAddress, lat, lon);

        // Clearing the task lets the next lookupLocation start a new geocode.
        geocodeTask = null;
        pendingAddress = null;
    }

    @Override
    public void onAddressNotFound() {
        // Failures are not cached, so a failed id is geocoded again on its next lookup.
        notifyLocationFailed(pendingAddress);

        geocodeTask = null;
        pendingAddress = null;
    }


    private void notifyLocationFound(String postalId, double lat, double lon) {
        for (LocationListener2 listener : listeners) {
            listener.onLocationFound(postalId, lat, lon);
        }
    }

    private void notifyLocationFailed(String postalId) {
        for (LocationListener2 listener : listeners) {
            listener.onLocationFailed(postalId);
        }
    }
}

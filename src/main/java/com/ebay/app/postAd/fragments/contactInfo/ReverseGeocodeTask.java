/*
 * Runs geocodeLocation on a background thread with the Location values passed to execute, then
 * hands a found address to the AddressListener on the main thread. Only the first location is
 * used, and only one result is requested. Unlike GeocodeTask, this task drives no progress
 * indicator, and a missing address produces no callback, so onAddressNotFound is never called from
 * here. Both context and listener are weak references.
 */
package com.ebay.app.postAd.fragments.contactInfo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.ebay.core.logging.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocodes a location into an address and passes it to the listener.
 */
public class ReverseGeocodeTask extends AsyncTask
{
    private static final String TAG = Logger.tagFor(ReverseGeocodeTask.class);

    private final WeakReference<AddressListener> listenerRef;
    private final WeakReference<Context> contextRef;

    public ReverseGeocodeTask(Context context, AddressListener listener)
    {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Object doInBackground(Object[] gps) {
        // Copies the generic Object array into a Location array, so every argument passed to
        // execute must be a Location or the copy throws ArrayStoreException.
        return geocodeLocation(Arrays.copyOf(gps, gps.length, Location[].class));
    }

    @Override
    protected void onPostExecute(Object address) {
        deliverAddress((Address) address);
    }

    protected Address geocodeLocation(Location... gps)
    {
        if (gps.length == 0)
        {
            return null;
        }

        Context context = contextRef.get();
        if (context == null)
        {
            // The context has been destroyed so abandon this request
            return null;
        }

        Address address = null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        Location location = gps[0];

        List<Address> addresses;

        try
        {
            // Requests a single address; an IOException, or an IllegalArgumentException for
            // out-of-range coordinates, is logged and gives null.
            addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);

        }
        catch (IOException ioException)
        {
            Log.e(TAG, "IO Exception in getFromLocation()", ioException);
            return null;
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
            String errorString = String.format("Illegal arguments %s , %s passed to getFromLocation",
                    Double.toString(location.getLatitude()),
                    Double.toString(location.getLongitude()));
            Log.e(TAG, errorString, illegalArgumentException);
            return null;
        }

        if (addresses != null && addresses.size() > 0)
        {
            address = addresses.get(0);
        }

        return address;
    }

    protected void deliverAddress(Address address)
    {
        AddressListener listener = listenerRef.get();

        // A null address or a collected listener means nothing is delivered at all.
        if (address != null && listener != null)
        {
            listener.onAddressFound(address);
        }
    }
}

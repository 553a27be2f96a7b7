/*
 * Looks up a text query with the platform Geocoder on a background thread and posts the chosen
 * Address to an AddressHandler. onPreExecute shows the progress indicator, doInBackground runs
 * geocodeQuery, and onPostExecute passes the result to deliverResult. deliverResult hides the
 * indicator and sends a message with what 1 and the address under "address", which are the values
 * AddressHandler reads. Context, handler and indicator are held weakly, so any of them may be gone
 * by the time they are used.
 */
package com.ebay.app.postAd.fragments.contactInfo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.ProgressIndicator;
import com.ebay.core.logging.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class GeocodeTask extends AsyncTask
{
    private static final String TAG = Logger.tagFor(GeocodeTask.class);

    private final WeakReference<AddressHandler> listenerRef;
    private final WeakReference<Context> contextRef;
    private final WeakReference<ProgressIndicator> progressRef;
    private String query;

    public GeocodeTask(String locationQuery, Context context, AddressHandler listener, ProgressIndicator progress)
    {
        this.query = locationQuery;
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.progressRef = new WeakReference<>(progress);
    }

    @Override
    protected Object doInBackground(Object[] query) {
        return geocodeQuery();
    }

    @Override
    protected void onPostExecute(Object address) {
        deliverResult((Address) address);
    }

    @Override
    protected void onPreExecute() {
        ProgressIndicator progress = progressRef.get();

        if (progress != null) {
            progress.showProgressBar();
        }
    }

    protected Address geocodeQuery(Void... query)
    {
        // We can't do anything without the context or with a null query
        Context context = contextRef.get();
        if (context == null || this.query == null) {
            return null;
        }

        Address address = null;
        Geocoder geocoder = new Geocoder(context);
        List<Address> candidates;
        try {
            // Asks for up to five candidates; an IOException is logged and treated the same as an
            // empty result.
            candidates = geocoder.getFromLocationName(this.query, 5);
        } catch (IOException e) {
            Log.e(TAG, "Unable to Geocode", e);
            candidates = null;
        }

        if (candidates == null || candidates.isEmpty()) {
            return null;
        }

        // Takes the first candidate, or, while shouldCheckCountry is true, the first whose country
        // code matches the seller's, so a list with no match returns null.
        for (Address candidate: candidates) {
            if (shouldCheckCountry()) {
                if (isInSellerCountry(candidate)) {
                    address = candidate;
                    break;
                }
            } else {
                address = candidate;
                break;
            }
        }

        return address;
    }

    /**
     * Whether results are restricted to the seller's country. Override to disable the check.
     */
    protected boolean shouldCheckCountry() {
        return true;
    }

    /**
     * @param address The address to check
     * @return true if the seller's country code matches the address's.
     */
    private boolean isInSellerCountry(Address address) {
        String sellerCountry = AppConfig.instanceOf().getLocale().getCountryCode();

        // equals is called on the seller's code, so that code must not be null; a null candidate
        // code only gives false.
        return sellerCountry.equals(address.getCountryCode());
    }

    protected void deliverResult(Address address)
    {
        ProgressIndicator progress = progressRef.get();
        if (progress != null) {
            progress.hideProgressBar();
        }

        // If the handler has been collected the result is dropped, but the progress bar is still
        // hidden above.
        AddressHandler listener = listenerRef.get();
        if (listener != null)
        {
            Message m = new Message();
            m.what = 1;
            Bundle bundle = new Bundle();
            bundle.putParcelable("address", address);
            m.setData(bundle);
            listener.sendMessage(m);
        }
    }
}

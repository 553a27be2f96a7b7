/*
 * Geocodes the same way as GeocodeTask but accepts the first candidate from any country, because
 * shouldCheckCountry returns false.
 */
package com.ebay.app.postAd.fragments.contactInfo;

import android.content.Context;

import com.ebay.app.common.utils.ProgressIndicator;

public class UnrestrictedGeocodeTask extends GeocodeTask {

    public UnrestrictedGeocodeTask(String locationQuery, Context context, AddressHandler listener, ProgressIndicator progress) {
        super(locationQuery, context, listener, progress);
    }

    @Override
    protected boolean shouldCheckCountry() {
        return false;
    }
}

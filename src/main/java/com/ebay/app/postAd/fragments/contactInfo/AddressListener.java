/*
 * Callbacks for one geocoding outcome: an address was found, or none was.
 */
package com.ebay.app.postAd.fragments.contactInfo;

import android.location.Address;

public interface AddressListener
{
    void onAddressFound(Address address);
    void onAddressNotFound();
}

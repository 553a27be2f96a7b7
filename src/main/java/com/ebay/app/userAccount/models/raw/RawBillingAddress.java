/*
 * Holds a billing address in the XML shape of a "billing-address" element, with one optional
 * element per field. The copy constructor turns a BillingAddress model into this form for sending,
 * as RawEditUserProfileBody does for a profile update.
 */
package com.ebay.app.userAccount.models.raw;

import com.ebay.app.userAccount.models.BillingAddress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A billing address as a feature order sends it.
 */
@Root(name = "billing-address", strict = false)
public class RawBillingAddress {

    @Element(name = "street", required = false)
    public String street;

    /**
     * Written and read under "additional-info", not under the field's name.
     */
    @Element(name = "additional-info", required = false)
    public String additionalDeliveryInfo;

    @Element(name = "city", required = false)
    public String city;

    @Element(name = "state", required = false)
    public String state;

    @Element(name = "zip-code", required = false)
    public String zipCode;

    @Element(name = "country", required = false)
    public String country;

    /**
     * Leaves every field null. The XML reader fills only the elements it finds.
     */
    public RawBillingAddress() {
    }

    /**
     * Copies the six fields one to one. The address must not be null, or the first getter call
     * throws.
     */
    public RawBillingAddress(BillingAddress address) {
        street = address.getStreet();
        additionalDeliveryInfo = address.getAdditionalDeliveryInfo();
        city = address.getCity();
        state = address.getState();
        zipCode = address.getZipCode();
        country = address.getCountry();
    }
}

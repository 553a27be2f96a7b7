/*
 * Simple XML mapping for an ad's address: every part is an optional child element in the types
 * namespace, kept as a plain string, and the getters and setters only read or replace those
 * strings. Reading a response leaves absent parts null, and strict=false skips elements not listed
 * here. Nothing is parsed or checked, so coordinates, radius and the map flag stay text for
 * callers to convert.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The address of an ad in the XML API.
 */
@Root(name = "ad-address", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiAddress {

    @Element(name = "full-address", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String fullAddress;

    @Element(name = "street", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String street;

    @Element(name = "city", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String city;

    @Element(name = "state", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String state;

    @Element(name = "zip-code", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String zipCode;

    /**
     * Latitude and longitude are strings, so a malformed number passes through reading unnoticed
     * and only fails where a caller parses it.
     */
    @Element(name = "latitude", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String latitude;

    @Element(name = "longitude", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String longitude;

    /**
     * Radius is kept as text with no unit attached here; callers decide how to read it.
     */
    @Element(name = "radius", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String radius;

    /**
     * The visible-on-map flag is text too, so whatever spelling the server sends reaches callers
     * unchanged.
     */
    @Element(name = "visible-on-map", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String visibleOnMap;

    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * Setters replace the field as given; passing null makes Simple leave that element out when
     * the address is written.
     */
    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getVisibleOnMap() {
        return visibleOnMap;
    }

    public void setVisibleOnMap(String visibleOnMap) {
        this.visibleOnMap = visibleOnMap;
    }
}

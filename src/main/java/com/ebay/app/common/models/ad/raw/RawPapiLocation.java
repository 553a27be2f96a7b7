/*
 * Holds an ad's location, which Gson reads from and writes to JSON under the serialized names.
 * Each with-method sets one field and returns the same object, so a location can be built in one
 * chained expression. The getters return the fields as they stand.
 */
package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * Where an ad is, in the JSON API: the location id, the address text and coordinates.
 */
public class RawPapiLocation {

    @SerializedName("address")
    private String address;
    /**
     * Boxed types let a key the JSON leaves out stay null instead of reading as zero, so a missing
     * id or coordinate can be told apart from 0.
     */
    @SerializedName("locationId")
    private Long locationId;
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;

    public RawPapiLocation withAddress(String address) {
        this.address = address;
        return this;
    }

    public RawPapiLocation withLocationId(Long locationId) {
        this.locationId = locationId;
        return this;
    }

    public RawPapiLocation withLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public RawPapiLocation withLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public Long getLocationId() {
        return locationId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}

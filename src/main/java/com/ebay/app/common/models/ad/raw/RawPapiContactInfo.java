/*
 * Gson model of the poster's contact details; the with* setters return this so the three fields
 * can be chained, for example new RawPapiContactInfo().withEmail(e).withPhone(p), and unset fields
 * stay null.
 */
package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * How to reach the poster of an ad, in the JSON API.
 */
public class RawPapiContactInfo {

    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("posterName")
    private String posterName;

    /**
     * Each with* method overwrites its field without any format check on the text.
     */
    public RawPapiContactInfo withEmail(String email) {
        this.email = email;
        return this;
    }

    public RawPapiContactInfo withPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public RawPapiContactInfo withPosterName(String posterName) {
        this.posterName = posterName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosterName() {
        return posterName;
    }
}

/*
 * Base for request bodies that identify an ad; subclasses set adId in their constructors.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class RawAdReference {

    @Expose
    @SerializedName("adId")
    public String adId;
}

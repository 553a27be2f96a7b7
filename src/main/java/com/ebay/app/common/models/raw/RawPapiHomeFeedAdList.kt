/*
 * Gson wrapper for the home feed list under key ads; the var ArrayList can be replaced or edited.
 */
package com.ebay.app.common.models.raw

import com.ebay.app.common.models.ad.raw.RawPapiHomeFeedAd
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class RawPapiHomeFeedAdList(
    @SerializedName("ads")
    @Expose
    var ads: ArrayList<RawPapiHomeFeedAd>? = null
)

/*
 * Gson maps the JSON string "CAS" to this single enum constant.
 */
package com.ebay.app.common.models.ad.raw

import com.google.gson.annotations.SerializedName

enum class SpecialAdType {
    @SerializedName(value = "CAS")
    CAS
}

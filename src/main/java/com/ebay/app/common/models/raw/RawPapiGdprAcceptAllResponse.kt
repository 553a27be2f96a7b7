/*
 * Consent response model; both fields are non-null, carry no defaults and no @Expose.
 */
package com.ebay.app.common.models.raw

import com.google.gson.annotations.SerializedName

data class RawPapiGdprAcceptAllResponse(
    @SerializedName("consentString") val consentString: String,
    @SerializedName("vendorListVersion") val vendorListVersion: Long
)

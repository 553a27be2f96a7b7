package com.ebay.app.userAccount.models.raw

import com.google.gson.annotations.SerializedName

/**
 * Activates a new account on the platform API; the answer carries the token and signature to log
 * in with.
 */
class RawPapiAccountActivation(
        @SerializedName("token") val token: String? = null,
        @SerializedName("signature") val signature: String? = null
)

package com.ebay.app.userAccount.models.raw

import com.google.gson.annotations.SerializedName

/**
 * The platform API's answer to a registration.
 */
class RawPapiUserRegistrationResponse(
        @SerializedName("userId") val userId: String? = null,
        @SerializedName("email") val email: String? = null
)

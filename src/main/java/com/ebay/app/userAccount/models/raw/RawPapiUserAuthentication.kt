package com.ebay.app.userAccount.models.raw

import com.google.gson.annotations.SerializedName

/**
 * The platform API's answer to a log-in: the user and the session token.
 */
class RawPapiUserAuthentication(
        @SerializedName("userId") val userId: String? = null,
        @SerializedName("email") val email: String? = null,
        @SerializedName("token") val token: String? = null
)

package com.ebay.app.userAccount.models

import com.google.gson.annotations.SerializedName

/*
Model for the JWT token body that is returned from the oauth token endpoint
 */
data class OauthAccessBody(
    @SerializedName("jti")
    val jti: String,
    @SerializedName("exp")
    val exp: Long,
    @SerializedName("nbf")
    val nbf: Long,
    @SerializedName("iat")
    val iat: Long,
    @SerializedName("iss")
    val iss: String,
    @SerializedName("sub")
    val sub: String,
    @SerializedName("typ")
    val typ: String,
    @SerializedName("azp")
    val azp: String,
    @SerializedName("auth_time")
    val authTime: Long,
    @SerializedName("session_state")
    val sessionState: String,
    @SerializedName("acr")
    val acr: String,
    @SerializedName("allowed-origins")
    val allowedOrigins: List<String>,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("email_verified")
    val emailVerified: Boolean,
    @SerializedName("preferred_username")
    val preferredUsername: String,
    @SerializedName("display_name")
    val displayName: String,
    @SerializedName("email")
    val email: String
) {
    //return the user id number
    fun getUserId(): String {
        // The user Id is the last ":"-separated part of the sub field,
        // e.g. realm:0000:123456789
        val values = sub.split(":")
        // A sub with no ":" splits into one element, so it yields "" instead of the whole string;
        // an empty sub also yields "". For "realm:0000:123456789" the result is "123456789".
        return values.takeIf { it.size > 1 }?.get(values.size - 1) ?: ""
    }
}

/*
 * Holds the claims of a JWT-style token payload, which Gson maps from their JSON keys (some
 * snake_case) onto Kotlin properties; getUserId derives a user id from the subject claim.
 */
package com.ebay.app.userAccount.models

import com.google.gson.annotations.SerializedName

data class OauthBody(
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
        @SerializedName("aud")
        val aud: String,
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
        @SerializedName("email_verified")
        val emailVerified: Boolean,
        @SerializedName("preferred_username")
        val preferredUsername: String,
        @SerializedName("email")
        val email: String
) {
    // Last ':'-separated part of the subject, or empty when the subject has no separator
    fun getUserId(): String {
        // For sub "a:b:c" the split gives three parts and returns "c"; for "abc" it gives one part
        // and returns ""; a trailing ':' leaves an empty last part, so "a:" also returns "".
        return sub.split(":").takeIf { it.size > 1 }?.get(sub.split(":").size -1) ?: ""
    }

}

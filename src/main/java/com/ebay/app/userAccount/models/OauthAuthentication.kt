/*
 * Holds the token response from the oauth backend, with Gson mapping its snake_case and hyphenated
 * JSON keys onto the fields, and offers two factories for building instances in code.
 */
package com.ebay.app.userAccount.models

import com.google.gson.annotations.SerializedName

/*
Model to hold the authentication information from the oauth backend
 */
data class OauthAuthentication(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expirationTimeInSeconds: Long,
    @SerializedName("refresh_expires_in")
    val refreshExpirationTimeInSeconds: Long,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("id_token")
    val idToken: String,
    @SerializedName("not-before-policy")
    val notBeforePolicy: Int,
    @SerializedName("session_state")
    val sessionState: String,
    @SerializedName("scope")
    val scope: String
) {
    companion object {
        /**
         * Every string is empty and every number zero, tokenType included, unlike
         * authenticationForStorage, which sets it to bearer.
         */
        fun emptyOauthAuthentication(): OauthAuthentication {
            return OauthAuthentication("", 0, 0, "", "", "", 0, "", "")
        }

        /**
         * Only these five values can be passed; tokenType is fixed to bearer, while refresh
         * expiry, not-before policy and scope are reset to zero or empty.
         */
        fun authenticationForStorage(
            accessToken: String = "",
            refreshToken: String = "",
            idToken: String = "",
            sessionState: String = "",
            expirationTimeInSeconds: Long = 0
        ): OauthAuthentication = OauthAuthentication(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expirationTimeInSeconds = expirationTimeInSeconds,
            idToken = idToken,
            tokenType = "bearer",
            refreshExpirationTimeInSeconds = 0,
            notBeforePolicy = 0,
            sessionState = sessionState,
            scope = ""
        )
    }
}

package com.ebay.app.userAccount.models

/**
 * The session a successful log-in hands back: who logged in and the tokens to call the API with.
 * [oauthResponse] is the OAuth answer it was built from, when there was one.
 */
class UserAuthentication @JvmOverloads constructor(
        val email: String,
        val userId: String,
        val accessToken: String,
        val refreshToken: String = "",
        val sessionState: String = "",
        val tokenExpirationTime: Long = 0,
        val oauthResponse: OauthAuthentication? = null
) {
    companion object {
        /** A session with no user and no token, for an answer that could not be read. */
        @JvmStatic
        fun emptyUserAuth(): UserAuthentication = UserAuthentication("", "", "")
    }
}

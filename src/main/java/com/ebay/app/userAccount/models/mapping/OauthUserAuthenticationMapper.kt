package com.ebay.app.userAccount.models.mapping

import android.util.Base64
import com.ebay.app.common.api.Mapper
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.userAccount.authorization.SharedIdProvider
import com.ebay.app.userAccount.models.OauthAccessBody
import com.ebay.app.userAccount.models.OauthAuthentication
import com.ebay.app.userAccount.models.OauthBody
import com.ebay.app.userAccount.models.UserAuthentication
import com.google.gson.GsonBuilder

class OauthUserAuthenticationMapper(private val stateUtils: StateUtils = StateUtils(),
                                    private val sharedIdContentProvider: SharedIdProvider = SharedIdProvider.getProvider()) :
        Mapper<UserAuthentication, OauthAuthentication> {

    override fun mapFromRaw(rawData: OauthAuthentication?): UserAuthentication {
        val idToken = rawData?.idToken
        val accessToken = rawData?.accessToken ?: ""
        val refreshToken = rawData?.refreshToken ?: ""
        val expiresIn = rawData?.expirationTimeInSeconds ?: 0L

        // A token that can't be decoded gives null here, and the method then returns the empty
        // auth instead of partial data.
        val authAccessBody = getOauthAccessBody(accessToken)

        if(authAccessBody != null) {
            // Saving happens only while the shared id provider holds no token; the returned value
            // is built the same way either way.
            if (!sharedIdContentProvider.hasToken()) {
                stateUtils.saveOauthAuthentication(rawData)
            }
            return UserAuthentication(authAccessBody.email, authAccessBody.getUserId(), accessToken,
                    refreshToken, authAccessBody.sessionState, expiresIn, rawData)
        }
        return UserAuthentication.emptyUserAuth()
    }

    /**
     * The second piece of the accessToken consists of a Base64 encoded [OauthAccessBody]
     * @param token - contains the encoded user authentication information
     * @return an auth body if it is available or null
     */
    private fun getOauthAccessBody(token: String) = try {
        val pieces = token.split(".")
        if (pieces.size > 1) {
            // The payload is the middle dot-separated piece, e.g. "h.p.s" decodes "p" using the
            // URL-safe Base64 alphabet.
            val decodedBytes = Base64.decode(pieces[1], Base64.URL_SAFE)
            val jsonString = String(decodedBytes)
            GsonBuilder().create().fromJson(jsonString, OauthAccessBody::class.java)
        } else null
    } catch (ex: Exception) {
        null
    }

    /**
     * The second piece of the accessToken consists of a Base64 encoded [OauthBody]
     * @param token - contains the encoded user authentication information
     * @return an auth body if it is available or null
     */
    private fun getOauthBody(token: String) = try {
        val pieces = token.split(".")
        if (pieces.size > 1) {
            val decodedBytes = Base64.decode(pieces[1], Base64.URL_SAFE)
            val jsonString = String(decodedBytes)
            GsonBuilder().create().fromJson(jsonString, OauthBody::class.java)
        } else null
    } catch (ex: Exception) {
        null
    }
}

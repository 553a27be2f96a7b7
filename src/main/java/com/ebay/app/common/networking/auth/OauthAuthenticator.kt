/*
 * On a challenged response, refreshes the OAuth access token through the authentication manager
 * and retries the request with that token as the Authorization header. It returns null, letting
 * the failed response stand, when the challenge header is missing, when the request was already
 * retried, or when the refresh gives an empty token.
 */
package com.ebay.app.common.networking.auth

import com.ebay.app.userAccount.login.EcgAuthenticationManager
import com.ebay.core.logging.Logger
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class OauthAuthenticator(private val authenticationManager: EcgAuthenticationManager = EcgAuthenticationManager.instance) : Authenticator{
    override fun authenticate(route: Route?, response: Response): Request? {
        val header = response.header("WWW-Authenticate")

        if(header == null || header.isEmpty()){
            logMessage("Received authenticate call, but without WWW-Authenticate header, not rotating credentials")
            return null
        }

        // A first challenge counts 1; after one retry the chain counts 2, so each request gets a
        // single refresh attempt.
        if(countPriorResponses(response) > 1){
            logMessage("Response failed too many times, so quitting")
            return null
        }

        val newToken = authenticationManager.refreshAccessToken()

        if(newToken.isNotEmpty()){
            return response.request().newBuilder().header("Authorization", newToken).build()
        }

        return null
    }

    companion object {

        private fun logMessage(message: String) {
            Logger.logDebug("OauthLogData", "OauthAuthenticator: $message")
        }
    }

    private fun countPriorResponses(response: Response) : Int{
        var response : Response? = response
        var count = 0

        // Capped at 3, which is enough for the check above.
        while(response!=null && count <= 2){
            response = response.priorResponse()
            count++;
        }
        return count
    }
}

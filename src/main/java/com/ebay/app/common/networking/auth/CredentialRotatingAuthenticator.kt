/*
 * Answers HTTP challenges by retrying the request with the next basic-auth pair from the
 * endpoint's CAPI or PAPI credential list, cycling through it. The index is synchronized state
 * shared by all requests through one instance, so rotation carries over between requests instead
 * of restarting each time.
 */
package com.ebay.app.common.networking.auth

import com.ebay.app.common.config.ApiConfig
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.core.logging.Logger
import com.ebay.core.networking.api.ApiErrorDetail
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class CredentialRotatingAuthenticator(apiType : ApiConfig.ApiType, appSettings: AppSettingsManager = AppSettingsManager.getInstance()) : Authenticator {

    /**
     * Any ApiType other than CAPI takes the PAPI credentials.
     */
    private val credentials : List<ApiErrorDetail> = if(apiType == ApiConfig.ApiType.CAPI){
        appSettings.getEndpoint().capiConfig?.apiCredentials ?: emptyList()
    }else{
        appSettings.getEndpoint().papiConfig?.apiCredentials ?: emptyList()
    }
    private var attemptCount = 0


    @Synchronized
    override fun authenticate(route: Route?, response: Response) : Request? {
        val header = response.header("WWW-Authenticate")
        if(header == null || header.isEmpty()){
            Logger.logDebug("CredentialRotatingAuthenticator", "Received authenticate call, but without WWW-Authenticate header, not rotating credentials")
            return null
        }
        // Incremented before the lookup, so the first challenge skips index 0: with three pairs,
        // successive challenges use 1, 2, 0, 1.
        attemptCount++
        val nextCredentials = currentCredentials()

        Logger.logDebug("CredentialRotatingAuthenticator", String.format("Attempting new credentials %s : %s",nextCredentials.getMessage(),"****"))
        // getMessage serves as the username and getCode as the password, which the log above
        // masks.
        return response.request().newBuilder().header("Authorization", Credentials.basic(nextCredentials.getMessage(), nextCredentials.getCode())).build()
    }

    @Synchronized
    fun currentCredentials() : ApiErrorDetail {
        // Wraps back to 0 once past the end; the list needs at least one entry for the lookup.
        if(attemptCount < 0 || attemptCount >= credentials.size){
            attemptCount = 0
        }
        return credentials[attemptCount]
    }

    companion object
}

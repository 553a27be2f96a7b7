/*
 * Authenticates through ApiService, using the OAuth path from the endpoint configuration. It
 * offers three entry points: password login, login with an Ecg token, and a raw OAuth token
 * request. Dependencies default to shared instances, and the endpoint defaults to the one held by
 * appSettings at construction.
 */
package com.ebay.app.userAccount.authorization

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.userAccount.UserAuthenticationApi
import com.ebay.app.userAccount.models.EcgAuthToken
import com.ebay.app.userAccount.models.OauthAuthentication
import com.ebay.app.userAccount.models.UserAuthentication
import com.ebay.core.networking.api.Endpoint
import io.reactivex.Single
import retrofit2.Call

internal class EndpointAuthorization(private val apiProxy: ApiService = ApiRepositoryImpl.default, private val appSettings: AppSettingsManager = AppSettingsManager.getInstance(), private val endpoint: Endpoint = appSettings.endpoint) : UserAuthenticationApi {
    override fun authenticate(userName: String, password: String): Single<UserAuthentication> {
        // Without an oauthConfig, an empty string is passed as the path.
        return apiProxy.loginUser(endpoint.oauthConfig?.path ?: "", userName, password)
    }

    fun loginWithEcgToken(token: String): Single<UserAuthentication> {
        // The token is wrapped in EcgAuthToken; no endpoint path is involved.
        return apiProxy.authenticateEcg(EcgAuthToken(token))
    }

    /**
     * Returns a Retrofit Call instead of a Single, so the caller must execute or enqueue it.
     */
    fun requestOauthToken(token: String): Call<OauthAuthentication> {
        return apiProxy.authenticateOauth(endpoint.oauthConfig?.path ?: "", token)
    }
}

/*
 * Turns a failed authentication response into an ApiError, choosing the display message by how
 * login is set up. When OpenID Connect is in use, the error description decides between a specific
 * and a generic localized login message. Otherwise, a PAPI login reads a JSON error message, and
 * any other login takes the first message of the standard error response. The status code is
 * mapped through HttpErrorMapper and also kept raw.
 */
package com.ebay.app.common.networking.api

import com.ebay.app.R
import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.config.ApiConfig
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.networking.api.errors.AuthResponseMapper
import com.ebay.app.common.networking.api.errors.ErrorResponse
import com.ebay.app.common.networking.api.errors.JsonErrorResponse
import com.ebay.app.common.networking.api.errors.RawOpenAuthError
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.core.networking.api.Endpoint
import retrofit2.Response
import java.util.Locale

/**
 * Each collaborator defaults to an app-wide singleton and can be passed in instead.
 */
class OAuthErrorResponseParser(
        private val appSettings: AppSettingsManager = AppSettingsManager.getInstance(),
        private val appInstance: AppInstance = AppInstance.getInstance(),
        private val firebaseConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig(),
        private val apiConfig: ApiConfig = AppConfig.instanceOf().apiConfig
) : AuthResponseMapper {

    override fun <T> toOpenAuthResult(response: Response<T>): ApiError {

        // The OpenID Connect check comes first, so it decides the message even when login is
        // configured as PAPI.
        val displayMessage = when {
            isOpenIdConnect() -> {
                // The description is lowercased before the substring test, so any casing of the
                // phrase matches. A null or empty description falls to the generic message.
                if (RawOpenAuthError
                                .parse(response.errorBody()?.byteStream())
                                .errorDescription
                                .let { !it.isNullOrEmpty() && it.lowercase(Locale.getDefault()).contains("invalid user credentials") }) {

                    // Falls back to the generic message when the specific string lookup returns
                    // null.
                    appInstance.getString(R.string.EcgOauthLoginError)
                            ?: appInstance.getString(R.string.loginFailureDialogMessage)
                } else {
                    appInstance.getString(R.string.loginFailureDialogMessage)
                }
            }
            // This branch can yield a null message when parsing returns no JSON response.
            apiConfig.login == ApiConfig.ApiType.PAPI -> JsonErrorResponse.parse(response.errorBody()?.byteStream())?.message
            else -> ErrorResponse.parse(response.errorBody()?.byteStream()).firstMessage
        }

        return ApiError(
                HttpErrorMapper.toErrorCode(response.code()),
                response.code(),
                displayMessage
        )
    }

    /**
     * True only when the active endpoint uses OAuth and the remote config flag is on.
     */
    private fun isOpenIdConnect() = appSettings.endpoint.httpAuthMethod == Endpoint.HttpAuthMethod.OAUTH && firebaseConfig.getBoolean("bUseOpenIdConnect")

    companion object
}

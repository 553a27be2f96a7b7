/*
 * Serves UserAuthenticationApi by forwarding username and password to the ApiService, together
 * with a client id and sandbox flag.
 */
package com.ebay.app.userAccount.authorization

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.userAccount.UserAuthenticationApi
import com.ebay.app.userAccount.models.UserAuthentication
import io.reactivex.Single

internal class AuthorizationService(private val clientId: String?, private val sandboxMode: Boolean, private val apiProxy: ApiService = ApiRepositoryImpl.default) : UserAuthenticationApi {
    override fun authenticate(userName: String, password: String): Single<UserAuthentication> {
        // The client id may be null and is passed through unchanged.
        return apiProxy.loginUserWithRemember(userName, password, clientId, sandboxMode)
    }
}

/*
 * Login contract: authenticate returns a Single yielding the UserAuthentication for the given
 * credentials.
 */
package com.ebay.app.userAccount

import com.ebay.app.userAccount.models.UserAuthentication
import io.reactivex.Single

/**
 * Used for login requests
 */
interface UserAuthenticationApi {

    fun authenticate(username: String, password: String): Single<UserAuthentication>
}

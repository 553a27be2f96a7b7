package com.ebay.app.userAccount

import com.ebay.app.userAccount.models.UserAuthentication
import io.reactivex.Single

/**
 * Used for login requests
 */
interface UserAuthenticationApi {

    /**
     * Both credentials and the returned value are nullable, so callers must handle null.
     */
    fun authenticate(username: String?, password: String?): Single<UserAuthentication?>?
}

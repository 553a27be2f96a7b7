/*
 * Turns a raw registration response, which may be null, into a UserRegistration built from its
 * user id, username and HTTP code.
 */
package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserRegistration
import com.ebay.app.userAccount.models.raw.RawCapiUserRegistrationResponse

/**
 *  Mapping the RawCapiUserRegistrationResponse into my [UserRegistration]
 */

class CapiUserRegistrationMapper : Mapper<UserRegistration, RawCapiUserRegistrationResponse> {
    override fun mapFromRaw(rawData: RawCapiUserRegistrationResponse?): UserRegistration {
        val userId = (rawData?.userId ?: "")
        val userName = (rawData?.username ?: "")
        // Missing fields become empty strings, and a null response or null httpCode sets error
        // code 400.
        return UserRegistration.getBuilder(userId, userName)
                .setErrorCode(rawData?.httpCode ?: 400)
                .build()
    }
}

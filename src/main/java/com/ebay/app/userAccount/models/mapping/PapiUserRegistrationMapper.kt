/*
 * Turns a parsed registration response into a UserRegistration made from just its user id and
 * email.
 */
package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserRegistration
import com.ebay.app.userAccount.models.raw.RawPapiUserRegistrationResponse

/**
 * Maps the platform API's registration answer into a [UserRegistration].
 */
class PapiUserRegistrationMapper : Mapper<UserRegistration, RawPapiUserRegistrationResponse> {
    /**
     * A null response, or a null id or email, becomes an empty string, so the builder always gets
     * two non-null strings: {userId: "42", email: null} gives id "42" and email "".
     */
    override fun mapFromRaw(raw: RawPapiUserRegistrationResponse?): UserRegistration =
            UserRegistration.getBuilder(raw?.userId ?: "", raw?.email ?: "").build()
}

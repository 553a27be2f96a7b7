package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserAuthentication
import com.ebay.app.userAccount.models.raw.RawPapiUserAuthentication

/**
 * Maps the platform API's log-in answer into a [UserAuthentication]; a missing answer gives the
 * empty session.
 */
class PapiUserAuthenticationMapper : Mapper<UserAuthentication, RawPapiUserAuthentication> {
    override fun mapFromRaw(raw: RawPapiUserAuthentication?): UserAuthentication =
            raw?.let { UserAuthentication(it.email ?: "", it.userId ?: "", it.token ?: "") }
                    ?: UserAuthentication.emptyUserAuth()
}

package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserAuthentication
import com.ebay.app.userAccount.models.raw.RawCapiUserAuthentication

/**
 * Maps the classic API's log-in answer into a [UserAuthentication]; a missing answer gives the
 * empty session.
 */
class CapiUserAuthenticationMapper : Mapper<UserAuthentication, RawCapiUserAuthentication> {
    override fun mapFromRaw(raw: RawCapiUserAuthentication?): UserAuthentication =
            raw?.let { UserAuthentication(it.email ?: "", it.userId ?: "", it.token ?: "") }
                    ?: UserAuthentication.emptyUserAuth()
}

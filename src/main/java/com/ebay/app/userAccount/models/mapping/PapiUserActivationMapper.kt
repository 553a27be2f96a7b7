package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserAccountActivation
import com.ebay.app.userAccount.models.raw.RawPapiAccountActivation

/**
 * Maps the platform API's activation answer into the token and signature to log in with.
 */
class PapiUserActivationMapper : Mapper<UserAccountActivation, RawPapiAccountActivation> {
    override fun mapFromRaw(raw: RawPapiAccountActivation?): UserAccountActivation =
            UserAccountActivation(raw?.token ?: "", raw?.signature)
}

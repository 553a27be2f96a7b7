package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserAccountActivation
import com.ebay.app.userAccount.models.raw.RawCapiAccountActivationResponse

/**
 * Maps the classic API's activation answer into the token and signature to log in with.
 */
class CapiUserActivationMapper : Mapper<UserAccountActivation, RawCapiAccountActivationResponse> {
    override fun mapFromRaw(raw: RawCapiAccountActivationResponse?): UserAccountActivation =
            UserAccountActivation(raw?.token ?: "", raw?.signature)
}

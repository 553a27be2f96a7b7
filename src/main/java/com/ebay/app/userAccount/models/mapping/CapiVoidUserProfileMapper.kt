package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserProfile

/**
 * The classic API answers a profile field update with no body: the result is an empty profile.
 */
class CapiVoidUserProfileMapper : Mapper<UserProfile, Void> {
    override fun mapFromRaw(raw: Void?): UserProfile = UserProfile()
}

/*
 * Converts between the classic API's raw profile and UserProfile in both directions. mapFromRaw
 * copies the fields the raw type carries and turns missing flags into false. createRawUserProfile
 * sends back only identity, contact, picture and opt-in fields.
 */
package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.app.userAccount.models.raw.RawCapiUserProfile

/**
 * Maps a classic API profile into a [UserProfile], and a [UserProfile] back into the body the
 * classic API takes.
 */
class CapiUserProfileMapper : Mapper<UserProfile, RawCapiUserProfile> {

    override fun mapFromRaw(raw: RawCapiUserProfile?): UserProfile {
        val profile = UserProfile()
        // A null answer returns a profile with the class defaults: an empty display name, UNKNOWN
        // gender, the photo enabled and both opt-ins off.
        raw ?: return profile
        profile.userId = raw.userId
        profile.hashedUserId = raw.hashedUserId
        // The same raw hashed id fills both hashed-id fields.
        profile.realHashedUserId = raw.hashedUserId
        profile.userEmail = raw.userEmail
        profile.displayName = raw.displayName ?: ""
        profile.phoneNumber = raw.phoneNumber
        profile.profileImageUrl = raw.profileImageUrl
        profile.userRegistrationDate = raw.registrationDate
        profile.emailVerified = raw.emailVerified ?: false
        profile.responseRate = raw.responseRate
        profile.averageMessagingResponseTimeMS = raw.averageResponseTimeMs
        profile.activeAdCount = raw.activeAdCount
        profile.sendMarketingEmail = raw.marketingOptIn ?: false
        profile.sendUpsellEmail = raw.upsellOptIn ?: false
        // Goes through setSocialProviders, so a null list becomes an empty one.
        profile.socialProviders = raw.socialProviders
        return profile
    }

    fun createRawUserProfile(profile: UserProfile): RawCapiUserProfile = RawCapiUserProfile().apply {
        userId = profile.userId
        userEmail = profile.userEmail
        displayName = profile.displayName
        phoneNumber = profile.phoneNumber
        // A disabled photo sends null in place of the stored URL.
        profileImageUrl = if (profile.isUserPhotoEnabled) profile.profileImageUrl else null
        marketingOptIn = profile.sendMarketingEmail
        upsellOptIn = profile.sendUpsellEmail
    }
}

/*
 * Converts between the platform API's raw profile and UserProfile in both directions. mapFromRaw
 * copies each field the raw type has, turning null flags into false and an unknown gender into
 * UNKNOWN. createRawUserProfile builds the request body with named arguments, and it includes
 * website, gender, age range and billing address, which the classic mapper leaves out.
 */
package com.ebay.app.userAccount.models.mapping

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.app.userAccount.models.raw.RawPapiUserProfile

/**
 * Maps a platform API profile into a [UserProfile], and a [UserProfile] back into the body the
 * platform API takes.
 */
class PapiUserProfileMapper : Mapper<UserProfile, RawPapiUserProfile> {

    override fun mapFromRaw(raw: RawPapiUserProfile?): UserProfile {
        val profile = UserProfile()
        // With no answer the result keeps UserProfile's defaults, as in the classic mapper.
        raw ?: return profile
        profile.userId = raw.userId
        profile.hashedUserId = raw.hashedUserId
        // realHashedUserId gets the same hashed id as hashedUserId.
        profile.realHashedUserId = raw.hashedUserId
        profile.userEmail = raw.email
        profile.displayName = raw.displayName ?: ""
        profile.phoneNumber = raw.phone
        profile.profileImageUrl = raw.pictureUrl
        profile.userRegistrationDate = raw.registrationDate
        profile.emailVerified = raw.emailVerified ?: false
        profile.responseRate = raw.responseRate
        profile.averageMessagingResponseTimeMS = raw.averageResponseTimeMs
        profile.activeAdCount = raw.activeAdCount
        profile.acceptsPaypal = raw.acceptsPaypal ?: false
        profile.isP2pPaypalLinked = raw.paypalLinked ?: false
        profile.userWebsite = raw.website
        // Matching is exact and case-sensitive against the enum names: "FEMALE" gives FEMALE,
        // while "female" or null gives UNKNOWN.
        profile.gender = UserProfile.Gender.values().firstOrNull { it.name == raw.gender } ?: UserProfile.Gender.UNKNOWN
        profile.ageRangeMin = raw.ageRangeMin
        profile.ageRangeMax = raw.ageRangeMax
        profile.billingAddress = raw.billingAddress
        // Goes through setSocialProviders, so a null list becomes an empty one.
        profile.socialProviders = raw.socialProviders
        profile.sendMarketingEmail = raw.marketingOptIn ?: false
        profile.sendUpsellEmail = raw.upsellOptIn ?: false
        return profile
    }

    /**
     * pictureUrl is null when the photo is disabled, whatever URL is stored; gender?.name sends
     * null for a null gender, since setGender accepts null.
     */
    fun createRawUserProfile(profile: UserProfile) = RawPapiUserProfile(
            userId = profile.userId,
            email = profile.userEmail,
            displayName = profile.displayName,
            phone = profile.phoneNumber,
            pictureUrl = if (profile.isUserPhotoEnabled) profile.profileImageUrl else null,
            website = profile.userWebsite,
            gender = profile.gender?.name,
            ageRangeMin = profile.ageRangeMin,
            ageRangeMax = profile.ageRangeMax,
            billingAddress = profile.billingAddress,
            marketingOptIn = profile.sendMarketingEmail,
            upsellOptIn = profile.sendUpsellEmail
    )
}

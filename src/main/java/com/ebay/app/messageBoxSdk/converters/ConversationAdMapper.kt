/*
 * Builds the messaging SDK's ad model from an app Ad, naming the seller from the stored profile
 * when one exists. The file name lets Java call it as ConversationAdMapper.toConversationAd(ad).
 */
@file:JvmName("ConversationAdMapper")

package com.ebay.app.messageBoxSdk.converters

import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.profile.UserProfileManager
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationAdBuilder
import com.belrevex.messageBox.models.ConversationUserBuilder

fun Ad.toConversationAd(): ConversationAd {

    val profile = UserProfileManager.getInstance().getProfileForUser(userId)

    return ConversationAdBuilder().apply {
        setAdId(this@toConversationAd.id)
        setSubtitle(this@toConversationAd.title)
        setImageUrl(this@toConversationAd.pictures.firstListUrl ?: "")
        setUser(ConversationUserBuilder().apply {
            id = this@toConversationAd.userId ?: ""
            // Falls back from the profile display name to the poster contact name, then to an
            // empty string.
            name = profile?.displayName ?: this@toConversationAd.posterContactName ?: ""
        }.build())
    }.build()
}

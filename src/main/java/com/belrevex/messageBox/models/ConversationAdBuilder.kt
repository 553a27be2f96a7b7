/*
 * Fluent builder for ConversationAd: each setter stores one field and returns the same builder
 * through apply so calls chain, and build copies the current values into a new ad.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.utils.generateLocalId

class ConversationAdBuilder() {

    /**
     * The id is generated when the builder is created, not in build, so repeated build calls share
     * the same adId.
     */
    private var adId: String = generateLocalId()
    private var title: String = ""
    private var subtitle: String = ""
    private var imageUrl: String = ""
    private var user: ConversationUser = ConversationUser.EMPTY

    fun setAdId(adId: String) = apply {
        this.adId = adId
    }

    fun setTitle(title: String) = apply {
        this.title = title
    }

    fun setSubtitle(subtitle: String) = apply {
        this.subtitle = subtitle
    }

    fun setImageUrl(imageUrl: String) = apply {
        this.imageUrl = imageUrl
    }

    fun setUser(user: ConversationUser) = apply {
        this.user = user
    }

    fun build(): ConversationAd {
        return ConversationAd(adId, title, subtitle, imageUrl, user)
    }

}

/*
 * Declares the four navigation targets a router must handle. Each gets a Context to start from and
 * the id, user or image URL to open.
 */
package com.belrevex.messageBox

import android.content.Context
import com.belrevex.messageBox.models.ConversationUser

interface MessageBoxRouter {
    fun openConversationDetails(context: Context, conversationId: String)

    fun openAdDetails(context: Context, adId: String)

    fun openUserProfile(context: Context, conversationUser: ConversationUser)

    fun openImage(context: Context, imageUrl: String)
}

/*
 * Two entry points convert an app conversation to the SDK model; each call builds a fresh mapper,
 * loadConversation via toSdkConversationSingle and refreshConversation via
 * zipConversationProfiles.
 */
package com.ebay.app.messageBoxSdk.converters

import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBoxSdk.mapping.ConversationToSdkMapper
import com.belrevex.messageBox.models.Conversation2
import io.reactivex.Single

fun Conversation.loadConversation(): Single<Conversation2> {
    val mapper = ConversationToSdkMapper()

    return mapper.toSdkConversationSingle(this)
}

fun Conversation.refreshConversation(): Single<Conversation2> {
    val mapper = ConversationToSdkMapper()
    return mapper.zipConversationProfiles(this)
}

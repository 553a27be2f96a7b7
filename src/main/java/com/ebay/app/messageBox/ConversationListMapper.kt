/*
 * Builds an editable ConversationList by passing each raw conversation through a
 * ConversationMapper. Along with each one it passes any locally created conversation that the
 * repository holds for the same ad, so the mapper can copy that conversation's ad location.
 */
package com.ebay.app.messageBox

import com.ebay.app.common.api.Mapper
import com.ebay.app.common.config.AppConfig
import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.ConversationList
import com.ebay.app.messageBox.models.RawConversationList

class ConversationListMapper : Mapper<ConversationList, RawConversationList> {

    private val conversationMapper: ConversationMapper = AppConfig.instanceOf().createLoginDialog()
    private val conversationRepository = ConversationRepositoryImpl.getInstance()

    override fun mapFromRaw(o: RawConversationList?): ConversationList? = toConversationList(o)

    /**
     * A null list or null mRawConversations yields an empty list, never null, and the output keeps
     * the raw order.
     */
    fun toConversationList(rawConversationList: RawConversationList?): ConversationList? {
        val conversationList = ConversationList.Editable()
        val rawConversations = rawConversationList?.mRawConversations;
        if(rawConversations !== null){
        rawConversations.forEach { rawConversation ->
                conversationList.add(
                    conversationMapper.buildConversation( conversationRepository.getLocallyCreatedConversationForAd(rawConversation.adId), rawConversation
                )
            )
        }
        }
        return conversationList;
    }
}

/*
 * Converts raw server conversations and their messages into Conversation and MBChatMessage models.
 * buildConversation copies the ad and buyer fields, then checks whether the current user owns the
 * ad. That choice decides the counterparty and report-flag fields, and toChatMessages uses it to
 * convert and sort the messages. mapRawConversation wraps buildConversation for a single
 * conversation: it looks up the stored copy by id and marks the result read and populated. The
 * current-user id, used for seller detection and per-message ownership, switches on the
 * MessageBoxConfig display-name prompt flag.
 */
package com.ebay.app.messageBox

import android.annotation.SuppressLint
import android.text.TextUtils
import com.ebay.app.common.api.Mapper
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.messageBox.conversations.ConversationRepository
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.MBChatMessage
import com.ebay.app.messageBox.models.RawConversation
import com.ebay.app.messageBox.models.RawMessage
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.logging.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Mapper class to convert Raw Conversation into Conversation.
 */
open class ConversationMapper(
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val messageBoxConfig: MessageBoxConfig = MessageBoxConfig.getInstance(),
    private val conversationRepository : ConversationRepository = ConversationRepositoryImpl.getInstance(),
) : Mapper<Conversation, RawConversation> {

    override fun mapFromRaw(o: RawConversation?): Conversation? = mapRawConversation(o)

    /**
     * While a display-name prompt is needed, the real user id is compared instead of userId, both
     * here and in applyMyMessageFlag.
     */
    private fun currentUserId(): String = when {
        messageBoxConfig.isDisplayNamePromptNeeded -> userManager.realUserId
        else -> userManager.userId
    }

    open fun buildConversation(conversation : Conversation?, rawConversation : RawConversation): Conversation {
        val convertedConversation = Conversation()
        convertedConversation.conversationId = rawConversation.id
        convertedConversation.adId = rawConversation.adId
        convertedConversation.adImageUrl = rawConversation.adImgUrl
        convertedConversation.adTitle = rawConversation.adSubject
        convertedConversation.buyerEmail = rawConversation.adReplierEmail
        convertedConversation.buyerId = rawConversation.adReplierId
        // A null or non-numeric unreadCount, such as "abc", counts as 0 unread instead of failing
        // the whole mapping.
        convertedConversation.numberOfUnreadMessages =
            try { Integer.parseInt(rawConversation.unreadCount) } catch (e: NumberFormatException) { 0 }

        var isSellerView: Boolean
        // Seller view applies only when adOwnerId is present and equals the current user, so a
        // null owner id always falls to buyer view. In seller view the replier is the counterparty
        // and sellerFlagged is this user's own report.
        if (rawConversation.adOwnerId != null && rawConversation.adOwnerId == currentUserId()) {
            convertedConversation.counterPartyName = rawConversation.adReplierName
            convertedConversation.counterPartyEmail = rawConversation.adReplierEmail
            convertedConversation.counterPartyId = rawConversation.adReplierId
            convertedConversation.isReportedByMe = rawConversation.sellerFlagged
            convertedConversation.isReportedByCounterParty = rawConversation.buyerFlagged
            isSellerView = true
        } else {
            convertedConversation.counterPartyName = rawConversation.adOwnerName
            convertedConversation.counterPartyEmail = rawConversation.adOwnerEmail
            convertedConversation.counterPartyId = rawConversation.adOwnerId
            convertedConversation.isReportedByMe = rawConversation.buyerFlagged
            convertedConversation.isReportedByCounterParty = rawConversation.sellerFlagged
            isSellerView = false
        }
        convertedConversation.setConversationList(toChatMessages(rawConversation.mRawMessages, rawConversation.id, isSellerView))

        // Only the ad location comes from the stored conversation; every other field is taken from
        // the raw data.
        if(conversation != null) {
            //Copy the ad location from the existing conversation
            convertedConversation.adLocationId = conversation.getAdLocationId()
        }

        return convertedConversation
    }

    /**
     * Never actually returns null; an empty raw list gives an empty list.
     */
    private fun toChatMessages(mRawMessages: List<RawMessage>, conversationId : String, isSellerView: Boolean): List<MBChatMessage>? {
        val chatMessages = ArrayList<MBChatMessage>(mRawMessages.size)
        for (rawMessage in mRawMessages) {
            val chatMessage = MBChatMessage()
            chatMessage.message = rawMessage.message
            chatMessage.id = rawMessage.id
            var sentDate: Date? = null
            try {
                if (rawMessage.postTimeStamp != null) {
                    // The Z suffix is rewritten as +00:00 before parsing. On ParseException the
                    // message keeps a null sent date and only a warning is logged.
                    sentDate = createDateFormat(DATE_FORMAT_PATTERN)
                        .parse(rawMessage.postTimeStamp.replace("Z", "+00:00"))
                }
            } catch (ex: ParseException) {
                Logger.logWarning(TAG, "Error parsing message date - " + rawMessage.postTimeStamp)
            }
            chatMessage.setSentDate(sentDate)
            chatMessage.senderId = rawMessage.senderId
            applyMyMessageFlag(isSellerView, rawMessage, chatMessage)
            // Every mapped message is marked SENT, whatever the raw data says.
            chatMessage.status = MBChatMessage.MBMessageStatus.SENT
            chatMessage.setIsRobot(rawMessage.isRobot)
            chatMessage.setMbMessageClickableSpansFromRawMessageLink(rawMessage.links)
            chatMessage.conversationId = conversationId

            chatMessages.add(chatMessage)
        }
        // The stable sort orders messages ascending by sortByDate, so messages with equal keys
        // keep their raw order.
        chatMessages.sortBy {
            it.sortByDate
        }
        return chatMessages
    }

    /**
     * A non-empty senderId decides by comparison with the current user. Without one, direction
     * decides: TO_BUYER counts as mine in seller view, TO_OWNER in buyer view.
     */
    open fun applyMyMessageFlag(isSellerView: Boolean, rawMessage: RawMessage, message: MBChatMessage) {
        message.isMyMessage = if (!TextUtils.isEmpty(rawMessage.senderId)) {
            rawMessage.senderId == currentUserId()
        } else {
            if (isSellerView) "TO_BUYER" == rawMessage.direction else "TO_OWNER" == rawMessage.direction
        }
    }

    /**
     * Returns null for null input. The stored conversation is found by conversation id, and after
     * building, the unread count is forced to 0 and the populated flag to true.
     */
    open fun mapRawConversation(rawConversation: RawConversation?): Conversation? {
        if (rawConversation == null) return null

        val existingConversation = conversationRepository.getConversationById(rawConversation.id)
        val convertedConversation = buildConversation(existingConversation, rawConversation)

        // Mark the conversation as read
        convertedConversation.numberOfUnreadMessages = 0

        // Mark the conversation as containing populated messages
        convertedConversation.setHaveMessagesPopulated(true)
        return convertedConversation
    }

    companion object {
        private val TAG = Logger.tagFor(ConversationMapper::class.java)
        /**
         * Input must carry three-digit milliseconds and a zone offset to parse.
         */
        private var DATE_FORMAT_PATTERN: String = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

        @SuppressLint("SimpleDateFormat")
        fun createDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern)
    }
}

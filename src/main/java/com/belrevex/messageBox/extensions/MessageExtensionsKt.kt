/*
 * Helpers that classify conversation messages and conversations, and convert outgoing messages
 * into failed ones. Image detection checks message text against the localized prefixes from
 * resources followed by an image-host URL, and extractImageUrl pulls that URL out and upgrades it
 * to https. The Conversation2 helpers scan its mixed messages list by type, and count
 * UploadingImageMessage and SendingImageMessage as the user's own without checking a sender. The
 * last two functions copy identifier, text and date into FailedTextMessage or FailedImageMessage,
 * tagged with the given conversation id.
 */
package com.belrevex.messageBox.extensions

import android.content.res.Resources
import com.belrevex.messageBox.R
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationFlag
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.FailedImageMessage
import com.belrevex.messageBox.models.FailedTextMessage
import com.belrevex.messageBox.models.MessageSender
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.TimedMessage
import com.belrevex.messageBox.models.UploadingImageMessage
import com.belrevex.messageBox.utils.TimestampFormatter

// A message counts as an image message when it is one of the localized prefixes followed by an eBay image link.
fun ConversationMessage.isImageMessage(resources: Resources?): Boolean {
    // Null resources returns false before any regex is built. Each prefix goes into the pattern
    // unescaped, so regex metacharacters in a prefix act as syntax.
    val imagePrefixes = resources?.getStringArray(R.array.mb_image_message_prefixes) ?: return false
    return imagePrefixes
        .map { Regex("$it[\\s]*[:]?[\\s]*http[s]?://i.ebayimg.com/.*[\\n]*.*") }
        .any { it.matches(this.text) }
}

fun ConversationMessage.extractImageUrl(): String {
    // find returns the first match only, and the snippet runs from the URL to the end of its line
    // plus the next line, so it can include a trailing caption. Returns "" when no URL is found.
    val matchingSnippets = Regex("http[s]?://i.ebayimg.com.*[\\n]*.*").find(this.text)?.value ?: return ""

    return matchingSnippets.replace("http://", "https://", ignoreCase = true)
}

/**
 * A new TimestampFormatter is built on every call.
 */
fun Conversation2.formatTimestamp(): String = TimestampFormatter().formatDate(this.sortByDate)
fun ConversationMessage.isSentByMe() = this.sender == MessageSender.ME
fun ConversationMessage.isSentByCounterParty() = this.sender == MessageSender.COUNTER_PARTY

fun List<TimedMessage>.filterConversations() = filterIsInstance<Conversation2>()
fun Conversation2.hasUnread() = this.unreadCount > 0
/**
 * The sort is descending, so first() gives the largest sortByDate. It throws
 * NoSuchElementException when messages is empty.
 */
fun Conversation2.findLatestItem() = this.messages.asSequence().sortedByDescending { it.sortByDate }.first()
fun Conversation2.isLastMessageFromMe(): Boolean {
    // The sort is descending, so first() picks the largest sortByDate among these types. It throws
    // if none are present.
    val latestMessage = this.messages.asSequence()
            .filter { it is ConversationMessage || it is UploadingImageMessage || it is SendingImageMessage }
            .sortedByDescending { it.sortByDate }.first()
    // Pending image uploads always count as mine.
    if (latestMessage is UploadingImageMessage || latestMessage is SendingImageMessage) {
        return true
    } else {
        // The safe cast is only a formality, since the filter leaves only ConversationMessage
        // here.
        return (latestMessage as? ConversationMessage)?.sender == MessageSender.ME
    }
}

/**
 * Pending image messages are never counted, since only ConversationMessage has a sender.
 */
fun Conversation2.countCounterPartyMessages(): Int = this.messages.count { it is ConversationMessage && it.isSentByCounterParty() }

/**
 * This uses the same ownership rule as isLastMessageFromMe, so pending images count as self
 * messages.
 */
fun Conversation2.hasSelfMessage(): Boolean = this.messages.any { (it is ConversationMessage && it.isSentByMe()) || it is UploadingImageMessage || it is SendingImageMessage }
fun Conversation2.hasCounterPartyMessage(): Boolean = this.messages.any { it is ConversationMessage && it.isSentByCounterParty() }
fun Conversation2.hasPendingStatus(): Boolean = this.flagState is ConversationFlag.FlaggedMessage
fun Conversation2.isPendingConversation(): Boolean = this.identifier == Conversation2.PENDING_CONVERSATION_ID

/**
 * The sender is not carried over.
 */
fun ConversationMessage.toConversationMessage(conversationId: String) = FailedTextMessage(identifier, text, sortByDate, conversationId)
/**
 * Identifier, text and date come from the wrapped message, and the uri comes from the sending
 * message.
 */
fun SendingImageMessage.toPendingConversationMessage(conversationId: String) = FailedImageMessage(message.identifier, message.text, message.sortByDate, uri, conversationId)

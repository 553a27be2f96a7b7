/*
 * Stores SendingImageMessage values that failed to send in the failed_image_message table and
 * reads them back per conversation as SortableMessage lists. Saving and removing each turn the
 * message into a FailedImageMessage tagged with the current conversation's id and run the DAO call
 * on the io scheduler. Saving is skipped while the current conversation is still pending. An error
 * in any of these chains deletes every row in the table. saveMessage and removeMessage throw
 * unless given a SendingImageMessage.
 */
package com.belrevex.messageBox.repositories.failedMessages

import com.belrevex.messageBox.extensions.toPendingConversationMessage
import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.models.FailedImageMessage
import com.belrevex.messageBox.models.SendingImageMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.repositories.CurrentConversationManager
import com.belrevex.messageBox.repositories.database.FailedImageMessageDao
import com.belrevex.messageBox.repositories.database.MessageBoxDatabase
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.Maybe
import io.reactivex.Observable

internal class FailedImageMessagesRepository(
    private val failedImageMessageDao: FailedImageMessageDao = MessageBoxDatabase.instance.failedImageMessageDao,
    private val currentConversation: CurrentConversationManager = CurrentConversationManager.instance
) : FailedMessagePersister {

    /**
     * The query runs on io and each row becomes a failed message of mine; on error the table is
     * emptied, and the error still passes on to the subscriber.
     */
    override fun getFailedMessages(conversationId: String): Maybe<List<SortableMessage>> {
        return failedImageMessageDao.getByConversationId(conversationId)
            .subscribeOn(Schedulers.io())
            .map(MessageListMapper)
            .doOnError(Consumer<Throwable> { dropTable() })
    }

    override fun saveMessage(message: SortableMessage) {
        if (message !is SendingImageMessage) {
            throw IllegalArgumentException("Wrong persister for selected image failed message!")
        }
        persistImageMessage(message)
    }

    private fun persistImageMessage(message: SendingImageMessage) {
        // When the current conversation is pending, the filter drops the emission and nothing is
        // stored. Otherwise the entity is built on the calling thread, because observeOn comes
        // after map, and only the insert runs on io.
        val disposable = Observable.just(currentConversation)
            .filter(ActiveConversationPredicate)
            .map(ImageMessageBuilder(message))
            .observeOn(Schedulers.io())
            .subscribe({ failedMessage ->
                failedImageMessageDao.insert(failedMessage)
            }, { dropTable() })
        disposable.checkReceiver()
    }

    override fun removeMessage(message: SortableMessage) {
        if (message !is SendingImageMessage) {
            throw IllegalArgumentException("Wrong persister for removing image failed message!")
        }
        removeImageMessage(message)
    }

    private fun removeImageMessage(message: SendingImageMessage) {
        val disposable = Observable.just(currentConversation)
            .map(ImageMessageRemovalBuilder(message))
            .observeOn(Schedulers.io())
            .subscribe({ failedMessage ->
                failedImageMessageDao.delete(failedMessage)
            }, { dropTable() })
        disposable.checkReceiver()
    }

    /**
     * Deletes the rows of every conversation, not only those of the one whose call failed.
     */
    private fun dropTable() {
        failedImageMessageDao.deleteAll()
    }

    private class ImageMessageRemovalBuilder(
        private val message: SendingImageMessage
    ) : Function<CurrentConversationManager, FailedImageMessage> {

        override fun apply(conversation: CurrentConversationManager) = buildRemoval(conversation)

        private fun buildRemoval(conversation: CurrentConversationManager): FailedImageMessage {
            // Uses the conversation id from the current conversation, not a value kept on the message.
            return message.toPendingConversationMessage(conversation.getConversationId())
        }
    }


    private class ImageMessageBuilder(
        private val message: SendingImageMessage
    ) : Function<CurrentConversationManager, FailedImageMessage> {

        override fun apply(conversation: CurrentConversationManager) = buildMessage(conversation)

        private fun buildMessage(conversation: CurrentConversationManager): FailedImageMessage {
            return message.toPendingConversationMessage(conversation.getConversationId())
        }
    }

    private object ActiveConversationPredicate : Predicate<CurrentConversationManager> {

        override fun test(conversation: CurrentConversationManager): Boolean {
            return isActive(conversation)
        }

        private fun isActive(conversation: CurrentConversationManager) =
            !conversation.isPendingConversation()
    }

    private object MessageListMapper : Function<List<FailedImageMessage>, List<SortableMessage>> {

        override fun apply(messages: List<FailedImageMessage>): List<SortableMessage> = toMessages(messages)

        /**
         * Every row goes through FailedMessageMapper, so the result has the same count and order
         * as the query.
         */
        private fun toMessages(messages: List<FailedImageMessage>): List<SortableMessage> =
            messages.map(FailedMessageMapper::toMessage)
    }
}

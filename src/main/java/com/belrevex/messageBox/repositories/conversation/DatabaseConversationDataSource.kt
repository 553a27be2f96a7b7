/*
 * Stores Conversation2 rows through the database's conversationDao and maps what is read back into
 * delivery models built from disk. Reads subscribe on the io scheduler. Most failures clear the
 * whole conversation table through dropTable, and the stream then completes instead of erroring.
 * Saving a list starts one lookup per conversation and inserts only those not found.
 * sortConversations removes persisted conversations that are missing from a given list, together
 * with their drafts and failed text and image messages.
 */
package com.belrevex.messageBox.repositories.conversation

import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationDelivery
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationListDelivery
import com.belrevex.messageBox.models.TimedMessage
import com.belrevex.messageBox.repositories.database.MessageBoxDatabase

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

internal class DatabaseConversationDataSource(private val messageBoxDatabase: MessageBoxDatabase = MessageBoxDatabase.instance) : ConversationDataSource {

    /**
     * If the stored result is empty, an empty list takes its place, so the mapper still runs and
     * the Single emits a delivery for no conversations. This chain has no error handling.
     */
    override fun getConversationList(): Single<ConversationListDelivery> =
            messageBoxDatabase.conversationDao.getAll()
                    .subscribeOn(Schedulers.io())
                    .switchIfEmpty(Single.just(emptyList<Conversation2>()))
                    .map(ConversationListMapper::toConversationList)

    /**
     * A failure in the read or the mapping clears every stored conversation, and the Maybe then
     * ends empty.
     */
    override fun getConversationSummary(conversationDescriptor: ConversationDescriptor): Maybe<ConversationDelivery> =
            messageBoxDatabase.conversationDao.getConversation(conversationDescriptor.conversationId)
                    .subscribeOn(Schedulers.io())
                    .map(ConversationSummaryMapper::toSummary)
                    .onErrorComplete { dropTable() }

    /**
     * Inserts directly without first checking whether the conversation is already stored. It runs
     * only when the caller subscribes.
     */
    override fun saveConversation(conversation: Conversation2): Completable = deleteConversation(conversation)

    // Always true, so that callers of onErrorComplete swallow the error after clearing the table
    private fun dropTable(): Boolean {
        messageBoxDatabase.conversationDao.deleteAll()
        return true
    }

    /**
     * Elements that are not Conversation2 are skipped. Each stored conversation starts its own
     * subscription, so this Completable can complete before those writes finish.
     */
    override fun saveConversations(conversations: List<TimedMessage>) =
            Completable
                    .fromAction {
                        // For example, [Conversation2 a, another TimedMessage, Conversation2 b]
                        // starts two lookups, one for a and one for b.
                        conversations
                                .filterIsInstance<Conversation2>()
                                .forEach(::storeConversation)
                    }
                    .onErrorComplete { dropTable() }

    // Deletes the stored data of every persisted conversation that is not in the given list
    override fun sortConversations(sortableConversations: List<TimedMessage>) {
        // For example, given [a, b] while a, b and c are stored, only c's data is deleted.
        // Matching is by identifier.
        sortableConversations.filterIsInstance<Conversation2>()
                .let { conversations ->
                    messageBoxDatabase.conversationDao.getAll()
                            .subscribeOn(Schedulers.io())
                            .subscribe {
                                // These deletions run inside the subscriber, one id after another.
                                it.filterIsInstance<Conversation2>()
                                        .filter { persistedConversation ->
                                            conversations.none { it.identifier == persistedConversation.identifier }
                                        }
                                        .forEach { deleteDraftsFor(it.identifier) } }.checkReceiver()
                }
    }

    /**
     * Removes every row keyed by this conversation id from four DAOs. The conversationUserDao row
     * is the one MessageDraftSource reads as that conversation's draft.
     */
    private fun deleteDraftsFor(conversationId: String) {
        messageBoxDatabase.conversationDao.delete(conversationId)
        messageBoxDatabase.conversationUserDao.delete(conversationId)
        messageBoxDatabase.failedTextMessageDao.deleteByConversationId(conversationId)
        messageBoxDatabase.failedImageMessageDao.deleteByConversationId(conversationId)
    }

    /**
     * A found row means the conversation is already stored, and nothing happens. A lookup error
     * clears the table. Only an empty lookup inserts the conversation, and any error from that
     * insert is ignored.
     */
    private fun storeConversation(conversation: Conversation2) =
            messageBoxDatabase
                    .conversationDao.getConversation(conversation.identifier)
                    .subscribeOn(Schedulers.io())
                    .subscribe(NoOpConsumer::accept, { dropTable() }, { deleteConversation(conversation).subscribe({}, {}) })
                    .checkReceiver()

    /**
     * Inserts the conversation, whatever its name suggests. A failed insert clears the table and
     * completes.
     */
    private fun deleteConversation(conversation: Conversation2) =
            Completable
                    .fromAction { messageBoxDatabase.conversationDao.insert(conversation) }
                    .onErrorComplete { dropTable() }

    /**
     * Used only through its toConversationList method reference.
     */
    private object ConversationListMapper : Function<List<Conversation2>, ConversationListDelivery> {

        override fun apply(conversations: List<Conversation2>): ConversationListDelivery = toConversationList(conversations)

        fun toConversationList(conversations: List<Conversation2>) = ConversationListDelivery.fromDisk(conversations)
    }

    /**
     * Used only through its toSummary method reference.
     */
    private object ConversationSummaryMapper : Function<Conversation2, ConversationDelivery> {

        override fun apply(conversation: Conversation2): ConversationDelivery = toSummary(conversation)

        fun toSummary(conversation: Conversation2) = ConversationDelivery.fromDisk(conversation)
    }

    private object NoOpConsumer : Consumer<Conversation2> {
        /**
         * A row was found, so the conversation is already stored.
         */
        override fun accept(t: Conversation2) {
            // Do nothing on purpose
        }

    }
}

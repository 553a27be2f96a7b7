/*
 * Stores, lists and deletes failed text messages through a DAO for the failed-text table, doing
 * the database work on the IO scheduler. Reads turn stored rows into sortable messages with
 * toMessage. Saves and removes convert a ConversationMessage using the current conversation's id.
 * An error on any of these paths deletes every row in the table.
 */
package com.belrevex.messageBox.repositories.failedMessages

import com.belrevex.messageBox.extensions.toConversationMessage
import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.repositories.CurrentConversationManager
import com.belrevex.messageBox.repositories.database.FailedTextMessageDao
import com.belrevex.messageBox.repositories.database.MessageBoxDatabase
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class DatabaseFailedMessagePersister constructor(
    private val failedTextMessageDao: FailedTextMessageDao = MessageBoxDatabase.instance.failedTextMessageDao,
    private val currentConversation: CurrentConversationManager = CurrentConversationManager.instance
) : FailedMessagePersister {

    /**
     * The DAO's Maybe is mapped row by row. On error the table is cleared, and the error still
     * reaches the subscriber.
     */
    override fun getFailedMessages(conversationId: String): Maybe<List<SortableMessage>> {
        return failedTextMessageDao.getByConversationId(conversationId)
            .subscribeOn(Schedulers.io())
            .map { messages -> messages.map { toMessage(it) } }
            .doOnError { dropTable() }
    }

    override fun saveMessage(message: SortableMessage) {
        // Only a ConversationMessage is accepted; any other type throws before any database work
        // starts.
        if (message !is ConversationMessage) {
            throw IllegalArgumentException("Wrong persister for selected text failed message!")
        }
        saveTextMessage(message)
    }

    private fun saveTextMessage(message: ConversationMessage) {
        // While the current conversation is pending, the filter drops the only item, so nothing is
        // inserted.
        Observable.just(currentConversation)
            .filter { !it.isPendingConversation() }
            .map { message.toConversationMessage(it.getConversationId()) }
            .observeOn(Schedulers.io())
            .subscribe({
                failedTextMessageDao.insert(it)
            }, {
                dropTable()
            }).checkReceiver()
    }

    override fun removeMessage(message: SortableMessage) {
        if (message !is ConversationMessage) {
            throw IllegalArgumentException("Wrong persister for removing text failed message!")
        }
        removeTextMessage(message)
    }

    /**
     * Unlike saving, there is no pending check here, so the conversion always runs with whatever
     * id the manager returns.
     */
    private fun removeTextMessage(message: ConversationMessage) {
        Observable.just(currentConversation)
            .map { message.toConversationMessage(it.getConversationId()) }
            .observeOn(Schedulers.io())
            .subscribe({
                failedTextMessageDao.delete(it)
            }, {
                dropTable()
            }).checkReceiver()
    }

    /**
     * Deletes every stored failed text, not only those of the current conversation.
     */
    private fun dropTable() {
        failedTextMessageDao.deleteAll()
    }
}

/*
 * Keeps one draft text per conversation in the ConversationUserDao and runs each read and write on
 * the io scheduler. Every read or write that fails first clears all drafts through dropTable and
 * then still passes the error on. Reads give either all drafts as a map from conversation id to
 * text, or one conversation's text. saveDraft decides whether to skip, delete or insert from the
 * current conversation's state and the message, and subscribes by itself. The companion exposes
 * one shared instance, built lazily with the default DAO and conversation manager.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.extensions.subscribeCompletableWithLog
import com.belrevex.messageBox.models.Draft
import com.belrevex.messageBox.repositories.database.ConversationUserDao
import com.belrevex.messageBox.repositories.database.MessageBoxDatabase

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class MessageDraftSource(private val draftDao: ConversationUserDao = MessageBoxDatabase.instance.conversationUserDao,
                         private val currentConversation: CurrentConversationManager = CurrentConversationManager.instance)
    : MessageStorage {

    /**
     * Drafts become entries keyed by conversation id, so if two drafts share an id, the one listed
     * later wins.
     */
    override fun getDrafts(): Observable<Map<String, String>> =
            draftDao.getAll()
                    .map(DraftsToMap::mapDrafts)
                    .subscribeOn(Schedulers.io())
                    .doOnError { dropTable() }
                    .toObservable()

    /**
     * Emits the stored draft's text for that id, not its id.
     */
    override fun getDraft(conversationId: String): Maybe<String> =
            draftDao.getById(conversationId)
                    .map(DraftConversationIdMapper::conversationIdOf)
                    .subscribeOn(Schedulers.io())
                    .doOnError { dropTable() }

    override fun saveDraft(message: String) {
            // The pending check comes first, so a pending conversation never has its draft deleted
            // or written, even for an empty message. Otherwise "" deletes the draft rather than
            // storing an empty text, and "hi" inserts it. Errors are only logged.
            when {
                currentConversation.isPendingConversation() -> Completable.complete()
                message.isEmpty() -> deleteDraft()
                else -> upsertDraft(message)
            }.subscribeCompletableWithLog { }
    }

    /**
     * fromAction reads the conversation id when the Completable is subscribed, not when it is
     * built.
     */
    private fun deleteDraft() = Completable.fromAction {
        draftDao.delete(currentConversation.getConversationId())
    }.subscribeOn(Schedulers.io())
            .doOnError { dropTable() }

    private fun upsertDraft(message: String) =
            Completable.fromAction { draftDao.insert(Draft(currentConversation.getConversationId(), message)) }
                    .subscribeOn(Schedulers.io())
                    .doOnError { dropTable() }

    /**
     * Clears the drafts of every conversation, not just the one whose operation failed.
     */
    private fun dropTable() {
        draftDao.deleteAll()
    }

    /**
     * Only mapDrafts is used, as a method reference; apply forwards to it.
     */
    private object DraftsToMap : Function<List<Draft>, Map<String, String>> {
        override fun apply(drafts: List<Draft>): Map<String, String> = mapDrafts(drafts)

        fun mapDrafts(drafts: List<Draft>) =
                drafts
                        .map { it.conversationId to it.text }
                        .toMap()
    }

    private object DraftConversationIdMapper : Function<Draft, String> {
        override fun apply(draft: Draft): String = conversationIdOf(draft)

        /**
         * Returns the draft's text.
         */
        fun conversationIdOf(draft: Draft) =
                draft.text
    }

    private object Holder {
        val INSTANCE = MessageDraftSource()
    }

    companion object {
        /**
         * The first access to instance builds the Holder's object, and every later access returns
         * that same object.
         */
        val instance by lazy { Holder.INSTANCE }
    }
}

package com.belrevex.messageBox.repositories

import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Drafts of unsent message text: all of them, the one of a conversation, and saving the current one.
 */
interface MessageStorage {
    fun getDrafts(): Observable<Map<String, String>>
    fun getDraft(conversationId: String): Maybe<String>
    fun saveDraft(message: String)
}

/*
 * Turns a conversation list into one read-only list of loaded SDK messages.
 */
package com.ebay.app.messageBoxSdk.converters

import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.ConversationList
import com.belrevex.messageBox.models.TimedMessage
import io.reactivex.Observable
import io.reactivex.Single

fun ConversationList.mapConversationList(): Single<List<TimedMessage>> =
        Observable.fromIterable(this)
                .flatMapSingle(Conversation::loadConversation)
                .collect({ ArrayList<TimedMessage>() }, { list, item -> list.add(item) })
                .map { it.toList() }

/*
 * Describes a message composer: its input text, streams of send button clicks and text changes, an
 * image picker, and whether sending is enabled.
 */
package com.belrevex.messageBox.views

import io.reactivex.Observable

interface MessageComposerView {
    var inputText: String
    val sendImageButtonClicks: Observable<Unit>
    val sendMessageButtonClicks: Observable<Unit>
    val imageRetriever: ImageRetriever
    val inputTextChangeObservable: Observable<String>

    fun disableSend()

    fun enableSend()

    fun isSendEnabled(): Boolean

}

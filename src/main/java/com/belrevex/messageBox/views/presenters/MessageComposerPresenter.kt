/*
 * Binds a message composer view to the current conversation's draft and to message sending.
 * subscribe wires four reactive streams whose subscriptions all go into disposable, and stop
 * clears that container. When the conversation id changes, the draft is loaded and written into
 * the input. Input changes toggle the send control, and clicks send the text or start picking an
 * image. pause stores whatever text is in the input as the draft.
 */
package com.belrevex.messageBox.views.presenters

import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.mapToConversationId
import com.belrevex.messageBox.extensions.observeOnMain
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.repositories.CurrentConversationManager
import com.belrevex.messageBox.repositories.MessageCreator
import com.belrevex.messageBox.repositories.MessageDraftSource
import com.belrevex.messageBox.repositories.MessageStorage
import com.belrevex.messageBox.views.MessageComposerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * Presenter for [MessageComposerView].
 */
internal class MessageComposerPresenter(
        private val view: MessageComposerView,
        private val messageCreator: MessageCreator = MessageCreator.getInstance(),
        private val currentConversationSupplier: CurrentConversationManager = CurrentConversationManager.instance,
        private val messageDraftPersister: MessageStorage = MessageDraftSource.instance
) : DisposableOwner {

    /**
     * Holds every subscription made in subscribe, so stop can end them together.
     */
    override val disposable: CompositeDisposable = CompositeDisposable()

    fun subscribe() {
        // The pipeline runs in this order. Repeated ids are dropped, so the draft loads only on a
        // real conversation change. switchMapMaybe drops a pending load when a newer id arrives.
        // Empty drafts are filtered out so they never overwrite the input, and results are
        // delivered on the main thread before the view is touched.
        currentConversationSupplier.conversationObservable
                .mapToConversationId()
                .distinctUntilChanged()
                .switchMapMaybe { loadDraft(it) }
                .filter(InputNotEmptyPredicate)
                .observeOnMain()
                .subscribeWithErrorLog { view.inputText = it }
                .addTo(disposable)

        // Whitespace-only text counts as blank here, for example "  " maps to true and keeps send
        // disabled.
        view.inputTextChangeObservable
                .map(BlankCheckMapper)
                .subscribeWithErrorLog { updateSendButtons(it) }
                .addTo(disposable)

        // Both click streams ignore the emitted value and only trigger the action.
        view.sendMessageButtonClicks
                .subscribeWithErrorLog { sendMessage() }
                .addTo(disposable)
        view.sendImageButtonClicks
            .subscribeWithErrorLog { sendImage() }
            .addTo(disposable)
    }

    /**
     * Must follow subscribe; calling subscribe twice without this would stack duplicate
     * subscriptions in disposable.
     */
    fun stop(){
        DisposableOwner.DisposableHelper.clear(this)
    }

    fun pause(){
        saveDraft()
    }

    private fun saveDraft() {
        // Saves the current input text as given, and passes no conversation id.
        messageDraftPersister.saveDraft(view.inputText)
    }

    private fun loadDraft(conversationId: String) = messageDraftPersister.getDraft(conversationId)

    private fun updateSendButtons(isInputBlank: Boolean) {
        when {
            // Calls enable or disable only when the view's state actually has to change. When the
            // state already matches, nothing is done.
            !isInputBlank && !view.isSendEnabled() -> view.enableSend()
            isInputBlank && view.isSendEnabled() -> view.disableSend()
        }
    }

    private fun sendMessage() {
        messageCreator.sendTextMessage(view.inputText)
        // Clears the input after handing off the text, so the sent text is not kept as a draft by
        // a later pause.
        view.inputText = ""
    }

    private fun sendImage(){
        view.imageRetriever.pickImage()
    }
    /**
     * Predicate which filters out empty texts
     */
    private object InputNotEmptyPredicate : Predicate<String> {
        /**
         * Uses isNotEmpty rather than isNotBlank, so a whitespace-only draft is still restored.
         */
        override fun test(it: String) = it.isNotEmpty()
    }

    /**
     * Mapper which tells whether a text is blank
     */
    private object BlankCheckMapper : Function<String, Boolean> {
        override fun apply(it: String) = it.isBlank()
    }
}

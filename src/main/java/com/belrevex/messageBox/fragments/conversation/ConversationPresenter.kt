/*
 * Drives the conversation screen from reactive streams. The current conversation is turned into a
 * view state and rendered, flag requests from the view are sent to the repository, and a growing
 * count of counter-party messages marks the conversation as read. Every subscription is made in
 * bindStreams and added to disposable, which unbind passes to DisposableOwner's helper to clear.
 * Because flagRequests is a PublishSubject, emitFlagRequest has no effect until bindStreams has
 * run. The view is changed only through renderViewState and the flag, delete and close paths.
 */
package com.belrevex.messageBox.fragments.conversation

import android.net.Uri
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxConfig
import com.belrevex.messageBox.analytics.AnalyticsReceiver
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.countCounterPartyMessages
import com.belrevex.messageBox.extensions.hasCounterPartyMessage
import com.belrevex.messageBox.extensions.mapToConversation
import com.belrevex.messageBox.extensions.observeOnMain
import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.extensions.subscribeIoObserveMain
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationState
import com.belrevex.messageBox.models.ConversationFlag
import com.belrevex.messageBox.repositories.ConversationRepository
import com.belrevex.messageBox.repositories.CurrentConversationManager
import com.belrevex.messageBox.repositories.MessageCreator
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ConversationPresenter(private val view: ConversationView,
                            private val messageBoxConfig: MessageBoxConfig =
                                    MessageBox.instance.provider.config,
                            private val currentConversationSupplier: CurrentConversationManager =
                                    CurrentConversationManager.instance,
                            private val conversationRepository: ConversationRepository =
                                    ConversationRepository.instance,
                            private val analyticsReceiver: AnalyticsReceiver =
                                    MessageBox.instance.provider.analyticsReceiver,
                            private val messageCreator: MessageCreator =
                                    MessageCreator.getInstance(),
                            private val messageBox: MessageBox =
                                    MessageBox.instance) : DisposableOwner {
    /**
     * Collects the four subscriptions made in bindStreams so that unbind can end them together.
     */
    override val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Lazy, so the manager's stream is first read when bindStreams runs.
     */
    private val currentConversation: Observable<ConversationState> by lazy {
        currentConversationSupplier.conversationObservable
    }

    /**
     * A BehaviorSubject, so the render subscription made after the first stream still gets any
     * view state emitted while it was being set up.
     */
    private val viewStateSubject: BehaviorSubject<ConversationFragmentViewState> = BehaviorSubject.create()
    private val flagRequests: PublishSubject<Unit> = PublishSubject.create()
    /**
     * The -1 default means no index has been set yet, and it guarantees a value is always present.
     */
    private val latestIndexSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(-1)

    /**
     * Exposes the subject only as an Observable, so readers cannot push into it.
     */
    private val latestIndexes: Observable<Int> = latestIndexSubject

    fun bindStreams() {
        currentConversation
                .mapToConversation()
                // Each emitted conversation may advance the latest counter-party message index.
                .doOnNext { updateLatestIndex(it) }
                .map(ViewStateMapper)
                .subscribeWithErrorLog { viewStateSubject.onNext(it) }
                .addTo(disposable)

        viewStateSubject.observeOnMain()
                .subscribeWithErrorLog { renderViewState(it) }
                .addTo(disposable)

        flagRequests
                .map {
                    // Reads the conversation at the moment of the request, not one carried by the
                    // stream.
                    currentConversationSupplier.getCurrentConversation()
                }
                .mapToConversation()
                .switchMapMaybe { flipConversation ->
                    // A failed flag ends only its own request, so later requests are still heard.
                    conversationRepository.flagConversation(flipConversation.identifier).andThen(Maybe.just(flipConversation))
                            .onErrorComplete()
                }
                .subscribeIoObserveMain()
                .subscribe({ flippedConversation ->
                    analyticsReceiver.onEvent("MessageFlagSuccess", "", flippedConversation)
                    // Runs only after flagConversation completed, with the conversation that was
                    // flagged.
                    messageBox.openConversation(flippedConversation.identifier)
                }, FlagErrorIgnoringConsumer
                )
                .addTo(disposable)

        // Marks the conversation as read once a latest index has been set.
        latestIndexes.subscribeIoObserveMain()
                .subscribeWithErrorLog { markAsRead -> if (markAsRead != -1) conversationRepository.markConversationAsRead(currentConversationSupplier.getConversationId()) }
                .addTo(disposable)
    }

    /**
     * Emits only when the count grows. Starting at -1 with 3 counter-party messages and unread
     * messages present, it emits 3. A later count of 3 emits nothing, and a count of 5 emits 5,
     * which marks the conversation as read again.
     */
    private fun updateLatestIndex(conversation: Conversation2) {
        // With no unread messages the index is left alone, so nothing is marked read.
        if (conversation.unreadCount > 0) {
            val latestCount = conversation.countCounterPartyMessages()
            // The !! cannot fail, because the subject was created with a default value.
            val latestIndex = latestIndexSubject.value!!

            if (latestIndex < latestCount) {
                latestIndexSubject.onNext(latestCount)
            }
        }
    }

    /**
     * Assumes any state other than NotFlagged is a FlaggedMessage.
     */
    private fun renderViewState(viewState: ConversationFragmentViewState) {
        if (viewState.flagState is ConversationFlag.NotFlagged) {
            showEmptyState()
        } else {
            showFlaggedMessage(viewState.flagState as ConversationFlag.FlaggedMessage)
        }

        // For example, a config that allows flagging and an unflagged conversation with no
        // counter-party messages still hides the item.
        if (messageBoxConfig.canFlagConversation && viewState.flagState == ConversationFlag.NotFlagged
                && viewState.hasCounterPartyMessages) {
            view.showFlagMenuItem()
        } else {
            view.hideFlagMenuItem()
        }

        // Depends only on the configuration, whatever the flag state.
        if (messageBoxConfig.canDeleteConversation) {
            view.showDeleteMenuItem()
        } else {
            view.hideDeleteMenuItem()
        }
    }

    private fun showEmptyState() {
        view.hideFlaggedView()
        view.showComposeMessage()
    }

    private fun showFlaggedMessage(flaggedMessage: ConversationFlag.FlaggedMessage) {
        view.setFlaggedText(flaggedMessage.message)
        view.hideComposeMessage()
        view.showFlaggedView()
        view.hideKeyboard()
    }

    /**
     * Ends the streams from bindStreams; calling bindStreams again afterwards subscribes anew.
     */
    fun unbind() {
        DisposableOwner.DisposableHelper.clear(this)
    }

    /**
     * Dropped if no subscriber is present, and a new request replaces a pending one through
     * switchMapMaybe.
     */
    fun emitFlagRequest() {
        flagRequests.onNext(Unit)
    }

    /**
     * Hands the image and prefix to the message creator; nothing is returned or observed here.
     */
    fun sendMessageWithUri(uri: Uri, messagePrefix: String) {
        messageCreator.uploadImage(uri, messagePrefix)
    }

    /**
     * Deletes the current conversation, then closes the screen at once without waiting for the
     * delete to finish.
     */
    fun refreshConversation() {
        // Success and failure of the delete are both ignored.
        val disposable = conversationRepository.deleteConversation(currentConversationSupplier.getConversationId())
                .subscribe(Action { // no-op
                }, Consumer {
                    // ignore
                })
        disposable.checkReceiver()
        view.closeScreen()
    }

    /**
     * Flag failures end their request with no feedback and no analytics event (the repository
     * reports them on its error stream); this consumer only keeps any other error quiet.
     */
    private object FlagErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // suppress error when flag action fails
        }
    }

    /**
     * Copies the flag state and derives the counter-party flag, replacing the true default with
     * the real value.
     */
    private object ViewStateMapper : Function<Conversation2, ConversationFragmentViewState> {
        override fun apply(t: Conversation2): ConversationFragmentViewState {
            return ConversationFragmentViewState(
                    flagState = t.flagState,
                    hasCounterPartyMessages = t.hasCounterPartyMessage()
            )
        }
    }
}

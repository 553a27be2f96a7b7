/*
 * Tracks the conversation the app is working on as the latest ConversationState in a
 * BehaviorSubject, which replays that state to each new subscriber of conversationObservable.
 * Setting an id or an ad starts a fresh repository observation, and each conversation it emits
 * replaces the state as Content. Repository errors become Error states that keep the current id
 * and ad, so the getters still answer after a failure. Reading methods only look at the subject's
 * latest value and never call the repository.
 */
package com.belrevex.messageBox.repositories

import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationDescriptor
import com.belrevex.messageBox.models.ConversationDescriptorBuilder
import com.belrevex.messageBox.models.ConversationState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Central point to store/keep track of the current conversation
 * being worked on.
 */
class CurrentConversationManager constructor(
    private val repository: ConversationRepository = ConversationRepository.instance
) {

    private var currentConversationSubject = BehaviorSubject.create<ConversationState>()
    private val disposables = CompositeDisposable()

    val conversationObservable: Observable<ConversationState> = currentConversationSubject

    init {
        // Not added to the disposables, so it survives each fetchConversation
        repository.errors.subscribe {
            // The descriptor is built from the state held when the error arrives, so the Error
            // keeps the id and ad that were current then.
            val builder = ConversationDescriptorBuilder()
            builder.setConversationId(this.getConversationId())
            builder.setConversationAd(this.getAd())
            currentConversationSubject.onNext(
                ConversationState.createError(builder.build(), it)
            )
        }.checkReceiver()
    }

    private var currentConversation: ConversationState =
        ConversationState.empty

    fun updateConversationId(value: String) {
        val builder = ConversationDescriptorBuilder()
        // Only the id is set here; the ad is not taken over from the current state.
        builder.setConversationId(value)
        fetchConversation(builder.build())
    }

    fun getConversationId(): String {
        // Each state keeps the id in a different place, and Empty yields an empty string.
        return when (val state = getCurrentConversation()) {
            is ConversationState.Content -> state.conversation.identifier

            is ConversationState.Error -> state.conversationDescriptor.conversationId

            ConversationState.Empty -> ""
        }
    }

    fun updateAd(value: ConversationAd) {
        val builder = ConversationDescriptorBuilder()
        builder.setConversationAd(value)
        fetchConversation(builder.build())
    }

    fun getAd(): ConversationAd {
        return when (val state = getCurrentConversation()) {
            is ConversationState.Content -> state.conversation.ad

            is ConversationState.Error -> state.conversationDescriptor.conversationAd

            ConversationState.Empty -> ConversationAd.EMPTY
        }
    }

    fun getCurrentConversation(): ConversationState {
        return if (currentConversationSubject.hasValue()) {
            // hasValue is checked first, so the !! cannot throw here.
            currentConversationSubject.value!!
        } else {
            ConversationState.empty
        }
    }

    /**
     * Pushes the same state again so subscribers redraw; before the first emission it does
     * nothing.
     */
    fun reemitCurrent() {
        currentConversationSubject.value?.let {
            currentConversationSubject.onNext(it)
        }
    }

    fun isPendingConversation(): Boolean {
        // Matches only this exact literal id.
        return "pending_conversation" == getConversationId()
    }

    fun reset() {
        // After this, getConversationId returns an empty string and getAd returns
        // ConversationAd.EMPTY until a new state is emitted.
        currentConversationSubject.onNext(ConversationState.empty)
    }

    private fun fetchConversation(conversation: ConversationDescriptor) {

        // Disposing the previous observation first stops updates for an older conversation from
        // overwriting the state of the new one.
        disposables.clear()
        repository.observeConversation(conversation).subscribe { conversation ->
            currentConversationSubject.onNext(ConversationState.createContent(conversation))
        }.addTo(disposables)
    }

    private object InstanceHolder {
        val default = CurrentConversationManager()
    }

    companion object {
        /**
         * The single shared manager is created on the first access of instance.
         */
        val instance: CurrentConversationManager by lazy { InstanceHolder.default }
    }
}

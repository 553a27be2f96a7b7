/*
 * Builds the conversation list shown by a ConversationListView. Repository conversations, saved
 * drafts and the selected ids are merged with combineLatest into row models. Items from the
 * ItemsLoader are appended, and the list is sorted newest first before it reaches the view on the
 * main thread. Clicks go through the ConversationSelectionTracker: while action mode is active
 * they toggle selection, and otherwise they open the conversation through a relay throttled to one
 * open per second. loadConversations starts both subscriptions in disposable, while deletions from
 * deleteSelected live in loadDisposable, which only unsubscribe clears.
 */
package com.belrevex.messageBox.adapters

import com.belrevex.messageBox.ItemsLoader
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.formatTimestamp
import com.belrevex.messageBox.extensions.observeOnMain
import com.belrevex.messageBox.extensions.subscribeIoObserveMain
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationViewModel
import com.belrevex.messageBox.models.TimedMessage
import com.belrevex.messageBox.repositories.ConversationRepository
import com.belrevex.messageBox.repositories.MessageDraftSource
import com.belrevex.messageBox.repositories.MessageStorage
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import java.util.concurrent.TimeUnit

class ConversationPresenter(
        private val adapter: ConversationListView,
        private val conversationRepository: ConversationRepository = ConversationRepository.instance,
        private val sortableConversationInjector: ItemsLoader
        = MessageBox.instance.provider.sortableConversationInjector,
        private val messageDraftPersister: MessageStorage
        = MessageDraftSource.instance,
        private val actionModeProvider: ConversationSelectionTracker
) : DisposableOwner {
    /**
     * Ids of conversations to open, fed by clicks outside action mode and consumed by the
     * throttled subscription in loadConversations.
     */
    private val openConversation: PublishRelay<String> = PublishRelay.create()
    /**
     * Holds only the deletion subscriptions from deleteSelected; the list and open subscriptions
     * are kept in disposables instead.
     */
    private var loadDisposable = CompositeDisposable()
    private val disposables = CompositeDisposable()

    override val disposable: CompositeDisposable
        get() = disposables

    fun onResume() {
        DisposableOwner.DisposableHelper.clear(this)
    }

    /**
     * switchMapSingle drops a pending load when newer combined data arrives, so an older list
     * cannot overwrite a newer one; sortByDate then sorts that same list in place. Calling this
     * again adds a second pair of subscriptions.
     */
    fun loadConversations() {
        val conversationsObservable = getConversationsWithDrafts()
                .switchMapSingle { conversations -> sortConversations(conversations) }
                .doOnNext({ sortByDate(it) })

        conversationsObservable
                .subscribeIoObserveMain()
                .subscribeWithErrorLog { items -> adapter.showConversations(items) }
                .addTo(disposable)


        // throttleFirst keeps the first tap of each one-second window: taps at 0 ms and 600 ms
        // open once, and a tap at 1200 ms opens again.
        openConversation.throttleFirst(1, TimeUnit.SECONDS)
                .observeOnMain()
                .subscribeWithErrorLog { item ->
                    adapter.openConversation(item)
                }
                .addTo(disposable)
    }

    /**
     * combineLatest waits until all three sources have emitted once, then rebuilds the whole list
     * whenever any one of them changes. The selection subject starts with a default value, so it
     * never holds this back.
     */
    private fun getConversationsWithDrafts() : Observable<MutableList<TimedMessage>> {
        return Observable.combineLatest(
                conversationsObservable(),
                draftsObservable(),
                actionModeProvider.activatedConversationsSubject,
                CombineFunction()
        )
    }

    // Applies the draft text and the selection state to every conversation
    internal inner class CombineFunction : Function3<List<TimedMessage>, Map<String, String>, Set<String>, MutableList<TimedMessage>> {

        /**
         * Keeps the repository order; sorting happens later in loadConversations.
         */
        override fun apply(
                conversations: List<TimedMessage>,
                draftMap: Map<String, String>,
                activeIdentifiers: Set<String>)
        : MutableList<TimedMessage> {
            return conversations
                    .asSequence()
                    .map { t -> applySelection(t, draftMap, activeIdentifiers) }
                    .toMutableList()
        }
    }

    /**
     * activated is the row's current state, passed on so the tracker knows whether to remove or
     * add the id.
     */
    fun onConversationClicked(conversationId: String, activated: Boolean) {
        if (actionModeProvider.isActionModeActive) {
            actionModeProvider.toggleConversation(conversationId, activated)
        } else {
            openConversation.accept(conversationId)
        }
    }

    /**
     * A long click toggles even with no action mode active, which is how a selection begins;
     * returning true marks the event as consumed.
     */
    fun onConversationLongClicked(conversationId: String, activated: Boolean): Boolean {
        actionModeProvider.toggleConversation(conversationId, activated)
        return true
    }

    /**
     * debounce waits for 50 ms of quiet, so a burst of repository updates yields only its last
     * list; distinctUntilChanged then skips a list equal to the previous one.
     */
    private fun conversationsObservable(): Observable<List<TimedMessage>> {
        return conversationRepository.observeConversations()
                .debounce(50, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
    }

    private fun draftsObservable(): Observable<Map<String, String>> {
        return messageDraftPersister.getDrafts().distinctUntilChanged()
    }

    /**
     * Only Conversation2 items are wrapped; other TimedMessage kinds pass through unchanged. A
     * conversation without a draft gets an empty draft string.
     */
    private fun applySelection(item: TimedMessage, draftMap: Map<String, String>, activeIdentifiers: Set<String>) : TimedMessage {
        return if (item is Conversation2) ConversationViewModel(
                conversation = item,
                draft = draftMap[item.identifier] ?: "",
                isActivated = activeIdentifiers.contains(item.identifier),
                timeStamp = item.formatTimestamp()
        ) else item
    }

    /**
     * The loaded items are appended to the list built by CombineFunction rather than merged or
     * filtered.
     */
    private fun sortConversations(unfiltered: MutableList<TimedMessage>) : Single<MutableList<TimedMessage>> {
        return sortableConversationInjector
                .loadItems()
                .map(SortedConversationsMapper(unfiltered))
    }

    /**
     * toList copies the selected ids before the selection is cleared, so the delete request keeps
     * them; a failure is only printed.
     */
    fun deleteSelected() {
        loadDisposable.add(
                conversationRepository
                        .deleteConversations(actionModeProvider.activatedConversations.toList())
                        .subscribe({ }, { it.printStackTrace() }))
        actionModeProvider.clearActivatedConversations()
    }

    fun unsubscribe() {
        loadDisposable.clear()
    }

    /**
     * Sorts newest first by sortByDate, so values 100, 300, 200 become 300, 200, 100; lists of
     * zero or one item are left as they are.
     */
    private fun sortByDate(values: MutableList<TimedMessage>) {
        if (values.size > 1) {
            values.sortByDescending { it.sortByDate }
        }
    }

    /**
     * Adds to and returns the list it was built with instead of a copy; each combined emission
     * creates a new list, so every sort gets its own mapper.
     */
    private class SortedConversationsMapper(private val list: MutableList<TimedMessage>)
        : Function<List<TimedMessage>, MutableList<TimedMessage>> {
        override fun apply(t: List<TimedMessage>): MutableList<TimedMessage> {
            list.addAll(t)
            return list
        }

    }
}

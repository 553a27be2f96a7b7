/*
 * Connects a conversation list view to the conversation repository: it forwards vertical scroll
 * deltas, switches between the empty view and the list from the conversation count, mirrors the
 * loading state in the refresh indicator and sends pull-to-refresh to the repository. Every
 * subscription made in bind() goes into disposable, and onDestroy disposes it. By default the
 * repository and config come from app-wide singletons.
 */
package com.belrevex.messageBox.fragments.conversationList

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxConfig
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.subscribeIoObserveMain
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.layouts.ConversationListView
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.repositories.ConversationRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class ConversationListPresenter (
    private val layout: ConversationListView,
    private val repository: ConversationRepository = ConversationRepository.instance,
    private val config: MessageBoxConfig = MessageBox.instance.provider.config
) : DisposableOwner {

    /**
     * Read from config on each access.
     */
    val isMultiSelectEnabled: Boolean get() {
        return config.canDeleteConversation
    }

    /**
     * Emits the dy of each scroll event from the view.
     */
    val scrollSubject = PublishSubject.create<Int>()
    override val disposable = CompositeDisposable()

    fun bind() {
        layout.scrollEvents()
            .map { it.dy() }
            .subscribeWithErrorLog(onNext = { scrollSubject.onNext(it) })
            .addTo(disposable)

        // Work runs on the IO scheduler and results arrive on the main thread; a count of 0 shows
        // the empty view and hides the list, while a count of 3 does the reverse.
        repository.conversationCount
            .subscribeIoObserveMain()
            .subscribeWithErrorLog(
                onNext = {
                        layout.setEmptyViewVisible(it == 0)
                        layout.setRecyclerViewVisible(it != 0)
                    })
            .addTo(disposable)

        repository.loading
            .subscribeIoObserveMain()
            .subscribeWithErrorLog(
                onNext = { layout.setRefreshing(it) })
            .addTo(disposable)

        // Each pull-to-refresh asks the repository to refresh its conversations.
        layout.setOnRefreshListener {
            repository.refreshConversations()
        }
    }

    fun onDestroy() {
        DisposableOwner.DisposableHelper.dispose(this)
    }
}

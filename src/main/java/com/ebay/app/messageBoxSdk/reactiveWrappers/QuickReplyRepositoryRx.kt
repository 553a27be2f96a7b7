/*
 * Wraps quick-reply loading in Singles that wait for the repository's answer on an EventBus. Each
 * subscription builds a listener that registers itself on the bus and gives itself to the observer
 * as the Disposable. Only then does it start the load, so the listener is already listening when
 * the load begins. A QuickReplyList event emits the mapped replies. A QuickReplyText event is
 * treated as an error, except on the initial load, where it falls back to the repository's stored
 * buyer replies.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.quickReply.data.QuickReplyList
import com.ebay.app.quickReply.data.QuickReplyText
import com.ebay.app.quickReply.models.CannedReply
import com.ebay.app.quickReply.repositories.QuickReplyRepository
import com.belrevex.messageBox.models.CannedMessage
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuickReplyRepositoryRx(private val quickReplyRepository: QuickReplyRepository = QuickReplyRepository.instance,
                             private val eventBus: EventBus = EventBus.getDefault()) {

    fun observeQuickReplies(adId: String): Single<List<CannedMessage>> = QuickRepliesSingle(adId)

    fun observeQuickReplyUpdates(adId: String): Single<List<CannedMessage>> = QuickReplyUpdatesSingle(adId)

    /**
     * Each CannedReply becomes a CannedMessage with its id as a string, keeping its order and
     * text.
     */
    private fun List<CannedReply>.toMessages(): List<CannedMessage> = map { CannedMessage(it.id.toString(), it.order, it.text) }

    inner class QuickRepliesSingle(private val adId: String) : Single<List<CannedMessage>>() {
        private lateinit var listener: QuickRepliesSuccessListener
        override fun subscribeActual(observer: SingleObserver<in List<CannedMessage>>) {
            listener = QuickRepliesSuccessListener(observer, eventBus)
                    .also {
                        observer.onSubscribe(it)
                        // Unlike CachedIdRepository's IdSingle, no isDisposed check guards this
                        // call, so the load runs even if the observer disposed inside onSubscribe.
                        quickReplyRepository.loadQuickReplies(adId)
                    }
        }
    }

    private inner class QuickReplyUpdatesSingle(private val adId: String) : Single<List<CannedMessage>>() {
        private lateinit var listener: EventBusListener
        override fun subscribeActual(observer: SingleObserver<in List<CannedMessage>>) {
            listener = EventBusListener(observer, eventBus)
                    .also {
                        observer.onSubscribe(it)
                        quickReplyRepository.loadQuickRepliesForCategory(adId)
                    }
        }
    }

    /**
     * For an initial load we don't really care about any failures loading from the network
     * so just take whatever you get
     */
    private inner class QuickRepliesSuccessListener(observer: SingleObserver<in List<CannedMessage>>, eventBus: EventBus) :
            EventBusListener(observer, eventBus) {

        override fun onError(error: String) = when {
            // A failed load still succeeds, with whatever buyerQuickReplies the repository holds
            // at that moment, mapped the same way.
            !isDisposed() -> observer.onSuccess(quickReplyRepository.buyerQuickReplies.toMessages())
            else -> Unit
        }
    }

    internal open inner class EventBusListener(val observer: SingleObserver<in List<CannedMessage>>, private val eventBus: EventBus) : Disposable {
        private val disposed = AtomicBoolean()

        init {
            // Registration happens on construction and is undone by dispose, which also runs once
            // a result is emitted.
            eventBus.register(this)
        }

        override fun isDisposed(): Boolean = disposed.get()

        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                unregister()
            }
        }

        private fun unregister() {
            eventBus.unregister(this)
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onEvent(event: QuickReplyList) {
            // The sticky event is cleared whether or not this listener is disposed.
            eventBus.removeStickyEvent(QuickReplyList::class.java)
            when {
                !isDisposed() -> {
                    // Calling dispose after emitting unregisters the listener from the bus, which
                    // ends further deliveries.
                    observer.onSuccess(event.replies.toMessages())
                    dispose()
                }
                else -> Unit
            }
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onEvent(event: QuickReplyText) {
            eventBus.removeStickyEvent(QuickReplyText::class.java)
            when {
                !isDisposed() -> {
                    // Text events go through onError, which QuickRepliesSuccessListener overrides
                    // to succeed instead.
                    onError(event.text)
                    dispose()
                }
                else -> Unit
            }
        }

        open fun onError(error: String) = when {
            !isDisposed() -> observer.onError(Throwable(error))
            else -> Unit
        }
    }
}

/*
 * Fills an AdView with an ad's title, thumbnail and price, and can keep it in step with a stream
 * of conversation states by loading each conversation's ad and binding it. The presenter registers
 * itself as an observer of its own lifecycle when built, forwards pause, resume, start and stop to
 * LifecycleHost, and on destroy calls release before the host's own destroy handling. Each
 * subscription made in observeConversations goes into the CompositeDisposable that the disposable
 * property returns, and release passes this owner to DisposableHelper.clear.
 */
package com.ebay.app.common.views.ad.presenters

import android.content.Context
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.ebay.app.common.models.ad.AdSimpleViewModel
import com.ebay.app.common.views.ad.AdView
import com.ebay.app.messageBoxSdk.activities.LifecycleHost
import com.ebay.app.messageBoxSdk.reactiveWrappers.AdRepository
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.mapToConversation
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.ConversationBuilder
import com.belrevex.messageBox.models.ConversationState

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

class TitlePriceImageAdPresenter(private val view: AdView) : LifecycleHost, DisposableOwner {

    /**
     * Backing set for the disposable property; it is initialised before the init block below,
     * because initialisers and init blocks run in declaration order.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        // lifecycle comes from LifecycleHost's getLifecycle, so the annotated handlers below
        // receive that lifecycle's events.
        lifecycle.addObserver(this)
    }

    /**
     * Shows the title, thumbnail and price of the given ad, where present.
     */
    fun bindModel(ad: AdSimpleViewModel?) {
        // Each part is applied only when non-null, so a null ad or a missing field leaves the
        // view's current value in place.
        ad?.adTitle?.let { view.setTitle(it) }
        ad?.adImageUrl?.let { view.setThumbnail(it) }
        ad?.adPrice?.let { view.setAdPrice(it) }
    }

    /**
     * Show the ad in which a conversation took place.
     *
     */
    fun observeConversations(conversationChanges: Observable<ConversationState>) {
        // An error state is replaced by a content state built from its conversation descriptor
        val normalizedConversationChanges = conversationChanges.map { conversationChange ->
            (conversationChange as? ConversationState.Error)?.let {
                // Supplies the identifier and ad that the distinct check and the ad lookup below
                // read, taken from the error's conversation descriptor.
                ConversationBuilder().apply {
                    setIdentifier(it.conversationDescriptor.conversationId)
                    setAd(it.conversationDescriptor.conversationAd)
                }.build().let(ConversationState::Content)
            } ?: conversationChange
        }

        val disposable = normalizedConversationChanges.mapToConversation()
            // Only a change of the conversation or of its ad loads the ad again
            .distinctUntilChanged { previous, current ->
                previous.identifier == current.identifier && previous.ad.identifier == current.ad.identifier
            }
            .switchMapSingle {
                // switchMapSingle drops a pending lookup when a newer conversation arrives; a
                // failed lookup hides the view, and the error still ends the whole stream and
                // reaches the Log.w handler, so later states are not loaded.
                AdRepository().getAd(it.ad.identifier)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnError { view.hide() }
            }
            .doOnNext { view.setClickHandling(it) }
            .map { AdSimpleViewModel(it) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ ad ->
                bindModel(ad)
            }, { error ->
                Log.w(TAG, error)
            })

        // this.disposable is the property returning disposables, so each call to
        // observeConversations adds one more subscription to the same set.
        disposable.addTo(this.disposable)
    }

    // MARK: LifecycleHost

    override final fun getLifecycle(): Lifecycle = super<LifecycleHost>.getLifecycle()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override final fun onPause() = super<LifecycleHost>.onPause()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override final fun onResume() = super<LifecycleHost>.onResume()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override final fun onStart() = super<LifecycleHost>.onStart()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override final fun onStop() = super<LifecycleHost>.onStop()

    override final fun onDestroy() {
        // Clearing first stops the subscriptions before the host's destroy handling runs.
        release()
        super<LifecycleHost>.onDestroy()
    }

    // MARK: DisposableOwner

    override val disposable: CompositeDisposable get() = disposables

    fun release() = DisposableOwner.DisposableHelper.clear(this)

    /**
     * The context is taken from the view, so the presenter holds none of its own.
     */
    override fun getContext(): Context = view.context

    companion object {
        private val TAG: String? = TitlePriceImageAdPresenter::class.java.simpleName
    }
}

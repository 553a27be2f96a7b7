/*
 * Rx helpers that pick schedulers, subscribe with logged or discarded errors, and collect
 * disposables. They also turn a ConversationState stream into its conversation id, ad or
 * conversation. Error-logging subscribers route failures through logError to Log.e under the tag
 * MessageBoxError.
 */
package com.belrevex.messageBox.extensions

import android.util.Log
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationState
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal fun Throwable.logError() = writeErrorLog(this)

private fun writeErrorLog(error: Throwable) {
    // Log.e rejects a null message, so fall back to the throwable's description
    val errorMessage = error.message ?: error.toString()
    Log.e("MessageBoxError", errorMessage)
}

/**
 * Only the subscription moves to the main thread. Emissions stay on whatever thread the source
 * emits on.
 */
internal fun <T : Any> Observable<T>.subscribeOnMain(): Observable<T> = subscribeOn(AndroidSchedulers.mainThread())

internal fun <T : Any> Observable<T>.observeOnMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/**
 * This subscribes on io and observes on main, exactly like subscribeIoObserveMain.
 */
internal fun <T : Any> Single<T>.subscribeOnMainSingle(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

internal fun <T : Any> Observable<T>.subscribeIoObserveMain(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Passing an error consumer keeps failures away from RxJava's global error handler.
 */
internal fun <T : Any> Observable<T>.subscribeWithErrorLog(onNext: ((t: T) -> Unit)): Disposable = subscribe(onNext, Throwable::logError)

/**
 * Errors are dropped with no log at all.
 */
internal fun <T : Any> Maybe<T>.subscribeIgnoringErrors(): Disposable = subscribe({}, {})

internal fun <T : Any> Observable<T>.subscribeSilently(): Disposable = subscribe({}, {})

internal fun Completable.subscribeCompletableWithLog(onComplete: () -> Unit): Disposable = subscribe(onComplete, Throwable::logError)

/**
 * Disposing the composite disposes this subscription too. If the composite is already disposed,
 * RxJava disposes the subscription right away.
 */
internal fun Disposable.addTo(disposable: CompositeDisposable) {
    disposable.add(this)
}

fun Observable<ConversationState>.mapToConversationId() =
        map {
            // Empty maps to "", so subscribers have to handle a blank id.
            when (it) {
                is ConversationState.Content -> it.conversation.identifier
                is ConversationState.Error -> it.conversationDescriptor.conversationId
                ConversationState.Empty -> ""
            }
        }

fun Observable<ConversationState>.mapToConversationAd() =
        map {
            when (it) {
                is ConversationState.Content -> it.conversation.ad
                is ConversationState.Error -> it.conversationDescriptor.conversationAd
                // Empty maps to ConversationAd.EMPTY rather than being filtered out.
                ConversationState.Empty -> ConversationAd.EMPTY
            }
        }

fun Observable<ConversationState>.mapToConversation() =
        filter { it is ConversationState.Content }
        .map {
            // The filter above drops Empty and Error, so this throw is never reached.
            when (it) {
                is ConversationState.Content -> it.conversation
                else -> throw IllegalArgumentException("Can only get a conversation from CurrentConversation.Content!")
            }
        }

package com.belrevex.messageBox.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject

/**
 * Emits every event of this [Lifecycle]; the observer removes itself on [Lifecycle.Event.ON_DESTROY].
 */
fun Lifecycle.events(): Observable<Lifecycle.Event> {
    // addObserver replays events up to the current state before anyone can subscribe, and a
    // PublishSubject drops those. Subscribers only see later events.
    val subject = PublishSubject.create<Lifecycle.Event>()
    addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onEvent(source: LifecycleOwner, event: Lifecycle.Event) {
            subject.onNext(event)

            if (event == Lifecycle.Event.ON_DESTROY) {
                // The subject is not completed here, so subscribers get no completion signal after
                // ON_DESTROY.
                removeObserver(this)
            }
        }
    })

    return subject
}

/**
 * Perform the supplied [action] as soon as this [Lifecycle] is at least at [condition] state.
 * If the current state of this [Lifecycle] is already at least [condition], [action] is
 * performed immediately. If not, [action] is deferred until the next time this [Lifecycle]
 * reaches [condition].
 *
 * @param condition The minimum [state][Lifecycle.State] required to perform [action]
 * @param action The action to perform
 * @return [Disposable]
 */
fun Lifecycle.whenAtLeast(condition: Lifecycle.State, action: () -> Unit): Disposable =
    when {
        // Runs synchronously when the state already qualifies, and nothing is pending. Otherwise
        // the action waits for the first event after which the state qualifies, and disposing the
        // result cancels it.
        currentState.isAtLeast(condition) -> {
            action()
            Disposables.empty()
        }
        else ->
            events()
                .filter { currentState.isAtLeast(condition) }
                .firstOrError()
                .subscribe { _, _ ->
                    action()
                }
    }

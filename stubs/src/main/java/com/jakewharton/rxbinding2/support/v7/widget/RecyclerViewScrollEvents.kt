// Stand-in for rxbinding2's support-v7 RecyclerView scroll events
// (com.jakewharton.rxbinding2.support.v7.widget). The served artifacts are built on the
// pre-AndroidX support library, so this is written against AndroidX's RecyclerView for this app's
// callers: each scroll of the list is emitted with its deltas until the subscription is disposed.
package com.jakewharton.rxbinding2.support.v7.widget

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable

class RecyclerViewScrollEvent(private val dx: Int, private val dy: Int) {
    fun dx(): Int = dx
    fun dy(): Int = dy
}

fun RecyclerView.scrollEvents(): Observable<RecyclerViewScrollEvent> = Observable.create { emitter ->
    val listener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!emitter.isDisposed) emitter.onNext(RecyclerViewScrollEvent(dx, dy))
        }
    }
    addOnScrollListener(listener)
    emitter.setCancellable { removeOnScrollListener(listener) }
}

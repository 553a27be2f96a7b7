/*
 * Lets an object that is not an activity or fragment act as a LifecycleOwner by borrowing the
 * lifecycle of whatever its context wraps. getLifecycle follows ContextWrapper base contexts until
 * it reaches a LifecycleOwner, and throws if it never does. Implementers register themselves as
 * observers and are removed again on ON_DESTROY.
 */
package com.belrevex.notificationCenter.base

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

interface LifecycleHost : LifecycleObserver, LifecycleOwner {

    val context: Context

    /**
     * The lifecycle is looked up again on every call, so it always follows the current context.
     */
    override fun getLifecycle(): Lifecycle = getLifecycle(context)

    // Walks up the ContextWrapper chain until a LifecycleOwner is found
    private fun getLifecycle(context: Context): Lifecycle = when(context) {
        is LifecycleOwner -> context.lifecycle
        is ContextWrapper -> getLifecycle(context.baseContext)
        else -> throw IllegalArgumentException("Your activity must either be an AppCompatActivity or implement the LifecycleOwner interface!")
    }

    /**
     * The start, pause, resume and stop hooks do nothing by default; implementers may override
     * them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Nothing to do
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Nothing to do
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Nothing to do
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Nothing to do
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // This stops the host from holding on to the implementer after the screen is destroyed.
        lifecycle.removeObserver(this)
    }

}

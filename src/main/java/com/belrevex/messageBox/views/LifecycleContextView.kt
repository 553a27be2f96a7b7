/*
 * Gives views a lifecycle, found by unwrapping their context until a LifecycleOwner is reached,
 * and lifecycle hooks they can override. Implementers must add themselves as observer. The default
 * onDestroy removes them again, so an override that skips super leaves the observer registered.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

interface LifecycleContextView: LifecycleObserver {
    /**
     * Matches View.getContext, so a View subclass satisfies this member without extra code.
     */
    fun getContext(): Context

    /**
     * The lookup runs again on every read. For example, a ContextWrapper around a LifecycleOwner
     * activity is unwrapped once to reach the activity.
     */
    val lifecycle: Lifecycle
        get() = lifecycle()

    // Unwraps context wrappers until a LifecycleOwner is found
    private fun lifecycle(context: Context = getContext()): Lifecycle = when(context) {
        is LifecycleOwner -> context.lifecycle
        is ContextWrapper -> lifecycle(context.baseContext)
        else -> throw IllegalArgumentException("Your activity must either be an AppCompatActivity or implement the LifecycleOwner interface!")
    }

    /**
     * Empty hooks for implementers to override.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
    }

}

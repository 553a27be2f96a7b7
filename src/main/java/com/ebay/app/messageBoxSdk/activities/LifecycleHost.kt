/*
 * Lets a class act as its own lifecycle owner and observer by borrowing the Lifecycle of whatever
 * LifecycleOwner sits behind its Context. The annotated hooks are empty defaults for implementers
 * to override, except onDestroy, which detaches this observer.
 */
package com.ebay.app.messageBoxSdk.activities

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

interface LifecycleHost : LifecycleObserver, LifecycleOwner {
    fun getContext(): Context

    /**
     * Resolved anew on every call by walking the context chain; nothing is cached.
     */
    override fun getLifecycle(): Lifecycle = lifecycle()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Goes through getLifecycle above, so the context must still unwrap to the same owner when
        // destroy arrives.
        lifecycle.removeObserver(this)
    }

    // Unwraps context wrappers until a LifecycleOwner is found
    private fun lifecycle(context: Context = getContext()) : Lifecycle {
        return when (context) {
            is LifecycleOwner -> {
                context.lifecycle
            }
            is ContextWrapper -> {
                lifecycle(context.baseContext)
            }
            else -> {
                // Looks like your context is not a LifecycleOwner (usually an AppCompatActivity)
                throw IllegalArgumentException("Your activity must either be an AppCompatActivity or implement the LifecycleOwner interface!")
            }
        }
    }
}

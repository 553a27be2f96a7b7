/*
 * Adds LiveData helpers that act only when the receiver is the matching mutable or mediator
 * subtype and otherwise do nothing, and that drop null emissions before calling the given lambda.
 */
package com.belrevex.notificationCenter.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.setValueIfMutable(value: T) {
    if (this is MutableLiveData) {
        // setValue is the main-thread path; postValue below may be called from other threads.
        this.value = value
    }
}

fun <T> LiveData<T>.postValueIfMutable(value: T) {
    if (this is MutableLiveData) {
        this.postValue(value)
    }
}

fun <T> LiveData<T>.observeNonNull(lifecycle: LifecycleOwner, observe: (value: T) -> Unit) {
    this.observe(lifecycle, Observer { it?.let(observe) })
}

fun <T, U> LiveData<U>.observeNonNullSource(source: LiveData<T>, onChanged: (value: T) -> Unit) {
    if (this is MediatorLiveData) {
        addSource(source, Observer { it?.let(onChanged) })
    }
}

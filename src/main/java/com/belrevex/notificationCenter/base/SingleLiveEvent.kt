/*
 * A LiveData that sends each value to its observer at most once. Setting a value raises a pending
 * flag, and the wrapped observer only passes the value on if it can clear that flag.
 */
package com.belrevex.notificationCenter.base

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * The flag is atomic so that values posted from background threads and checks on the main
     * thread see a consistent state.
     */
    private val pending: AtomicBoolean = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Every observer shares the one flag, so only the first to clear it gets the value.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }
        super.observe(owner, Observer {
            // After a configuration change the same value is delivered again, but the flag is
            // already false, so it is dropped.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(value: T?) {
        // The flag is raised before the value is stored so that the delivery it triggers finds it
        // set.
        pending.set(true)
        super.setValue(value)
    }

    override fun postValue(value: T?) {
        pending.set(true)
        super.postValue(value)
    }

    private companion object {
        const val TAG = "SingleLiveEvent"
    }
}

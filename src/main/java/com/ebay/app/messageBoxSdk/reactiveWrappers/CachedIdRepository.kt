package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.profile.IdentityRepository
import com.ebay.app.common.profile.RepositoryListener
import com.ebay.app.common.utils.extensions.noop
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

abstract class CachedIdRepository<T>(private val idRepository: IdentityRepository<T>) {
    /**
     * Each instance has its own grouper, so requests for the same id through one repository share
     * one IdSingle.
     */
    val inFlightRequestGrouper: ReplayCache<String, T> = ReplayCache { IdSingle(it).toObservable() }

    abstract fun fetch(id: String)

    /**
     * A Single that registers a listener with the repository and then fetches the requested id.
     */
    inner class IdSingle(private val requestedId: String) : Single<T>() {
        private lateinit var listener: IdListener

        // onSubscribe is called first so the observer can dispose at once. The listener is added
        // before fetch so that a load reported during fetch is not missed.
        override fun subscribeActual(observer: SingleObserver<in T>) {
            listener = IdListener(observer, requestedId).also {
                observer.onSubscribe(it)
                if (it.isDisposed) return@also
                idRepository.addListener(it)
                fetch(requestedId)
            }
        }
    }

    /**
     * A listener for a single ID, emitting to the provided observer until it is disposed
     */
    inner class IdListener(private val observer: SingleObserver<in T>, private val key: String) : RepositoryListener<T>, Disposable {
        private val disposed = AtomicBoolean()

        override fun isDisposed(): Boolean = disposed.get()

        /**
         * The method that handles the disposal, note it is ok to call it multiple times as only one would actually complete
         */
        override fun dispose() {
            // This sets the flag and removes the listener from the repository; afterwards every callback returns without emitting.
            if (disposed.compareAndSet(false, true)) idRepository.removeListener(this)
        }

        override fun onLoading(key: String?) = noop()

        /**
         * Determines if this loaded key is what we asking for, and if so it emits the value
         */
        override fun onLoaded(loadedKey: String?, value: T?) {
            when {
                // The listener is told about every key, so other keys are skipped. A null value
                // emits nothing and the Single keeps waiting for a later load or error.
                isDisposed() || loadedKey != key -> return
                value == null -> return
                else -> {
                    dispose()
                    observer.onSuccess(value)
                }
            }

        }

        /**
         * Determines if this loaded key is what we asking for, and if so it emits an error
         */
        override fun onError(loadedKey: String?, error: ApiError?) {
            when {
                isDisposed() || loadedKey != key -> return
                else -> {
                    // Used when the error or its code is null.
                    val userFacingError = error?.errorCode?.toThrowable() ?: Throwable("Unknown Error Loading User Profile")
                    dispose()
                    observer.onError(userFacingError)
                }
            }
        }
    }

}

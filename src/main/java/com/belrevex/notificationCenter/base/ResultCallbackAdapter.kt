/*
 * Gives ResultCallback empty defaults, so subclasses override only the outcomes they care about
 * and ignore the rest.
 */
package com.belrevex.notificationCenter.base

open class ResultCallbackAdapter<T>: ResultCallback<T> {

    override fun onError(error: Throwable) {
    }

    override fun onSuccess(value: T) {
    }
}

/*
 * Reports the outcome of an operation, either a value or an error.
 */
package com.belrevex.notificationCenter.base

interface ResultCallback<T> {

    fun onSuccess(value: T)

    fun onError(error: Throwable)

}

package com.ebay.core.networking

import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Base Exception class defined for all retrofit calls
 *
 * It is always constructed using the fromThrowable() factory method
 */
class RetrofitException private constructor(message: String?, val url: String?, val response: Response<*>?, private val mType: Type, cause: Throwable?) : RuntimeException(message, cause) {

    val isHttpError: Boolean
        get() = mType == Type.HTTP

    val isNetworkError: Boolean
        get() = mType == Type.NETWORK

    private enum class Type {
        NETWORK, HTTP, UNEXPECTED
    }

    /**
     * Static factory methods to create specific exceptions
     * Hidden behind a factory so we're always guaranteed to get a [RetrofitException]
     */
    companion object {

        fun fromThrowable(throwable: Throwable): RetrofitException {
            val e: RetrofitException
            // An existing RetrofitException is returned as is, so passing one through again never
            // nests it inside another.
            if (throwable is RetrofitException) {
                e = throwable
            } else if (throwable is HttpException) {
                // We had non-2XX http error
                val response = throwable.response()
                // HTTP errors carry no cause. The message is the status code and reason, e.g. "404
                // Not Found", and url is the request URL.
                e = RetrofitException(response.code().toString() + " " + response.message(), response.raw().request().url().toString(), response, Type.HTTP, null)
            } else if (throwable is IOException) {
                // Any IOException becomes a NETWORK error that keeps the original as its cause.
                e = RetrofitException(throwable.message, null, null, Type.NETWORK, throwable)
            } else {
                // A different kind of exception that we haven't accounted for
                e = RetrofitException(throwable.message, null, null, Type.UNEXPECTED, throwable)
            }
            return e
        }

        /**
         * Java callers can use this static form, which only forwards to fromThrowable.
         */
        @JvmStatic
        fun getException(throwable: Throwable): RetrofitException {
            return fromThrowable(throwable)
        }
    }
}

/*
 * Builds RxJava observers from small handler lambdas. A builder collects handlers through setters;
 * build then returns a SingleCallback or CompletableCallback that also implements ResponseCallback
 * by delegating to an object from createResponseCallback. On error, ErrorDispatcher calls
 * onHttpError or onNetworkFailure on that object. onHttpError maps the response to an ApiError and
 * routes it by error code through a chain of fallbacks that ends at the network failure handler.
 */
package com.ebay.core.networking.rx

import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.networking.api.HttpErrorMapper
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.networking.api.errors.AuthResponseMapper
import retrofit2.Response

/**
 * Helper class that beautifies network calls
 */
internal typealias VoidBlock = () -> Unit
internal typealias ParamBlock<T> = (T) -> Unit

class NetworkCall {

    /**
     * create is an alias of createObserver. singleRequest builds the same callback from a lambda
     * that receives the builder as a parameter rather than as its receiver.
     */
    companion object factory {

        fun <T> createObserver(block: SingleBuilder<T>.() -> Unit): SingleCallback<T> = SingleBuilder<T>().apply(block).build()

        fun <T> create(block: SingleBuilder<T>.() -> Unit): SingleCallback<T> = createObserver(block)

        fun <T> singleRequest(block: ParamBlock<SingleBuilder<T>>): SingleCallback<T> = SingleBuilder<T>().apply(block).build()

        fun <T> createCallback(block: ParamBlock<CompletableBuilder>): CompletableCallback = CompletableBuilder().apply(block).build()
    }

    /**
     * Every handler defaults to a fallback. Biz, cache-valid and session-timeout errors fall back
     * to the unexpected error handler. That handler and the empty response handler fall back to
     * the network failure handler, which does nothing by default.
     */
    abstract class CallbackBuilder(private val errorTranslator: AuthResponseMapper? = null) {

        private var networkFailureHandler: VoidBlock = {}
        fun setNetworkFailureHandler(block: VoidBlock) {
            networkFailureHandler = block
        }

        // Empty response handler
        private var emptyResponseHandler: VoidBlock = {
            runNetworkFailure()
        }
        fun setEmptyResponseHandler(block: VoidBlock) {
            emptyResponseHandler = block
        }

        /**
         * Defaults are lambdas that read the current handler when they run, so setters may be
         * called in any order and still take effect.
         */
        private var unexpectedErrorHandler: ParamBlock<ApiError> = {
            runNetworkFailure()
        }
        fun setUnexpectedErrorHandler(block: ParamBlock<ApiError>) {
            unexpectedErrorHandler = block
        }

        /**
         * onFailure, onEmptyResponse, onError and setErrorHandler are short aliases, so each pair
         * replaces the same handler and the later call wins.
         */
        fun onFailure(block: VoidBlock) = setNetworkFailureHandler(block)

        fun onEmptyResponse(block: VoidBlock) = setEmptyResponseHandler(block)

        fun onError(block: ParamBlock<ApiError>) = setUnexpectedErrorHandler(block)

        fun setErrorHandler(block: ParamBlock<ApiError>) = setUnexpectedErrorHandler(block)

        private fun runNetworkFailure() {
            networkFailureHandler()
        }

        /**
         * No setter is declared for these three handlers, so each of them forwards to the
         * unexpected error handler.
         */
        private var bizErrorHandler: ParamBlock<ApiError> = {
            notifyUnexpectedError(it)
        }

        private var cacheValidHandler: ParamBlock<ApiError> = {
            notifyUnexpectedError(it)
        }

        private var sessionTimeoutHandler: ParamBlock<ApiError> = {
            notifyUnexpectedError(it)
        }

        private fun notifyUnexpectedError(apiError: ApiError) {
            unexpectedErrorHandler(apiError)
        }

        /**
         * The returned object reads the builder's handler fields each time it is called, so every
         * callback built from one builder shares that builder's current handlers.
         */
        protected fun createResponseCallback(): ResponseCallback = object : ResponseCallback {
            override fun onHttpError(response: Response<*>) {
                // We got an error response
                val apiError = mapToApiError(response)
                // With default handlers, a BIZ_ERROR goes to bizErrorHandler, then
                // unexpectedErrorHandler, then runNetworkFailure, and ends in the network failure
                // handler.
                when (apiError.errorCode) {
                    ApiErrorCode.NO_ERROR_CACHE_VALID -> {
                        cacheValidHandler(apiError)
                    }

                    ApiErrorCode.BIZ_ERROR -> {
                        bizErrorHandler(apiError)
                    }

                    ApiErrorCode.SESSION_TIMEOUT_ERROR -> {
                        sessionTimeoutHandler(apiError)
                    }

                    // This goes through onNetworkFailure and therefore the empty response handler,
                    // not straight to the network failure handler.
                    ApiErrorCode.NETWORK_FAILURE_ERROR -> {
                        onNetworkFailure()
                    }

                    else -> {
                        unexpectedErrorHandler(apiError)
                    }
                }
            }

            override fun onNetworkFailure() {
                // No HTTP error response to inspect, treat as api call failure
                emptyResponseHandler()
            }
        }

        /**
         * A non-null result from the translator wins. HttpErrorMapper is used when there is no
         * translator or it returns null.
         */
        private fun mapToApiError(response: Response<*>?): ApiError {
            return response?.let { errorTranslator?.toOpenAuthResult(it) } ?: let {
                HttpErrorMapper.toApiError(response)
            }
        }
    }

    class SingleBuilder<T>(errorTranslator: AuthResponseMapper? = null) : CallbackBuilder(errorTranslator) {

        private var onNextHandler: ParamBlock<T> = {}
        fun setOnNextHandler(block: ParamBlock<T>) {
            onNextHandler = block
        }

        /**
         * onNext and onSuccess both set the one success handler, which does nothing until set.
         */
        fun onNext(block: ParamBlock<T>) = setOnNextHandler(block)

        fun onSuccess(block: ParamBlock<T>) = setOnNextHandler(block)

        /**
         * The success hook runs the current onNext handler; SingleCallback then disposes, so each
         * built callback handles at most one result.
         */
        fun build(): SingleCallback<T> = object : SingleCallback<T>(), ResponseCallback by createResponseCallback() {
            override fun handleSuccess(t: T) {
                onNextHandler(t)
            }
        }
    }

    /**
     * This is always built without an error translator, so errors map through HttpErrorMapper.
     */
    class CompletableBuilder : CallbackBuilder() {

        private var onCompleteHandler: VoidBlock = {}
        fun setOnCompleteHandler(block: VoidBlock) {
            onCompleteHandler = block
        }

        /**
         * The completion hook runs the current completion handler, after which CompletableCallback
         * disposes.
         */
        fun build(): CompletableCallback = object : CompletableCallback(), ResponseCallback by createResponseCallback() {
            override fun handleComplete() {
                onCompleteHandler()
            }
        }
    }
}

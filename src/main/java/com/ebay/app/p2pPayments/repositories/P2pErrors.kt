/*
 * Turns a Retrofit failure into a short text for analytics labels. HTTP errors that carry a
 * response are parsed into a P2P error result, and other failures become a network-failure result.
 */
package com.ebay.app.p2pPayments.repositories

import com.ebay.app.p2pPayments.callback.ResponseErrorMapper
import com.ebay.app.p2pPayments.callback.model.P2pErrorResult
import com.ebay.core.networking.RetrofitException

fun getErrorMessage(retrofitException: RetrofitException): String =
    extractMessage(retrofitException)

private fun extractMessage(retrofitException: RetrofitException): String {
    val apiError = retrofitException.toApiError()
    val errorMessage: String
    // Uses the error's message, or "" when that message is null. Without an error object, the
    // numeric error code is used as text.
    if (apiError.error != null) {
        errorMessage = apiError.error.errorMessage ?: ""
    } else {
        errorMessage = apiError.errorCode.toString()
    }
    return errorMessage
}

fun RetrofitException.toApiError(): P2pErrorResult =
    if (this.isHttpError && this.response != null) {
        ResponseErrorMapper.fromResponse(this.response)
    } else {
        P2pErrorResult.networkFailure()
    }

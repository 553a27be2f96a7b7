/*
 * Routes message-box errors to an ErrorView, acting only on failures that happen while loading
 * conversations.
 */
package com.ebay.app.messageBoxSdk.fragments

import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.utils.extensions.noop
import com.belrevex.messageBox.models.ErrorWhile
import com.belrevex.messageBox.models.MessageBoxError

class ErrorHandler(
    private val view: ErrorView
) {

    fun handleError(error: MessageBoxError) {
        when (error.errorWhile) {
            // Errors raised during any other operation are ignored.
            ErrorWhile.LOADING_CONVERSATIONS -> handleThrowable(error.throwable)
            else -> noop()
        }
    }

    private fun handleThrowable(e: Throwable) {
        val message = e.message

        // Compares the message text with each code's toString; unmatched or null messages do
        // nothing.
        when {
            message == ApiErrorCode.NETWORK_FAILURE_ERROR.toString() -> view.showNetworkError()
            message == ApiErrorCode.SESSION_TIMEOUT_ERROR.toString() -> view.showLoginScreen()
            else -> noop()
        }
    }

}

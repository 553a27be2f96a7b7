/*
 * Callbacks ErrorHandler uses to show a network failure or request login.
 */
package com.ebay.app.messageBoxSdk.fragments

interface ErrorView {

    fun showNetworkError()
    fun showLoginScreen()

}

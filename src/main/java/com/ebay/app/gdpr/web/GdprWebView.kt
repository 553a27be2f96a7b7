/*
 * Lets the presenter drive the web screen through two callbacks.
 */
package com.ebay.app.gdpr.web

interface GdprWebView {
    fun showErrorDialog()
    fun closeScreen()
}

/*
 * Callbacks the presenter uses to open the web page or close the dialog.
 */
package com.ebay.app.gdpr

interface GdprView {
    fun openGdprWebPage()

    fun dismissDialog()
}

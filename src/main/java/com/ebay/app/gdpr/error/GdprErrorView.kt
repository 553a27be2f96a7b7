/*
 * Lets the presenter close the dialog without knowing it is a fragment.
 */
package com.ebay.app.gdpr.error

interface GdprErrorView {
    fun close()
}

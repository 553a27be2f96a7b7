/*
 * Holds an address string with no public accessor; compares by identity.
 */
package com.ebay.app.postAd.events

class PostAddressEvent(private val address: String)

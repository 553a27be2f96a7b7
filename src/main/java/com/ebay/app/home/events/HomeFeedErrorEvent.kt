/*
 * Immutable value pairing a network-failure flag with an empty-list flag.
 */
package com.ebay.app.home.events

data class HomeFeedErrorEvent(val isNetworkFailed: Boolean, val isEmptyList: Boolean)

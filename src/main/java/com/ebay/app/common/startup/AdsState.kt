/*
 * Ad-related startup events, which the splash screen handles apart from its UI states.
 */
package com.ebay.app.common.startup

sealed class AdsState {
    class YearClassState(val yearClass: Int) : AdsState()
    object AdsInitialized : AdsState()
}

package com.ebay.app.common.adDetails.events

/**
 * Asks the ad page to scroll by distance pixels (positive scrolls the content up) over duration milliseconds.
 */
class ScrollAnimationEvent(val distance: Int, val duration: Long)

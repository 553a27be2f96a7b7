package com.ebay.app.home.events

/**
 * One of the ends of a native sponsored ad fetch for the home feed; each ends the feed's wait.
 */
class NativeSponsoredAdControllerCapacityEvent

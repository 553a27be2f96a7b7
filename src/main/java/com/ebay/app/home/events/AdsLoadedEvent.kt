package com.ebay.app.home.events

/**
 * Tells the home screen that its ads were loaded.
 */
class AdsLoadedEvent

package com.ebay.app.home.events

/**
 * Asks the home screen to reload its ads.
 */
class AdsRefreshEvent

package com.ebay.app.common.adDetails.events

/**
 * Posted when the watch button of the ad page is pressed; the ad page toggles the watch.
 */
class WatchlistToggledEvent

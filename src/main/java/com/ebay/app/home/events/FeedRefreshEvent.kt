package com.ebay.app.home.events

/**
 * Posted when every home widget has been walked and the list is complete.
 */
class FeedRefreshEvent

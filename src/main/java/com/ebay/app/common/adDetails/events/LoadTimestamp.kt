package com.ebay.app.common.adDetails.events

/**
 * Event holding a timestamp.  The timestamp is taken as soon as the object is created.
 */
class LoadTimestamp {
    /**
     * Wall-clock milliseconds taken at construction, so it marks when the event was built, not
     * when it was handled.
     */
    val createdAt = System.currentTimeMillis()
}

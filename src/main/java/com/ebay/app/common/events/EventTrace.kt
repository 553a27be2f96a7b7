/*
 * Wraps a single trace name string as an event-trace type.
 */
package com.ebay.app.common.events

class EventTrace(val traceName: String)

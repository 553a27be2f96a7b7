/*
 * Wraps a single trace name string as a screen-trace type.
 */
package com.ebay.app.common.events

class ScreenTrace(val traceName: String)
